/*
 * Runs root shell commands through RootCheck to list, stat, chmod and chown paths, and to zipalign
 * a file. Listing output is turned into FileItem records by parseLsLine. listDirectory and
 * listFiles hold RootCheck.commandLock for the whole send-and-read exchange, reading stdout until
 * a fixed end-of-command marker line appears. Caller-supplied paths are wrapped by shellQuote
 * before they reach the shell. zipAlign uses SecureFile to widen permissions on the file and its
 * parents before replacing it, then puts the recorded modes back.
 */
package app.apk;

import android.util.Log;

import bin.editor.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RootFileUtils {
    /**
     * Without root, returns "" and runs nothing. With root, it applies `into` as the chmod mode;
     * `into` is not quoted, so it must be a plain mode such as "777" or an octal string from
     * SecureFile. It then returns characters 1 to 9 of the `ls -l -d` line, the nine mode letters
     * after the type character, so "-rwxr-x--- ..." gives "rwxr-x---". It returns "" when the
     * listing is null or 10 characters or shorter.
     */
    public static String chmodAndReadPerms(String path, String into) {
        String perms;
        if(!RootCheck.rootEnabled) {
            perms = "";
        } else {
            RootCheck.runCommand(new StringBuffer("chmod ").append(into).append(" ").append(shellQuote(path)).toString());
            String listing = RootCheck.runCommand(new StringBuffer("ls -l -d ").append(shellQuote(path)).toString());
            perms = listing != null && listing.length() > 10 ? listing.substring(1, 10) : "";
        }
        return perms;
    }

    /**
     * Lists entries with -A, which adds hidden names but not . and ... A null path returns an
     * empty result.
     */
    public static FileListResult listDirectory(String path) {
        FileListResult result = new FileListResult();
        if(path != null) {
            synchronized(RootCheck.commandLock) {
                RootCheck.sendCommand(new StringBuffer("ls -l -A ").append(shellQuote(path)).toString());
                StringBuffer output = new StringBuffer();

                // read shell output until the end-of-command marker line arrives; stderr is drained and ignored
                try {
                    readLoop:
                    while(true) {
                        // Polls available() rather than blocking, so stderr can also be drained;
                        // when both streams are empty it sleeps 10 ms and polls again.
                        if(RootCheck.stdout.available() > 0) {
                            byte[] chunk = new byte[RootCheck.stdout.available()];
                            RootCheck.stdout.readFully(chunk);
                            output.append(new String(chunk, "utf-8"));
                            int lastNewline = output.lastIndexOf("\n");
                            // A chunk with no newline is only a partial line, so it stays buffered
                            // until more output arrives.
                            if(lastNewline == -1 && output.indexOf("MT - End of command") == -1) {
                                continue;
                            }

                            // Only the complete lines before the last newline are parsed. Because
                            // the delete keeps that newline, the next split yields an empty first
                            // line, which parseLsLine rejects.
                            String[] lines = output.substring(0, lastNewline).split("\n");
                            output.delete(0, lastNewline);
                            for(String line : lines) {
                                // The marker ends the exchange, and any lines after it in the same
                                // chunk are dropped.
                                if(line.equals("MT - End of command")) {
                                    break readLoop;
                                }

                                // Lines with an unaccepted type character are rejected and counted
                                // nowhere. Links and device nodes count as files unless
                                // parseLsLine found that a link resolves to a directory.
                                FileItem item = parseLsLine(line, path);
                                if(item != null) {
                                    if(item.isDirectory) {
                                        ++result.folderCount;
                                    } else {
                                        ++result.fileCount;
                                    }

                                    result.items.add(item);
                                }
                            }
                            continue;
                        }

                        if(RootCheck.stderr.available() > 0) {
                            byte[] discarded = new byte[RootCheck.stderr.available()];
                            RootCheck.stderr.readFully(discarded);
                            continue;
                        }

                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }

        // An IOException while reading stops the loop, and the items parsed so far are still
        // returned.
        return result;
    }

    /**
     * Writes the aligned copy to the same path with the current millisecond time appended. The
     * binary is extracted from assets when it is absent and deleted after each run, so each call
     * extracts it again. Success needs empty tool output and an existing output file; otherwise
     * the output file is deleted and an exception carrying the output is thrown. Any throwable,
     * checked or not, escapes unchanged through sneakyThrow.
     */
    public static void zipAlign(File file) {
        try {
            String zipalign = "zipalign";
            File zipalignFile = new File(Main.instance.getFilesDir(), zipalign);
            File alignedFile = new File(new StringBuilder(String.valueOf(file.getPath())).append(System.currentTimeMillis()).toString());
            if(!zipalignFile.exists()) {
                try {
                    InputStream ins;
                    // The whole asset is read into an array sized by available(), then written out
                    // and made executable for every user. An IOException here is ignored, so a
                    // failed copy surfaces only when the exec fails.
                    byte[] bytes = new byte[(ins = Main.instance.getResources().getAssets().open(String.valueOf((char) 122))).available()];
                    ins.read(bytes);
                    ins.close();
                    FileOutputStream out = new FileOutputStream(zipalignFile);
                    out.write(bytes);
                    out.flush();
                    out.close();
                    zipalignFile.setExecutable(true, false);
                } catch (IOException ignored) {
                }
            }

            // -f overwrites any existing output file and 4 is the alignment in bytes.
            String output = RootCheck.execSilent(new StringBuffer(zipalignFile.getPath()).append(" -f 4 ").append(shellQuote(file.getPath())).append(' ').append(shellQuote(alignedFile.getPath())).toString());
            zipalignFile.delete();
            Log.d(zipalign, output);
            if(output.length() != 0 || !alignedFile.exists()) {
                alignedFile.delete();
                throw new Exception(output);
            }

            // SecureFile is created while the original still exists, so it records the modes of
            // the file and each parent and opens them to 777. restore() then applies those modes
            // to the renamed file at the same path.
            SecureFile secureFile = new SecureFile(file.getAbsoluteFile());
            file.delete();
            alignedFile.renameTo(file);
            secureFile.restore();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true only with root and only when the combined command printed nothing. busybox
     * chown and chgrp are used if busybox exists in either system bin directory; otherwise plain
     * chown and chgrp. The `;` means chgrp runs even when chown fails.
     */
    public static boolean setOwner(String path, String uid, String gid) {
        boolean changed = false;
        if(RootCheck.rootEnabled) {
            if(!(new File("/system/bin/busybox")).exists() && !(new File("/system/xbin/busybox")).exists()) {
                if(RootCheck.runCommand(new StringBuffer("chown ").append(shellQuote(uid)).append(" ").append(shellQuote(path)).append("; chgrp ").append(shellQuote(gid)).append(" ").append(shellQuote(path)).toString()).length() == 0) {
                    changed = true;
                }
            } else if(RootCheck.execSilent(new StringBuffer("busybox chown ").append(shellQuote(uid)).append(" ").append(shellQuote(path)).append("; busybox chgrp ").append(shellQuote(gid)).append(" ").append(shellQuote(path)).toString()).length() == 0) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns null for an empty line or one whose type character isn't -, d, l, c or b. The
     * directory is stored with a trailing slash. After the type, it skips one field and takes
     * three tokens as permissions, owner and group. Regular files then take a size token, and
     * character or block devices drop two tokens. Two tokens form the date text, and the rest of
     * the line is the name.
     */
    private static FileItem parseLsLine(String line, String directory) {
        if(line.length() == 0) {
            return null;
        } else {
            LsLineParser parser = new LsLineParser(line);
            char type;
            if((type = parser.readType()) != '-' && type != 'd' && type != 'l' && type != 'c' && type != 'b') {
                return null;
            } else {
                FileItem item;
                (item = new FileItem()).directory = directory.endsWith("/") ? directory : (new StringBuilder(String.valueOf(directory))).append("/").toString();
                if(type == 'd') {
                    item.isDirectory = true;
                } else if(type == 'l') {
                    item.isLink = true;
                }

                parser.skipField();
                item.permissions = parser.nextToken();
                item.owner = parser.nextToken();
                item.group = parser.nextToken();
                if(type == '-') {
                    try {
                        item.size = Long.parseLong(parser.nextToken());
                    } catch (NumberFormatException e) {
                        // The offending line is appended to Bootstrap.log before the parse error
                        // propagates.
                        Bootstrap.log.append(line);
                        throw e;
                    }
                } else if(type == 'c' || type == 'b') {
                    parser.nextToken();
                    parser.nextToken();
                }

                StringBuffer dateTime = (new StringBuffer()).append(parser.nextToken()).append(" ").append(parser.nextToken());
                item.dateText = dateTime.toString();
                item.shortDate = dateTime.delete(0, 2).toString();
                String rest = parser.remainder();
                if(!item.isLink) {
                    item.name = rest;
                } else {
                    String[] parts;
                    // A link line splits at " -> " into name and target. A relative target is
                    // joined to the listed directory, so "lib -> x" in "/a/" points at "/a/x".
                    // Without the arrow, the whole remainder is the name.
                    if((parts = rest.split(" -> ")).length > 1) {
                        item.name = parts[0];
                        rest = parts[1].trim();
                        item.linkTarget = rest;
                        if(!rest.startsWith("/")) {
                            item.linkTarget = (new StringBuilder(String.valueOf(item.directory))).append(item.linkTarget).toString();
                        }

                        File target = new File(item.linkTarget);
                        // For a target visible to java.io.File, isDirectory follows the target,
                        // and size is taken only when the target is not a directory; a missing
                        // target leaves the link as a non-directory with no size.
                        if(target.exists() && !(item.isDirectory = target.isDirectory())) {
                            item.size = target.length();
                        }
                    } else {
                        item.name = rest;
                    }
                }

                return item;
            }
        }
    }

    /**
     * Same exchange as listDirectory, but plain `ls -l`, so hidden entries are not requested.
     */
    public static FileListResult listFiles(String path) {
        FileListResult result = new FileListResult();
        if(path != null) {
            synchronized(RootCheck.commandLock) {
                RootCheck.sendCommand(new StringBuffer("ls -l ").append(shellQuote(path)).toString());
                StringBuffer output = new StringBuffer();

                // read shell output until the end-of-command marker line arrives; stderr is drained and ignored
                try {
                    readLoop:
                    while(true) {
                        if(RootCheck.stdout.available() > 0) {
                            byte[] chunk = new byte[RootCheck.stdout.available()];
                            RootCheck.stdout.readFully(chunk);
                            output.append(new String(chunk, "utf-8"));
                            int lastNewline = output.lastIndexOf("\n");
                            if(lastNewline == -1 && output.indexOf("MT - End of command") == -1) {
                                continue;
                            }

                            String[] lines = output.substring(0, lastNewline).split("\n");
                            output.delete(0, lastNewline);
                            for(String line : lines) {
                                if(line.equals("MT - End of command")) {
                                    break readLoop;
                                }

                                FileItem item = parseLsLine(line, path);
                                if(item != null) {
                                    if(item.isDirectory) {
                                        ++result.folderCount;
                                    } else {
                                        ++result.fileCount;
                                    }

                                    result.items.add(item);
                                }
                            }
                            continue;
                        }

                        if(RootCheck.stderr.available() > 0) {
                            byte[] discarded = new byte[RootCheck.stderr.available()];
                            RootCheck.stderr.readFully(discarded);
                            continue;
                        }

                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * Returns null when runCommand gives null, which trim turns into a NullPointerException, or
     * when RootCheck.hasError is set afterwards. The path itself is passed as the directory, so
     * item.directory is the path plus a slash, unlike statEntry.
     */
    public static FileItem statPath(String path) {
        FileItem item = null;
        String listing;
        try {
            listing = RootCheck.runCommand(new StringBuffer("ls -ld ").append(shellQuote(path)).toString()).trim();
        } catch (NullPointerException e) {
            return item;
        }

        if(!RootCheck.hasError) {
            item = parseLsLine(listing, path);
        }
        return item;
    }

    /**
     * The java.io.File check comes first. Without root, an unseen path is reported missing; with
     * root, the `ls -d` output must equal the path exactly.
     */
    public static boolean pathExists(String path) {
        return (new File(path)).exists() ? true : (RootCheck.rootEnabled ? RootCheck.runCommand("ls -d " + shellQuote(path)).equals(path) : false);
    }

    /**
     * Passes the parent with its trailing slash as the directory, so "/data/app/x.apk" gives
     * "/data/app/". A path with no slash gets "", which parseLsLine turns into "/".
     */
    public static FileItem statEntry(String path) {
        String listing = RootCheck.runCommand("ls -l -d " + shellQuote(path)).trim();
        return RootCheck.hasError ? null : parseLsLine(listing, path.substring(0, path.lastIndexOf("/") + 1));
    }

    /**
     * Sets uid and gid "0" and mode 777; both steps do nothing without root.
     */
    public static void makeWorldAccessible(String path) {
        setOwner(path, "0", "0");
        chmodAndReadPerms(path, "777");
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so it closes,
     * escapes and reopens: it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
