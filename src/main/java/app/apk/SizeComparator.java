/*
 * Orders OwnerEntry objects by ascending uid, so uid 1000 sorts before 10012.
 */
package app.apk;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    final OwnerDialog owner;

    private SizeComparator(OwnerDialog ownerDialog) {
        owner = ownerDialog;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    SizeComparator(OwnerDialog ownerDialog, byte b) {
        this(ownerDialog);
    }

    public final int compare(Object entry0, Object entry1) {
        return ((OwnerEntry)entry0).uid - ((OwnerEntry)entry1).uid;
    }
}
