/*
 * With root, and for paths outside /sdcard and Main.rootPath, records a path's current mode as an
 * octal string taken from `ls -l -d` and chmods the path to 777. restore() later puts the recorded
 * mode back. The File constructor also records and opens each parent directory up to the
 * filesystem root. The String constructor handles only the path itself. parsePermissionBits turns
 * a nine-letter mode string into flags.
 */
package app.apk;

import bin.editor.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SecureFile {
    /**
     * Set only by the String constructor; restore() checks this before entries.
     */
    private String permissions;
    private String path;
    /**
     * The target first, then each parent from nearest upward; null when the File constructor
     * recorded nothing.
     */
    private List entries;

    public SecureFile(File file) {
        // When this condition fails nothing is recorded, so restore() does nothing.
        if(RootCheck.rootEnabled && !file.getPath().toLowerCase().startsWith("/sdcard") && (Main.rootPath == null || !file.getPath().startsWith(Main.rootPath))) {
            FileEntry entry = new FileEntry(this, (byte) 0);
            entry.permissions = toOctal(RootCheck.runCommand(new StringBuffer("ls -l -d ").append(shellQuote(entry.path = file.getPath())).toString()));
            // A listing shorter than 10 characters gives a null mode, and then neither the file
            // nor its parents are touched.
            if(entry.permissions != null) {
                this.entries = new ArrayList();
                this.entries.add(entry);
                RootFileUtils.chmodAndReadPerms(entry.path, "777");

                // Climbs getParentFile until null, recording each directory's mode before setting
                // it to 777.
                for(File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
                    FileEntry parentEntry;
                    (parentEntry = new FileEntry(this, (byte) 0)).permissions = toOctal(RootCheck.runCommand("ls -l -d " + shellQuote(parentEntry.path = parent.getPath())));
                    this.entries.add(parentEntry);
                    chmod(parentEntry.path, "777");
                }
            }

        }
    }

    public SecureFile(String path) {
        if(RootCheck.rootEnabled && !path.toLowerCase().startsWith("/sdcard") && (Main.rootPath == null || !path.startsWith(Main.rootPath))) {
            this.path = path;
            this.permissions = toOctal(RootCheck.runCommand(new StringBuffer("ls -l -d ").append(shellQuote(path)).toString()));
            if(this.permissions != null) {
                chmod(path, "777");
            }

        }
    }

    private static void chmod(String path, String mode) {
        RootCheck.runCommand(new StringBuffer("chmod ").append(mode).append(" ").append(shellQuote(path)).toString());
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Returns null unless the string is exactly nine characters. Indices 0 to 8 are read, write
     * and execute for owner, group and other; 9, 10 and 11 flag setuid, setgid and sticky. For
     * example, "rwsr-xr-T" sets 2 and 9, and sets 11 while leaving 8 false, because 'T' is not
     * 't'.
     */
    public static boolean[] parsePermissionBits(String perms) {
        if(perms.length() != 9) {
            return null;
        } else {
            boolean[] bits = new boolean[12];
            String[] groups = new String[]{perms.substring(0, 3), perms.substring(3, 6), perms.substring(6, 9)};

            for(int group = 0; group < 3; ++group) {
                bits[group * 3] = groups[group].charAt(0) == 'r';
                bits[group * 3 + 1] = groups[group].charAt(1) == 'w';
                char execChar = groups[group].charAt(2);
                if(execChar == '-') {
                    bits[group * 3 + 2] = false;
                } else if(execChar == 'x') {
                    bits[group * 3 + 2] = true;
                } else {
                    // setuid, setgid and sticky bits occupy the execute position
                    switch(group) {
                    case 0:
                        bits[group * 3 + 2] = execChar == 's';
                        bits[9] = true;
                        break;
                    case 1:
                        bits[group * 3 + 2] = execChar == 's';
                        bits[10] = true;
                        break;
                    case 2:
                        bits[group * 3 + 2] = execChar == 't';
                        bits[11] = true;
                        break;
                    default:
                        break;
                    }
                }
            }

            return bits;
        }
    }

    /**
     * Reads characters 1 to 9 of the listing, skipping the type, and returns null when it is
     * shorter than 10. Each triad becomes one digit: "-rwxr-x---" gives "750", "-rwsr-xr-x" gives
     * "4755", and "drwxrwxrwt" gives "1777".
     */
    private static String toOctal(String listing) {
        if(listing.length() >= 10) {
            String mode = listing.substring(1, 10);
            String[] groups = new String[]{mode.substring(0, 3), mode.substring(3, 6), mode.substring(6, 9)};
            StringBuffer octal = new StringBuffer();
            boolean sticky = false;
            boolean setUid = false;
            boolean setGid = false;

            for(int group = 0; group < 3; ++group) {
                boolean read = groups[group].charAt(0) == 'r';
                boolean write = groups[group].charAt(1) == 'w';
                char execChar = groups[group].charAt(2);
                boolean execute;
                if(execChar == '-') {
                    execute = false;
                } else if(execChar == 'x') {
                    execute = true;
                } else {
                    switch(group) {
                    case 0:
                        execute = execChar == 's';
                        setUid = true;
                        break;
                    case 1:
                        execute = execChar == 's';
                        setGid = true;
                        break;
                    case 2:
                        execute = execChar == 't';
                        sticky = true;
                        break;
                    default:
                        execute = false;
                        break;
                    }
                }

                octal.append((read ? 4 : 0) + (write ? 2 : 0) + (execute ? 1 : 0));
            }

            if(setUid || setGid || sticky) {
                int special = setUid ? 4 : 0;
                if(setGid) {
                    special += 2;
                }

                // The special digit is prepended only when a flag is present, so ordinary modes
                // stay three digits.
                octal.insert(0, sticky ? special + 1 : special);
            }

            return octal.toString();
        } else {
            return null;
        }
    }

    /**
     * A mode from the String constructor wins. Otherwise each entry is restored in recorded order,
     * target before parents, through chmodAndReadPerms, which does nothing without root.
     */
    public final void restore() {
        if(this.permissions != null) {
            RootCheck.runCommand(new StringBuffer("chmod ").append(this.permissions).append(" ").append(shellQuote(this.path)).toString());
        } else if(this.entries != null) {
            int index = 0;

            for(int total = this.entries.size(); index < total; ++index) {
                RootFileUtils.chmodAndReadPerms(((FileEntry) this.entries.get(index)).path, ((FileEntry) this.entries.get(index)).permissions);
            }
        }

    }
}
