package app.apk;

import bin.editor.ListSource;
import bin.editor.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ApkTransTask extends ListSource{
	
	final ApkTransAction transAction;
	ApkTransTask(ApkTransAction transAction){
		this.transAction=transAction;
	}
	
	@Override
	public String getItem(int indexInEntranceNames) {
		return null;
	}

	@Override
	public void clear() {
		// Releases the archive, and a failure to release is ignored.
		try{
			transAction.archive.release();
		}catch(IOException e){
			
		}
	}

	@Override
	public void fillList(List container) {
		// Per item, the class name comes first, then its strings in getStringKeys order.
		// saveItems reads the edited array in exactly this order. Only class names (the entry
		// paths) go into ignored, which also names the entries ApkTransProgress rewrites.
		for(TransItem e:(ArrayList<TransItem>)transAction.items){
			String className=e.getClassName();
			container.add(className);
			ignored.add(className);
			for(int key:e.getStringKeys()){
				container.add(e.source.strings.get(key));
			}
		}
	}

	@Override
	public void saveItems(String[] entrancesAndItemNames,SaveCallback zipFile) {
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
	public String getValue(int indexInEntranceNames) {
		return ((TransItem)transAction.items.get(indexInEntranceNames)).source.toXml();
	}
}
