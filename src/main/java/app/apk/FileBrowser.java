/*
 * Runs one file-list panel that shows a local directory, a zip-style archive or another archive
 * listing, chosen by adapter.listMode. Each load starts a background thread paired with a Handler
 * subclass built on this browser. After a load, sortList orders the pending list and builds the
 * title, and restoreScroll positions the view. Click and long-click handlers flip each entry's
 * selected flag, keep selectedCount in step, and recolor the visible rows through their ViewHolder
 * tags. Every path that moves from an archive mode back to mode 0 first clears zipList and
 * archiveList and closes and nulls pathState. Saved scroll offsets are keyed by the length of the
 * current path string.
 */
package app.apk;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browser for one panel. adapter.listMode selects the list shown: 0 is localList (FileItem), 1 is
 * zipList (ArchiveEntry), 2 is archiveList (RarEntry). pathState is non-null only in modes 1
 * and 2. Row 0 may be a ".." entry that is never selected or counted.
 */
public final class FileBrowser implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Set by attach; every method that reads rows or scroll positions needs attach to have run
     * first.
     */
    public ListView listView;
    public View progressView;
    /**
     * Mode 1 listing of ArchiveEntry objects that sortList sorts from row 1 onward and
     * updateCountText counts.
     */
    ArrayList zipFiles;
    /**
     * Mode 2 listing of RarEntry objects, used the same way as zipFiles.
     */
    ArrayList archiveFiles;
    /**
     * Holds the "dir:N,file:M" text from updateCountText, built from the two resource labels
     * below, or "" when no counts are available.
     */
    public String title = "";
    public List localList = new ArrayList();
    /**
     * Current local directory. navigateTo adds a trailing "/" before loading, and
     * saveScrollPosition and restoreScroll use its length as the slot index.
     */
    public String path;
    public List zipList = new ArrayList();
    public List archiveList = new ArrayList();
    public FileListAdapter adapter;
    /**
     * Holds archivePath and currentPath in modes 1 and 2. goUp and the folder openers edit
     * currentPath in place before they reload.
     */
    public ArchiveReader pathState;
    /**
     * RefreshHandler created in attach; switchHome sends it message 0 after filling pendingItems.
     */
    Handler handler;
    /**
     * Set by refreshHomeState and read by updateButtons to choose between the tab and nav views.
     */
    public boolean writable = false;
    /**
     * While true, the first item click in select mode sets anchorPosition and the second selects
     * every row between the two. toggleSelectMode flips it, and a finished range or clearSelection
     * resets it.
     */
    public boolean rangeSelecting = false;
    /**
     * Names queued by navigateTo. The next restoreScroll without a pending restore scrolls to the
     * local entries with those names and then empties the list.
     */
    public NameList selectedNames = new NameList();

    /**
     * -1 means no range anchor has been set yet. toggleSelectMode resets it; a finished range does
     * not.
     */
    int anchorPosition = -1;

    /**
     * FileItem list for a local load. sortList sorts it, prepareThumbnails walks it, and
     * switchHome appends the other panel's entries to it.
     */
    ArrayList pendingItems;
    public boolean isSecondPane = false;
    /**
     * Only the first local load counts pendingItems itself. Later loads use the counts passed to
     * updateCountText.
     */
    boolean firstLoad = true;
    /**
     * Number of selected entries, not counting "..". It is kept by increments and decrements, and
     * it is recomputed after a range selection or selectAll/checkAll. Dropping to zero or below
     * ends select mode through clearSelection.
     */
    int selectedCount = 0;
    /**
     * Set by loadPathForced and goUp. It makes the next restoreScroll jump to the saved slot
     * offset instead of using selectedNames or the top/restoreTop rules.
     */
    private boolean pendingScrollRestore = false;
    /**
     * Starts true so the first listing opens at row 0. restoreScroll clears it once it has been
     * applied.
     */
    private boolean scrollToTop = true;
    /**
     * Set by switchHome when the panel it copies from is in mode 0. restoreScroll then copies that
     * panel's first visible position.
     */
    private boolean restoreTop = false;
    /**
     * sortKey and sortDescending are passed unchanged to the comparator for the current mode in
     * sortList.
     */
    public int sortKey = 0;
    public boolean sortDescending = false;
    /**
     * Resolved once, when the class initializes, through Main.getResString. Main must already be
     * able to read resources at that point.
     */
    static String fileLabel = Main.getResString(R.string.file);
    static String dirLabel = Main.getResString(R.string.dir);
    /**
     * First visible row per path-length slot (length minus 1). Only slots 0 to 499 are stored, so
     * longer paths get no saved offset, and paths of equal length share one slot.
     */
    int[] scrollPositions = new int[500];
    public boolean listEnabled = true;
    /**
     * Last path for which refreshHomeState ran. switchHome compares against it so mount data is
     * recomputed only when the path changes.
     */
    public String lastPath = "";
    /**
     * Mount point found for lastPath. openZipPath and openArchivePath compare it between panels,
     * and updateTitle displays it.
     */
    public String rootPath = "";

    /**
     * Type key used by selectSameType in archive modes. A name ending in "/" gives "/", a base
     * name with no dot gives ".", and anything else gives the lowercased text after the last dot.
     * For example, "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz", and "Makefile" gives ".".
     */
    private static String getFileExtension(String str) {
        String fileName;
        int dotIndex;
        if (str.endsWith("/")) {
            return "/";
        }
        fileName = ArchiveReader.getName(str);
        dotIndex = fileName.lastIndexOf('.');

        return dotIndex == -1 ? "." : fileName.substring(dotIndex + 1).toLowerCase();
    }

    /**
     * No views or adapter exist until attach runs, so no load or selection method may be called
     * before then.
     */
    public FileBrowser(String startPath, boolean secondPane) {
        path = startPath;
        isSecondPane = secondPane;
    }

    /**
     * Writes the result into browser.title rather than returning it. Archive modes count their own
     * listings, the first local load counts pendingItems, and any later local load takes the
     * numbers in counts.
     */
    static void updateCountText(FileBrowser browser, FileListResult counts) {
        int fileCount = 0;
        if (browser.adapter.listMode == 1) {
            // Starts at -1 because onItemClick handles ".." through the isDirectory branch. For
            // example, "..", two folders and three files give dir 2, file 3.
            int dirCount = -1;
            for (ArchiveEntry entry : (ArrayList<ArchiveEntry>) browser.zipFiles) {
                if (entry.isDirectory()) {
                    dirCount++;
                } else {
                    fileCount++;
                }
            }
            browser.title = new StringBuffer(dirLabel).append(":").append(dirCount).append(",").append(fileLabel)
                    .append(":").append(fileCount).toString();
            return;
        }
        if (browser.adapter.listMode == 2) {
            int dirCount = -1;
            for (RarEntry entry : (ArrayList<RarEntry>) browser.archiveFiles) {
                if (entry.isDirectory()) {
                    dirCount++;
                } else {
                    fileCount++;
                }
            }
            browser.title = new StringBuffer(dirLabel).append(":").append(dirCount).append(",").append(fileLabel)
                    .append(":").append(fileCount).toString();
            return;
        }
        // After this branch, firstLoad stays false for the life of the browser, so only the first
        // local listing is counted here.
        if (browser.firstLoad) {
            int files = 0;
            int dirs = 0;
            for (FileItem item : (ArrayList<FileItem>) browser.pendingItems) {
                if (item.isDirectory) {
                    dirs++;
                } else {
                    files++;
                }
            }
            // outside the root the list holds a ".." entry
            int shownDirs = browser.path.length() > 1 ? dirs - 1 : dirs;
            browser.title = new StringBuffer(dirLabel).append(":").append(shownDirs).append(",").append(fileLabel)
                    .append(":").append(files).toString();
            browser.firstLoad = false;
            return;
        }
        // A null counts leaves the title empty instead of keeping the previous one.
        if (counts != null) {
            browser.title = new StringBuffer(dirLabel).append(":").append(counts.folderCount).append(",").append(fileLabel)
                    .append(":").append(counts.fileCount).toString();
        } else {
            browser.title = "";
        }
    }

    /**
     * In select mode, a long press opens a menu for the whole selection if anything is selected.
     * Otherwise it selects the pressed row. Outside select mode, it opens the single-entry menu
     * for the mode, and in mode 0 a long press on ".." opens paste. Every path returns true.
     */
    static boolean handleLongClick(FileBrowser browser, View view, int position) {
        if (browser.adapter.selectMode) {
            switch (browser.adapter.listMode) {
                case 0: {
                    ArrayList selected = new ArrayList();
                    int count = browser.localList.size();
                    for (int i = 0; i < count; i++) {
                        if (((FileItem) browser.localList.get(i)).selected) {
                            selected.add((FileItem) browser.localList.get(i));
                        }
                    }
                    // The menu chosen differs per mode: showMixedMenu, showFileListMenu and
                    // showMultiMenu.
                    if (selected.size() > 0) {
                        Main.itemMenu.showMixedMenu(selected);
                        break;
                    }
                    // Reached only when no entry is selected, so toggleSelected always selects
                    // here, and the increment keeps selectedCount exact.
                    FileItem localEntry = (FileItem) browser.localList.get(position);
                    if (!localEntry.name.equals("..")) {
                        localEntry.toggleSelected();
                        browser.selectedCount++;
                        ((ViewHolder) view.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(
                                localEntry.selected ? R.color.selected : R.color.textc));
                    }
                    break;
                }
                case 1: {
                    ArrayList selected = new ArrayList();
                    int count = browser.zipList.size();
                    for (int i = 0; i < count; i++) {
                        if (((ArchiveEntry) browser.zipList.get(i)).selected) {
                            selected.add((ArchiveEntry) browser.zipList.get(i));
                        }
                    }
                    if (selected.size() > 0) {
                        Main.itemMenu.showFileListMenu(selected);
                        break;
                    }
                    ArchiveEntry zipEntry = (ArchiveEntry) browser.zipList.get(position);
                    if (!zipEntry.getName().equals("..")) {
                        zipEntry.toggleSelected();
                        browser.selectedCount++;
                        ((ViewHolder) view.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(
                                zipEntry.selected ? R.color.selected : R.color.textc));
                    }
                    break;
                }
                case 2: {
                    ArrayList selected = new ArrayList();
                    int count = browser.archiveList.size();
                    for (int i = 0; i < count; i++) {
                        if (((RarEntry) browser.archiveList.get(i)).selected) {
                            selected.add((RarEntry) browser.archiveList.get(i));
                        }
                    }
                    if (selected.size() > 0) {
                        Main.itemMenu.showMultiMenu(selected);
                        break;
                    }
                    RarEntry treeEntry = (RarEntry) browser.archiveList.get(position);
                    if (!treeEntry.getName().equals("..")) {
                        treeEntry.toggleSelected();
                        browser.selectedCount++;
                        ((ViewHolder) view.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(
                                treeEntry.selected ? R.color.selected : R.color.textc));
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (browser.adapter.listMode == 1) {
            if (!((ArchiveEntry) browser.zipList.get(position)).getName().equals("..")) {
                Main.itemMenu.showFileMenu((ArchiveEntry) browser.zipList.get(position));
            }
        } else if (browser.adapter.listMode == 2) {
            if (!((RarEntry) browser.archiveList.get(position)).getName().equals("..")) {
                Main.itemMenu.showArchiveEntryMenu((RarEntry) browser.archiveList.get(position));
            }
        } else if (!((FileItem) browser.localList.get(position)).name.equals("..")) {
            Main.itemMenu.showLocalFileMenu((FileItem) browser.localList.get(position));
        } else {
            Main.itemMenu.pasteFiles();
        }
        return true;
    }

    /**
     * Zeroes the counter without touching any entry's selected flag.
     */
    static void resetSelectedCount(FileBrowser browser) {
        browser.selectedCount = 0;
    }

    /**
     * Lists pathState.currentPath of the open zip in the background. Callers set currentPath
     * first, and usually call saveScrollPosition before that.
     */
    private void loadZipDirectory() {
        progressView.setVisibility(View.VISIBLE);
        // If a select toolbar is waiting to show, it is hidden and the flag cleared before the new
        // listing arrives. The same step appears in loadArchiveDirectory and loadPath.
        if (ToolbarView.pendingSelect) {
            ToolbarView.setVisibility(View.INVISIBLE);
            ToolbarView.pendingSelect = false;
        }
        ZipListHandler handler = new ZipListHandler(this);
        new ZipListThread(this, handler).start();
    }

    /**
     * Mode 2 counterpart of loadZipDirectory, with ArchiveListThread and ArchiveListHandler.
     */
    private void loadArchiveDirectory() {
        progressView.setVisibility(View.VISIBLE);
        if (ToolbarView.pendingSelect) {
            ToolbarView.setVisibility(View.INVISIBLE);
            ToolbarView.pendingSelect = false;
        }
        ArchiveListHandler refreshHandler = new ArchiveListHandler(this);
        new ArchiveListThread(this, refreshHandler).start();
    }

    /**
     * Must run before currentPath or path changes, because the slot comes from the current path.
     * For example, "/sdcard/Download/" (17 chars) saves into slot 16.
     */
    final void saveScrollPosition() {
        int slot;

        if (adapter.listMode != 0) {
            // In archive modes the slot is the combined length of archivePath and currentPath
            // minus 1. goUp's return to the parent folder therefore lands on the slot saved when
            // the folder was entered.
            slot = pathState.archivePath.length() + pathState.currentPath.length() - 1;
        } else {
            slot = path.length() - 1;
        }

        if (slot < 500) {
            scrollPositions[slot] = listView.getFirstVisiblePosition();
        }
    }

    /**
     * Reloads through DelayedMessageThread and PathRefreshHandler instead of calling loadPath
     * directly.
     */
    public final void reloadCurrent() {
        PathRefreshHandler pathHandler = new PathRefreshHandler(this);
        new DelayedMessageThread(this, pathHandler).start();
    }

    /**
     * Wires the views, creates handler and adapter, and ends with reload, so the first local
     * listing of path starts here.
     */
    public final void attach(ListView listView, View progressView) {
        this.listView = listView;
        ListTouchListener touchListener = new TouchListener(this, this, new ItemClickCallback(this));
        listView.setOnTouchListener(touchListener);
        // AbsListView keeps a single scroll listener, so the later setOnScrollListener(this)
        // replaces this one. onScrollStateChanged below is what receives scroll events.
        listView.setOnScrollListener(touchListener.getScrollListener());
        listView.setFastScrollEnabled(true);
        this.progressView = progressView;

        handler = new RefreshHandler(this);

        Main.instance.registerForContextMenu(listView);

        // The adapter gets all three lists and owns listMode, selectMode, paused and generation,
        // which this class reads and writes directly.
        adapter = new FileListAdapter(localList, zipList, archiveList, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new LongClickListener(this));
        listView.setOnScrollListener(this);
        reload();
    }

    /**
     * Any archive state is closed first, so a local listing is never shown while pathState is
     * still open. The parameter shadows the field, and the field is not assigned in this method.
     */
    public final void loadPath(String path) {
        if (adapter.listMode != 0) {
            adapter.listMode = 0;
            zipList.clear();
            archiveList.clear();
            pathState.close();
            pathState = null;
        }

        progressView.setVisibility(View.VISIBLE);
        if (ToolbarView.pendingSelect) {
            ToolbarView.setVisibility(View.INVISIBLE);
            ToolbarView.pendingSelect = false;
        }
        new DirectoryLoader(this, path).start();
    }

    /**
     * newTitle is queued in selectedNames so that the listing of newPath can scroll to and locate
     * the entry with that name.
     */
    public final void navigateTo(String newPath, String newTitle) {
        selectedNames.add(newTitle);

        // Adding the slash lets equals(path) match a field that already ends in "/". For example,
        // "/sdcard" becomes "/sdcard/".
        if (!newPath.endsWith("/")) {
            newPath = newPath + "/";
        }

        // Because listMode becomes 0 here, the same check inside loadPath does not close pathState
        // a second time.
        if (adapter.listMode != 0) {
            adapter.listMode = 0;
            zipList.clear();
            archiveList.clear();
            pathState.close();
            pathState = null;
        } else if (newPath.equals(path)) {
            restoreScroll();
            return;
        }

        loadPath(newPath);
    }

    /**
     * Adds nothing outside select mode or outside mode 0. Directories are skipped even when
     * selected.
     */
    public final void collectSelected(ArrayList out) {
        FileItem item;
        String filename;

        if (!adapter.selectMode || adapter.listMode != 0) {
            return;
        }

        int count = localList.size();
        for (int i = 0; i < count; ++i) {
            if (((FileItem) localList.get(i)).selected && !((FileItem) localList.get(i)).isDirectory) {
                item = (FileItem) localList.get(i);
                // The full path is directory and name joined as-is. For example, "/sdcard/" and
                // "a.txt" give "/sdcard/a.txt".
                filename = item.directory + item.name;
                out.add(filename);
            }
        }
    }

    /**
     * The scroll position is saved under the parent's slot before currentPath changes. The zip
     * entry name is used without adding a "/".
     */
    public final void openZipFolder(ArchiveEntry entry) {
        saveScrollPosition();
        pathState.currentPath = entry.getName();
        loadZipDirectory();
        scrollToTop = true;
    }

    /**
     * Unlike the zip case, a "/" is appended to the RarEntry name so goUp can strip exactly one
     * level.
     */
    public final void openArchiveFolder(RarEntry entry) {
        saveScrollPosition();
        pathState.currentPath = entry.getName() + "/";
        loadArchiveDirectory();
        scrollToTop = true;
    }

    /**
     * Behavior depends on mode and select state. In select mode, a click toggles, anchors or
     * range-selects rows other than "..". Outside it, folders open, ".." goes up, and files are
     * opened or edited. The three cases differ only in list type and in what opening a file means.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        FileItem localEntry;
        ArchiveEntry zipEntry;
        RarEntry treeEntry;
        String tempPath;

        switch (adapter.listMode) {
            case 0:
                localEntry = (FileItem) localList.get(position);
                if (adapter.selectMode) {
                    if (!localEntry.name.equals("..")) {
                        // Range mode takes two clicks: the first only marks the anchor row, and
                        // the second selects every row between the two.
                        if (rangeSelecting) {
                            if (anchorPosition != -1) {
                                // Order does not matter. An anchor at 7 and a click on 3 select
                                // rows 3 to 7 inclusive.
                                int from = Math.min(position, anchorPosition);
                                int to = Math.max(position, anchorPosition);
                                for (int i = from; i <= to; i++) {
                                    ((FileItem) localList.get(i)).setSelected(true);
                                }

                                // Only on-screen rows have views, and getChildAt indexes from the
                                // first visible row. Row 12 with row 10 at the top is child 2.
                                int firstVisible = listView.getFirstVisiblePosition();
                                int lastVisible = listView.getLastVisiblePosition();
                                for (int i = firstVisible; i <= lastVisible; i++) {
                                    if (((FileItem) localList.get(i)).selected) {
                                        View itemView = listView.getChildAt(i - firstVisible);
                                        ViewHolder vh = (ViewHolder) itemView.getTag();
                                        if (vh != null) vh.nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                                    }
                                }
                                rangeSelecting = false;
                                // The count is rebuilt from the whole list because the range may
                                // include rows that were already selected.
                                selectedCount = 0;

                                int total = localList.size();
                                for (int i = 0; i < total; i++) {
                                    if (((FileItem) localList.get(i)).selected) selectedCount++;
                                }
                            } else {
                                anchorPosition = position;
                                // Counting before setSelected adds nothing when the anchor row was
                                // already selected.
                                if (!localEntry.selected) selectedCount++;
                                localEntry.setSelected(true);
                                ((ViewHolder) view.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                            }
                        } else {
                            localEntry.toggleSelected();
                            if (localEntry.selected) {
                                selectedCount++;
                            } else {
                                selectedCount--;
                            }

                            TextView nameView = ((ViewHolder) view.getTag()).nameView;
                            nameView.setTextColor(Main.instance.getResources().getColor(
                                    localEntry.selected ? R.color.selected : R.color.textc));

                            // Deselecting the last selected row leaves select mode entirely.
                            if (selectedCount <= 0) {
                                clearSelection();
                            }
                        }
                    }
                } else if (localEntry.isDirectory) {
                    if (localEntry.name.equals("..")) {
                        // The parent of the ".." entry's directory is loaded with loadPathForced,
                        // so restoreScroll returns to the offset saved when that parent was left.
                        tempPath = new File(localEntry.directory).getParent();
                        loadPathForced(tempPath);
                    } else {
                        // Saving before loadPath stores this directory's offset under its own
                        // slot, for the later ".." return.
                        saveScrollPosition();
                        scrollToTop = true;
                        loadPath(localEntry.directory + localEntry.name);
                    }
                } else {
                    // Plain local files are handed to FileIntents.openFile by full path.
                    FileIntents.openFile(localEntry.directory + localEntry.name);
                }
                break;
            case 1:
                zipEntry = (ArchiveEntry) zipList.get(position);
                if (adapter.selectMode) {
                    if (!zipEntry.getName().equals("..")) {
                        if (rangeSelecting) {
                            if (anchorPosition != -1) {
                                int from = Math.min(position, anchorPosition);
                                int to = Math.max(position, anchorPosition);
                                for (int i = from; i <= to; i++) {
                                    ((ArchiveEntry) zipList.get(i)).setSelected(true);
                                }

                                int firstVisible = listView.getFirstVisiblePosition();
                                int lastVisible = listView.getLastVisiblePosition();
                                for (int i = firstVisible; i <= lastVisible; i++) {
                                    if (((ArchiveEntry) zipList.get(i)).selected) {
                                        View itemView = listView.getChildAt(i - firstVisible);
                                        ViewHolder vh = (ViewHolder) itemView.getTag();
                                        if (vh != null) vh.nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                                    }
                                }
                                rangeSelecting = false;
                                selectedCount = 0;

                                int total = zipList.size();
                                for (int i = 0; i < total; i++) {
                                    if (((ArchiveEntry) zipList.get(i)).selected) selectedCount++;
                                }
                            } else {
                                anchorPosition = position;
                                if (!zipEntry.selected) selectedCount++;
                                zipEntry.selected = true;
                                ((ViewHolder) view.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                            }
                        } else {
                            zipEntry.toggleSelected();
                            if (zipEntry.selected) {
                                selectedCount++;
                            } else {
                                selectedCount--;
                            }

                            TextView nameView = ((ViewHolder) view.getTag()).nameView;
                            nameView.setTextColor(Main.instance.getResources().getColor(
                                    zipEntry.selected ? R.color.selected : R.color.textc));

                            if (selectedCount <= 0) {
                                clearSelection();
                            }
                        }
                    }
                } else if (zipEntry.isDirectory()) {
                    // Opening a zip folder repeats openZipFolder's steps inline. ".." goes up
                    // inside the archive, or leaves it when at the archive root.
                    if (!zipEntry.getName().equals("..")) {
                        saveScrollPosition();
                        pathState.currentPath = zipEntry.getName();
                        loadZipDirectory();
                        scrollToTop = true;
                    } else {
                        goUp();
                    }
                } else {
                    // Zip entries are opened only if FileIntents.isEditable accepts the name;
                    // otherwise a toast explains that it cannot be edited.
                    if (FileIntents.isEditable(zipEntry.getName())) {
                        new ZipEntryEditor(zipEntry, true);
                    } else {
                        Main.toastShort(R.string.cannot_edit_file_in_zip);
                    }
                }
                break;
            case 2:
                treeEntry = (RarEntry) archiveList.get(position);
                if (adapter.selectMode) {
                    if (!treeEntry.getName().equals("..")) {
                        if (rangeSelecting) {
                            if (anchorPosition != -1) {
                                int from = Math.min(position, anchorPosition);
                                int to = Math.max(position, anchorPosition);
                                for (int i = from; i <= to; i++) {
                                    ((RarEntry) archiveList.get(i)).setSelected(true);
                                }

                                int firstVisible = listView.getFirstVisiblePosition();
                                int lastVisible = listView.getLastVisiblePosition();
                                for (int i = firstVisible; i <= lastVisible; i++) {
                                    if (((RarEntry) archiveList.get(i)).selected) {
                                        View itemView = listView.getChildAt(i - firstVisible);
                                        ViewHolder vh = (ViewHolder) itemView.getTag();
                                        if (vh != null) vh.nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                                    }
                                }
                                rangeSelecting = false;
                                selectedCount = 0;

                                int total = archiveList.size();
                                for (int i = 0; i < total; i++) {
                                    if (((RarEntry) archiveList.get(i)).selected) selectedCount++;
                                }
                            } else {
                                anchorPosition = position;
                                if (!treeEntry.selected) selectedCount++;
                                treeEntry.selected = true;
                                ((ViewHolder) view.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                            }
                        } else {
                            treeEntry.toggleSelected();
                            if (treeEntry.selected) {
                                selectedCount++;
                            } else {
                                selectedCount--;
                            }

                            TextView nameView = ((ViewHolder) view.getTag()).nameView;
                            nameView.setTextColor(Main.instance.getResources().getColor(
                                    treeEntry.selected ? R.color.selected : R.color.textc));

                            if (selectedCount <= 0) {
                                clearSelection();
                            }
                        }
                    }
                } else if (treeEntry.isDirectory()) {
                    if (!treeEntry.getName().equals("..")) {
                        saveScrollPosition();
                        // Same "/" suffix as in openArchiveFolder, so goUp can strip one level.
                        pathState.currentPath = treeEntry.getName() + "/";
                        loadArchiveDirectory();
                        scrollToTop = true;
                    } else {
                        goUp();
                    }
                } else {
                    // Any non-folder entry in mode 2 is handed to ArchiveFileOpener, with no
                    // editability check.
                    new ArchiveFileOpener(treeEntry, true);
                }
                break;
        }
    }


    /**
     * Required by OnScrollListener; all scroll handling happens in onScrollStateChanged.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

        // Mode 2 does not pause or resume the adapter's loader.
        if (adapter.listMode != 0 && adapter.listMode != 1) {
            return;
        }

        // State 0 is AbsListView.SCROLL_STATE_IDLE. Any other state counts as scrolling, bumps
        // generation (as cleanupResources does) and pauses. Going idle starts loading for the
        // visible rows again.
        switch (scrollState) {
            case 0:
                adapter.paused = false;
                adapter.startVisibleLoader();
                break;
            default:
                ++adapter.generation;
                adapter.paused = true;
                break;
        }
    }

    /**
     * Refresh path for archive modes. NameCheckThread runs in the background and reports to
     * ScanHandler.
     */
    public final void refreshAll() {
        progressView.setVisibility(View.VISIBLE);
        ScanHandler scanHandler = new ScanHandler(this);
        new NameCheckThread(this, scanHandler).start();
    }

    /**
     * Saves the current offset and loads path from the top. Any archive mode is left first through
     * loadPath.
     */
    public final void goToPath(String path) {
        saveScrollPosition();
        scrollToTop = true;
        loadPath(path);
    }

    /**
     * Reloads the local field path. In archive modes, loadPath first switches back to mode 0.
     */
    public final void reload() {
        loadPath(path);
    }

    /**
     * Mode 0 re-lists the directory. Archive modes go through refreshAll instead.
     */
    public final void refresh() {
        if (adapter.listMode == 0) {
            reload();
        } else {
            refreshAll();
        }
    }

    /**
     * Sorts the list just loaded for the current mode, keeping ".." first, and builds the title.
     */
    final void sortList(FileListResult counts) {
        // Collections.sort on a subList sorts the backing list in place. Row 0 is skipped when it
        // holds "..", which locally is only when path is longer than "/". Math.min keeps an empty
        // list at subList(0, 0).
        switch (adapter.listMode) {
            case 0:
                Collections.sort(pendingItems.subList(Math.min(path.length() > 1 ? 1 : 0, pendingItems.size()), pendingItems.size()), new FileComparator(sortKey, sortDescending));
                break;
            case 1:
                Collections.sort(zipFiles.subList(Math.min(1, zipFiles.size()), zipFiles.size()), new EntryComparator(sortKey, sortDescending));
                break;
            case 2:
                Collections.sort(archiveFiles.subList(Math.min(1, archiveFiles.size()), archiveFiles.size()), new RarEntryComparator(sortKey, sortDescending));
                break;
        }
        // The title is built after sorting, from the same counts that were passed in.
        updateCountText(this, counts);
    }

    /**
     * Creates one IconLoader per pending FileItem; no reference to the loaders is kept here.
     */
    final void prepareThumbnails() {
        for (Object item : pendingItems) {
            new IconLoader((FileItem) item);
        }
    }

    /**
     * Stops the thumbnail pass of the list being replaced.
     */
    final void cleanupResources() {
        ++adapter.generation;
    }

    /**
     * The flag must be set before loadPath, so the restoreScroll after this load restores the
     * saved slot offset.
     */
    public final void loadPathForced(String path) {
        pendingScrollRestore = true;
        loadPath(path);
    }

    public final void refreshHomeState() {
        // rootPath is the mount point holding lastPath, and writable is true when it is mounted
        // read-write.
        rootPath = FileUtils.getMountPoint(lastPath);
        writable = FileUtils.isWritable(rootPath);
    }

    /**
     * checkHome starts a DirectoryScanThread only while this is false.
     */
    boolean homeLoaded = false;

    /**
     * Refuses to open a zip when the panel chosen by isSecondPane already shows one with the same
     * file name on the same mount root. Only the names are compared, not the full paths. Otherwise
     * ZipLoadThread opens the zip and reports to ZipLoadHandler.
     */
    public final void openZipPath(String path) {
        FileBrowser targetBrowser;
        ArchiveReader targetReader;

        if (isSecondPane) {
            targetBrowser = Main.rightPanel;
        } else {
            targetBrowser = Main.leftPanel;
        }

        if (targetBrowser.adapter.listMode == 1) {
            targetReader = targetBrowser.pathState;
            if (targetBrowser.rootPath.equals(rootPath) && ArchiveReader.getName(path).equals(ArchiveReader.getName(targetReader.archivePath))) {
                Main.toastShort(R.string.alreadyopen);
                return;
            }
        }

        progressView.setVisibility(View.VISIBLE);

        ZipLoadHandler completeHandler = new ZipLoadHandler(this);

        new ZipLoadThread(this, path, completeHandler).start();
    }

    public final void updateButtons() {
        // The tab and nav views are shown alternately depending on writable.
        Main.leftTabView.setVisibility(writable ? View.VISIBLE : View.INVISIBLE);
        Main.leftNavView.setVisibility(writable ? View.INVISIBLE : View.VISIBLE);
        // The right tab view and the toolbar view likewise alternate, by isSecondPane.
        Main.rightTabView.setVisibility(isSecondPane ? View.INVISIBLE : View.VISIBLE);
        Main.toolbarView.setVisibility(isSecondPane ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Mode 2 counterpart of openZipPath, with ArchiveLoadThread and ArchiveLoadHandler.
     */
    public final void openArchivePath(String path) {
        FileBrowser targetBrowser;
        ArchiveReader targetReader;

        if (isSecondPane) {
            targetBrowser = Main.rightPanel;
        } else {
            targetBrowser = Main.leftPanel;
        }

        if (targetBrowser.adapter.listMode == 2) {
            targetReader = targetBrowser.pathState;
            if (targetBrowser.rootPath.equals(rootPath) && ArchiveReader.getName(path).equals(ArchiveReader.getName(targetReader.archivePath))) {
                Main.toastShort(R.string.alreadyopen);
                return;
            }
        }

        progressView.setVisibility(View.VISIBLE);

        ArchiveLoadHandler loadHandler = new ArchiveLoadHandler(this);

        new ArchiveLoadThread(this, path, loadHandler).start();
    }

    /**
     * Writes the description of rootPath into the count view of the side chosen by isSecondPane.
     */
    public final void updateTitle() {
        if (isSecondPane) {
            Main.rightCount.setText(FileUtils.describePath(rootPath));
        } else {
            Main.leftCount.setText(FileUtils.describePath(rootPath));
        }
    }

    /**
     * Starts a home scan only in mode 0 before homeLoaded is set. Any exception raised while
     * starting it is dropped.
     */
    public final void checkHome() {
        try {
            if (adapter.listMode == 0 && !homeLoaded) {
                new DirectoryScanThread(this).start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Flips every entry's selected flag rather than setting it, so a second call undoes the first.
     * Select mode is turned on before the empty check, so an empty list still leaves select mode
     * on.
     */
    public final void selectAll() {
        adapter.selectMode = true;
        ToolbarView.pendingSelect = false;

        switch (adapter.listMode) {
            case 0:
                int localCount = localList.size();
                if (localCount == 0) {
                    return;
                }
                for (int i = 0; i < localCount; ++i) {
                    ((FileItem) localList.get(i)).toggleSelected();
                }
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                for (int i = start; i <= end; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start).getTag();
                    if (!holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(((FileItem) localList.get(i)).selected ? R.color.selected : R.color.textc));
                    }
                }

                if (((FileItem) localList.get(0)).name.equals("..")) {
                    // Inversion arithmetic: the new count is the number of non-".." rows minus the
                    // old count. For example, ".." plus nine rows with three selected gives 9 - 3
                    // = 6.
                    selectedCount = localList.size() - 1 - selectedCount;
                } else {
                    selectedCount = localList.size() - selectedCount;
                }
                if (selectedCount <= 0) {
                    clearSelection();
                }

                break;
            case 1:
                int zipCount = zipList.size();
                if (zipCount == 0) return;
                // Archive modes start the toggle at row 1 when row 0 is "..".
                for (int i = ((ArchiveEntry) zipList.get(0)).getName().equals("..") ? 1 : 0; i < zipCount; ++i) {
                    ((ArchiveEntry) zipList.get(i)).toggleSelected();
                }
                int start1 = listView.getFirstVisiblePosition();
                int end1 = listView.getLastVisiblePosition();
                for (int i = start1; i <= end1; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start1).getTag();
                    if (!holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(((ArchiveEntry) zipList.get(i)).selected ? R.color.selected : R.color.textc));
                    }
                }

                if (((ArchiveEntry) zipList.get(0)).getName().equals("..")) {
                    selectedCount = zipList.size() - 1 - selectedCount;
                } else {
                    selectedCount = zipList.size() - selectedCount;
                }
                if (selectedCount <= 0) {
                    clearSelection();
                }
                break;
            case 2:
                int archiveCount = archiveList.size();
                if (archiveCount == 0) return;
                for (int i = ((RarEntry) archiveList.get(0)).getName().equals("..") ? 1 : 0; i < archiveCount; ++i) {
                    ((RarEntry) archiveList.get(i)).toggleSelected();
                }
                int start2 = listView.getFirstVisiblePosition();
                int end2 = listView.getLastVisiblePosition();
                for (int i = start2; i <= end2; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start2).getTag();
                    if (!holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(((RarEntry) archiveList.get(i)).selected ? R.color.selected : R.color.textc));
                    }
                }

                if (((RarEntry) archiveList.get(0)).getName().equals("..")) {
                    selectedCount = archiveList.size() - 1 - selectedCount;
                } else {
                    selectedCount = archiveList.size() - selectedCount;
                }
                if (selectedCount <= 0) {
                    clearSelection();
                }
                break;
        }

    }

    /**
     * Collects the type keys of all selected entries, then selects every unselected entry of those
     * types. If nothing is selected, it shows a toast and changes nothing. For example, with
     * "a.JPG" selected, "b.jpg" is added and "c.png" is not.
     */
    public final void selectSameType() {
        switch (adapter.listMode) {
            case 0: {
                ArrayList selectedTypes = new ArrayList();
                String[] itemTypes = new String[localList.size()];
                int itemCount = localList.size();

                for (int i = 0; i < itemCount; ++i) {
                    FileItem localEntry = (FileItem) localList.get(i);
                    // The ".." row keeps a null type and is skipped in both passes.
                    if (i == 0 && localEntry.name.equals("..")) continue;
                    String itemType;
                    // Local entries use the same key rules as getFileExtension, but from the
                    // isDirectory flag and the name, without a path lookup.
                    if (localEntry.isDirectory) {
                        itemType = "/";
                    } else {
                        int dotIndex = localEntry.name.lastIndexOf('.');
                        itemType = dotIndex == -1 ? "." : localEntry.name.substring(dotIndex + 1).toLowerCase();
                    }
                    itemTypes[i] = itemType;
                    if (localEntry.selected && selectedTypes.indexOf(itemTypes[i]) == -1) {
                        selectedTypes.add(itemTypes[i]);
                    }
                }

                if (selectedTypes.size() == 0) {
                    Main.toastShort(R.string.sel_one_least);
                    return;
                }

                for (int i = 0; i < itemCount; ++i) {
                    FileItem localEntry = (FileItem) localList.get(i);
                    if (i == 0 && localEntry.name.equals("..")) continue;
                    if (!localEntry.selected && selectedTypes.indexOf(itemTypes[i]) != -1) {
                        localEntry.setSelected(true);
                        // Only rows that were unselected are counted, so rows already selected are
                        // not counted twice.
                        selectedCount++;
                    }
                }
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                for (int i = start; i <= end; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start).getTag();
                    if (!holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(((FileItem) localList.get(i)).selected ? R.color.selected : R.color.textc));
                    }
                }
            }
                break;
            case 1: {
                ArrayList selectedTypes = new ArrayList();
                String[] itemTypes = new String[zipList.size()];
                int itemCount = zipList.size();

                for (int i = 0; i < itemCount; ++i) {
                    ArchiveEntry zipEntry = (ArchiveEntry) zipList.get(i);
                    if (i == 0 && zipEntry.getName().equals("..")) continue;
                    itemTypes[i] = getFileExtension(zipEntry.getName());
                    if (zipEntry.selected && selectedTypes.indexOf(itemTypes[i]) == -1) {
                        selectedTypes.add(itemTypes[i]);
                    }
                }

                if (selectedTypes.size() == 0) {
                    Main.toastShort(R.string.sel_one_least);
                    return;
                }

                for (int i = 0; i < itemCount; ++i) {
                    ArchiveEntry zipEntry = (ArchiveEntry) zipList.get(i);
                    if (i == 0 && zipEntry.getName().equals("..")) continue;
                    if (!zipEntry.selected && selectedTypes.indexOf(itemTypes[i]) != -1) {
                        zipEntry.setSelected(true);
                        selectedCount++;
                    }
                }
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                for (int i = start; i <= end; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start).getTag();
                    if (!holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(((ArchiveEntry) zipList.get(i)).selected ? R.color.selected : R.color.textc));
                    }
                }
            }
                break;
            case 2: {
                ArrayList selectedTypes = new ArrayList();
                String[] itemTypes = new String[archiveList.size()];
                int itemCount = archiveList.size();

                for (int i = 0; i < itemCount; ++i) {
                    RarEntry treeEntry = (RarEntry) archiveList.get(i);
                    if (i == 0 && treeEntry.getName().equals("..")) continue;
                    itemTypes[i] = getFileExtension(treeEntry.getName());
                    if (treeEntry.selected && selectedTypes.indexOf(itemTypes[i]) == -1) {
                        selectedTypes.add(itemTypes[i]);
                    }
                }

                if (selectedTypes.size() == 0) {
                    Main.toastShort(R.string.sel_one_least);
                    return;
                }

                for (int i = 0; i < itemCount; ++i) {
                    RarEntry treeEntry = (RarEntry) archiveList.get(i);
                    if (i == 0 && treeEntry.getName().equals("..")) continue;
                    if (!treeEntry.selected && selectedTypes.indexOf(itemTypes[i]) != -1) {
                        treeEntry.setSelected(true);
                        selectedCount++;
                    }
                }
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                for (int i = start; i <= end; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start).getTag();
                    if (!holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(((RarEntry) archiveList.get(i)).selected ? R.color.selected : R.color.textc));
                    }
                }
            }
                break;
        }

    }

    /**
     * The first pane stores its path under "home2" and the second pane under "home1". commit
     * writes synchronously.
     */
    public final void saveHome() {
        SharedPreferences.Editor editor = Main.prefs.edit();

        editor.putString(isSecondPane ? "home1" : "home2", path);

        editor.commit();
    }

    /**
     * Turns on select mode and flips range mode, with a fresh anchor. A second call turns range
     * mode off again but leaves select mode on.
     */
    public final void toggleSelectMode() {
        adapter.selectMode = true;
        ToolbarView.pendingSelect = false;
        anchorPosition = -1;
        rangeSelecting = !rangeSelecting;
    }

    /**
     * Sets every row selected instead of flipping it. An empty adapter returns before select mode
     * is entered.
     */
    public final void checkAll() {
        if (adapter.getCount() == 0) {
            return;
        }

        adapter.selectMode = true;
        ToolbarView.pendingSelect = false;

        switch (adapter.listMode) {
            case 0:
                int localCount = localList.size();
                if (localCount == 0) {
                    return;
                }
                for (int i = 0; i < localCount; ++i) {
                    ((FileItem) localList.get(i)).setSelected(true);
                }
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                for (int i = start; i <= end; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start).getTag();
                    if (holder != null && !holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                    }
                }

                // ".." in row 0 is left out of the count. For example, ".." plus nine rows gives
                // 9.
                if (((FileItem) localList.get(0)).name.equals("..")) {
                    selectedCount = localList.size() - 1;
                } else {
                    selectedCount = localList.size();
                }

                break;
            case 1:
                int zipCount = zipList.size();
                if (zipCount == 0) return;
                for (int i = 1; i < zipCount; ++i) {
                    ((ArchiveEntry) zipList.get(i)).setSelected(true);
                }
                int start1 = listView.getFirstVisiblePosition();
                int end1 = listView.getLastVisiblePosition();
                for (int i = start1; i <= end1; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start1).getTag();
                    if (holder != null && !holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                    }
                }

                // Archive listings skip row 0 and subtract one for ".." without checking it.
                selectedCount = zipList.size() - 1;
                break;
            case 2:
                int archiveCount = archiveList.size();
                if (archiveCount == 0) return;
                for (int i = 1; i < archiveCount; ++i) {
                    ((RarEntry) archiveList.get(i)).setSelected(true);
                }
                int start2 = listView.getFirstVisiblePosition();
                int end2 = listView.getLastVisiblePosition();
                for (int i = start2; i <= end2; ++i) {
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i - start2).getTag();
                    if (holder != null && !holder.nameView.getText().toString().equals("..")) {
                        holder.nameView.setTextColor(Main.instance.getResources().getColor(R.color.selected));
                    }
                }

                selectedCount = archiveList.size() - 1;
                break;
        }

    }

    /**
     * Always leaves select mode and range mode and hides the toolbar. The lists are walked and the
     * visible rows recolored only while selectedCount is above zero.
     */
    public final void clearSelection() {
        ToolbarView.pendingSelect = false;
        adapter.selectMode = false;
        rangeSelecting = false;
        if (selectedCount > 0) {
            switch (adapter.listMode) {
                case 0:
                    int localCount = localList.size();
                    for (int i = 0; i < localCount; ++i) {
                        ((FileItem) localList.get(i)).setSelected(false);
                    }
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    for (int i = start; i <= end; ++i) {
                        ViewHolder holder = (ViewHolder) listView.getChildAt(i - start).getTag();
                        // Recycled child views may have no tag, so a null holder is skipped
                        // instead of recolored.
                        if (holder != null) {
                            holder.nameView.setTextColor(Main.instance.getResources().getColor(R.color.textc));
                        }
                    }
                    break;
                case 1:
                    int zipCount = zipList.size();
                    for (int i = 0; i < zipCount; ++i) {
                        ((ArchiveEntry) zipList.get(i)).setSelected(false);
                    }
                    int start1 = listView.getFirstVisiblePosition();
                    int end1 = listView.getLastVisiblePosition();
                    for (int i = start1; i <= end1; ++i) {
                        ViewHolder holder = (ViewHolder) listView.getChildAt(i - start1).getTag();
                        if (holder != null) {
                            holder.nameView.setTextColor(Main.instance.getResources().getColor(R.color.textc));
                        }
                    }
                    break;
                case 2:
                    int archiveCount = archiveList.size();
                    for (int i = 0; i < archiveCount; ++i) {
                        ((RarEntry) archiveList.get(i)).setSelected(false);
                    }
                    int start2 = listView.getFirstVisiblePosition();
                    int end2 = listView.getLastVisiblePosition();
                    for (int i = start2; i <= end2; ++i) {
                        ViewHolder holder = (ViewHolder) listView.getChildAt(i - start2).getTag();
                        if (holder != null) {
                            holder.nameView.setTextColor(Main.instance.getResources().getColor(R.color.textc));
                        }
                    }
                    break;
            }
            selectedCount = 0;
        }

        ToolbarView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs after a listing appears and applies one rule, in this order: a pending slot restore,
     * then names queued by navigateTo, then scrollToTop, then restoreTop.
     */
    public final void restoreScroll() {
        if (pendingScrollRestore) {
            int slot;

            if (adapter.listMode != 0) {
                slot = pathState.archivePath.length() + pathState.currentPath.length() - 1;
            } else {
                slot = path.length() - 1;
            }

            // A restored slot is zeroed so a later restore of an unrelated path with the same
            // length starts at the top. For example, "/sdcard/" restores slot 7.
            if (slot < 500) {
                listView.setSelection(scrollPositions[slot]);
                scrollPositions[slot] = 0;
            }
            pendingScrollRestore = false;
        } else {
            if (selectedNames.size() != 0) {
                // Names are matched against localList entries only.
                int i = localList.size();
                boolean firstMatch = true;
                for (int j = 0; j < i; ++j) {
                    int k = selectedNames.indexOf(((FileItem) localList.get(j)).name);
                    if (k != -1) {
                        if (firstMatch) {
                            // The first match is scrolled to one row above itself so it is not
                            // pinned to the top edge. Row 0 stays at 0.
                            listView.setSelection(Math.max(j - 1, 0));
                            firstMatch = false;
                        }
                        LocateHandler locateHandler = new LocateHandler(this);
                        // Each matching row starts its own VisibleWaitThread with a LocateHandler.
                        new VisibleWaitThread(this, j, locateHandler).start();
                    }
                }
                selectedNames.clear();
                return;
            }
            if (scrollToTop) {
                listView.setSelection(0);
                scrollToTop = false;
            } else if (restoreTop) {
                restoreTop = false;
                // Copies the first visible position of the panel chosen by isSecondPane, the same
                // panel switchHome copied from.
                FileBrowser targetBrowser = isSecondPane ? Main.rightPanel : Main.leftPanel;
                listView.setSelection(targetBrowser.listView.getFirstVisiblePosition());
            }
        }
    }

    /**
     * Moves one level up inside the open archive, or leaves the archive at its root. Requires
     * pathState to be set, so it is used only in archive modes.
     */
    public final void goUp() {
        ArchiveReader state = pathState;
        boolean hasParent;

        if (state.currentPath.length() == 0) {
            hasParent = false;
        } else {
            // Searching from length - 2 skips the trailing "/". For example, "a/b/" gives index 1
            // and becomes "a/", and "a/" gives -1 and becomes "".
            int slashPos = state.currentPath.lastIndexOf('/', state.currentPath.length() - 2);
            if (slashPos == -1) {
                state.currentPath = "";
                hasParent = true;
            } else {
                state.currentPath = state.currentPath.substring(0, slashPos + 1);
                hasParent = true;
            }
        }

        if (hasParent) {
            // The restore lands on the slot saved when this folder was entered. For example,
            // archivePath "/x.zip" with currentPath "" uses slot 5, both on entry and on return.
            pendingScrollRestore = true;
            if (adapter.listMode == 1) {
                loadZipDirectory();
            } else if (adapter.listMode == 2) {
                loadArchiveDirectory();
            }
        } else {
            // An empty currentPath is the archive root, so going up closes the archive and
            // re-lists the local directory that contains it.
            adapter.listMode = 0;
            pendingScrollRestore = true;
            zipList.clear();
            archiveList.clear();
            pathState.close();
            pathState = null;
            reload();
        }
    }

    /**
     * Shows the directory of the panel chosen by isSecondPane. It copies that panel's path, title
     * and local entries into this browser, then lets handler apply them through message 0.
     */
    public final void switchHome() {
        if (adapter.listMode != 0) {
            adapter.listMode = 0;
            zipList.clear();
            archiveList.clear();
            pathState.close();
            pathState = null;
        }

        if (ToolbarView.pendingSelect) {
            ToolbarView.setVisibility(View.INVISIBLE);
            ToolbarView.pendingSelect = false;
        }

        FileBrowser targetBrowser = isSecondPane ? Main.rightPanel : Main.leftPanel;

        // A local source panel's scroll offset is copied through restoreTop; otherwise the copied
        // list opens at the top.
        if (targetBrowser.adapter.listMode == 0) {
            restoreTop = true;
        } else {
            scrollToTop = true;
        }

        path = targetBrowser.path;
        // Mount data is recomputed only when the copied path differs from the last one checked.
        if (!lastPath.equals(path)) {
            lastPath = path;
            refreshHomeState();
        }

        // pendingItems must already hold a list. addAll appends, so any entries left in it stay
        // ahead of the copied ones.
        pendingItems.addAll(targetBrowser.localList);
        title = targetBrowser.title;
        handler.sendEmptyMessage(0);
    }


}
