package app.apk;

import bin.editor.TransCallback;
import bin.editor.TransSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ApkTransTask extends TransSession{
	
	final ApkTransAction transAction;
	ApkTransTask(ApkTransAction transAction){
		this.transAction=transAction;
	}
	
	@Override
	public String getItemName(int indexInEntranceNames) {
		return null;
	}

	@Override
	public void save() {
		// Releases the archive, and a failure to release is ignored.
		try{
			transAction.archive.release();
		}catch(IOException e){
			
		}
	}

	@Override
	public void collectEntries(List container) {
		// Per item, the class name comes first, then its strings in getStringKeys order.
		// replaceNames reads the edited array in exactly this order. Only class names go into
		// entryNames.
		for(TransItem e:(ArrayList<TransItem>)transAction.items){
			String className=e.getClassName();
			container.add(className);
			entryNames.add(className);
			for(int key:e.getStringKeys()){
				container.add(e.source.strings.get(key));
			}
		}
	}

	@Override
	public void replaceNames(String[] entrancesAndItemNames,TransCallback zipFile) {
		// Edits are locked before the new strings are written back.
		editable=false;
		int index=0;
		for(TransItem e:(ArrayList<TransItem>)transAction.items){
			index++; // skip the class name
			int[] itemKeys = e.getStringKeys();
			for (int itemKey : itemKeys) {
				String itemName = entrancesAndItemNames[index++];
				e.source.strings.set(itemKey, itemName);
			}
		}
		new ApkTransProgress(this, activity, transAction.archive, zipFile);
	}

	@Override
	public String getEntryName(int indexInEntranceNames) {
		return ((TransItem)transAction.items.get(indexInEntranceNames)).source.getEntryName();
	}
}
