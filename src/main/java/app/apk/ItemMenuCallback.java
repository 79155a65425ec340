package app.apk;

/**
 * A pick in a ChoiceDialog: the position, and the string id of the item (its position for text items).
 */
public interface ItemMenuCallback {
	void onItemClick(int position, int id);
}
