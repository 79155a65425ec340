/*
 * One selectable owner: a numeric uid, or -1 for a name-only entry, and its display name.
 */
package app.apk;

final class OwnerEntry {
	final OwnerDialog owner;
	int uid;
	String name;

	OwnerEntry(OwnerDialog owner, int uid, String name) {
		this.owner = owner;
		this.uid = uid;
		this.name = name;
	}
}
