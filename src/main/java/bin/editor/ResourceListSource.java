/*
 * Feeds the strings of one resource configuration to the list editor and writes edits back into
 * the shared resource table. fillList walks every package, every "string" or "array" type and each
 * config whose path equals the requested one. It collects spec names into matches, turns the
 * IdSet's ids into indices, and fills the list with the table strings at those ids. saveItems
 * writes each edited line back to the name at the same index.
 */
package bin.editor;

import java.util.ArrayList;
import java.util.List;

import app.apk.ArscPackage;
import app.apk.ArscType;
import app.apk.IdSet;
import app.apk.ArscConfig;
import app.apk.ArscResource;

final class ResourceListSource extends ListSource {

	final ArscList owner;
	private List matches = new ArrayList();
	private int[] indices;

	ResourceListSource(ArscList list, List items) {
		super(items);
		owner = list;
	}

	@Override
	public final String getItem(int position) {
		return (String) matches.get(position);
	}

	@Override
	public final void fillList(List list, String string) {
		matches.clear();
		IdSet idSet = new IdSet();
		ArscPackage pkg;
		ArscType type;
		ArscConfig file;
		ArscResource dir;
		for (int i = 0; i < ArscList.resourceTable.getEntryCount(); i++) {
			pkg = ArscList.resourceTable.getEntry(i);
			for (int j = 0; j < pkg.getTypeCount(); j++) {
				type = pkg.getType(j);
				String name = type.getName();
				if (name.equals("string") || name.equals("array")) {
					for (int k = 0; k < type.getEntryCount(); k++) {
						file = type.getFile(k);
						if (file.getPath().equals(string)) {
							for (int l = 0; l < file.size(); l++) {
								dir = file.getEntry(l);
								for (int m = 0; m < dir.entryCount(); m++)
									if (dir.getEntry(m).getType() == 0
											&& idSet.contains(dir.getEntry(m).getData()))
										matches.add(dir.getSpecName());
							}
						}
					}
				}
			}
		}
		idSet.build();
		indices = idSet.ids;
		for (int i : indices)
			list.add(ArscList.resourceTable.getString(i));
	}

	@Override
	public final void saveItems(String[] items, SaveCallback callback) {
		// items[i] goes to names[indices[i]], so items must keep the order fillList produced and
		// be no longer than indices.
		for (int i = 0; i < items.length; i++)
			ArscList.resourceTable.names.set(indices[i], items[i]);
		owner.modified = true;
		callback.onResult(true);
	}
}
