/*
 * Keeps a process-wide selection of files and directories for music scanning in static lists.
 * Callers add or remove entries. scanSelected then walks each selection recursively and collects
 * music files into the static musicFiles list. It also moves the selections into the excluded list
 * and clears the selection. Selection and exclusion both match by path prefix, so a chosen or
 * scanned directory covers everything beneath it. Changes to the selection post an empty message
 * through MessageProxy, and clear resets all three lists.
 */
package common.music.scan;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.HanziToPinyinEx;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描某一目录下的音乐文件
 */
public class FileSelector {
    /**
     * Static lists: the current selections, the entries already scanned, and every music file
     * collected by scans since the last clear.
     */
    private static List<File> selectedFiles = new ArrayList<File>();
    private static List<File> excludedFiles = new ArrayList<File>();
    private static List<File> musicFiles = new ArrayList<File>();

    /**
     * 是否有选择的文件（包括目录）
     */
    public static boolean hasSelection() {
        return !selectedFiles.isEmpty();
    }

    /**
     * 添加选择的某一个文件或目录
     */
    public static void addFile(File file) {
        if (isExcluded(file)) {
            return;
        }
        // No duplicate check is made, so a file added twice appears twice, and removeFile drops
        // both copies.
        selectedFiles.add(file);
        MessageProxy.sendEmptyMessage(40121032);
    }

    /**
     * 移除选择的某一个文件或目录
     */
    public static void removeFile(File file) {
        // Matches are gathered first and removed afterwards, so the list is not changed while
        // being indexed. Example: removing /a/b drops /a/b and /a/b/c.mp3 but keeps /a/bc, because
        // the prefix test appends the separator.
        List<File> tempList = new ArrayList<File>();
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getPath().equals(file.getPath())
                    || selectedFiles.get(i).getPath().startsWith(file.getPath() + File.separator)) {
                tempList.add(selectedFiles.get(i));
            }
        }
        selectedFiles.removeAll(tempList);
        MessageProxy.sendEmptyMessage(40121032);
    }

    /**
     * 该文件是否被选中
     */
    public static boolean isSelected(File file) {
        // True when the file itself or any ancestor directory is selected; a selected descendant
        // does not make its parent selected.
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (file.getPath().equals(selectedFiles.get(i).getPath())
                    || file.getPath().startsWith(selectedFiles.get(i).getPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该文件是否已扫描过，无需再次添加
     */
    public static boolean isExcluded(File file) {
        for (int i = 0; i < excludedFiles.size(); i++) {
            if (file.getPath().equals(excludedFiles.get(i).getPath())
                    || file.getPath().startsWith(excludedFiles.get(i).getPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    public static void clear() {
        selectedFiles.clear();
        excludedFiles.clear();
        musicFiles.clear();
    }

    /**
     * 扫描选择的文件
     *
     * @return 所选文件中扫描出的文件数量
     */
    public static int scanSelected() {
        // This local list shadows the static field and counts only this scan's files, while
        // collectMusic also appends to the static list.
        List<File> musicFiles = new ArrayList<File>();
        for (int i = 0; i < selectedFiles.size(); i++) {
            collectMusic(musicFiles, selectedFiles.get(i));
        }
        // Moving the scanned entries into the excluded list makes addFile ignore them and their
        // children afterwards.
        excludedFiles.addAll(selectedFiles);
        selectedFiles.clear();
        return musicFiles.size();
    }

    /**
     * Recurses through directories using listSortedFiles, which yields only subdirectories and
     * music files, or null for an empty or unreadable folder.
     */
    private static void collectMusic(List<File> musicFiles, File parentFile) {
        if (parentFile.isDirectory()) {
            List<File> files = listSortedFiles(parentFile);
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    collectMusic(musicFiles, files.get(i));
                }
            }
        } else if (parentFile.isFile()) {
            if (MusicScanner.isMusicFile(parentFile.getName())) {
                musicFiles.add(parentFile);
                FileSelector.musicFiles.add(parentFile);
            }
        }
    }

    /**
     * 获取所有的音乐文件
     */
    public static List<File> getMusicFiles() {
        return musicFiles;
    }

    /**
     * 列出指定文件夹的音乐文件
     * <p/>
     * 列出符合条件的音乐文件，并对这些文件进行排序。
     * <p/>
     * <ol>
     * <li>文件夹优先放排在前面，文件排在文件夹后面。</li>
     * <li>排序时不区分大小写。</li>
     * <li>如果文件开头有中文，根据该中文的汉语拼音进行排序。</li>
     * </ol>
     *
     * @param dir 要列出文件的文件夹
     * @see File#listFiles(FileFilter)
     */
    public static List<File> listSortedFiles(File dir) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    return MusicScanner.isMusicFile(pathname.getName());
                }
                return true;
            }
        });
        if (files == null || files.length <= 0) {
            return null;
        }
        // Arrays.asList is backed by the array, which allows the in-place sort.
        @SuppressWarnings("all")
        final List<File> fileList = Arrays.asList(files);
        final HanziToPinyinEx pinyinEx = HanziToPinyinEx.getInstance();
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Directories sort before files; within the same kind, names are compared by their
                // pinyin form, ignoring case.
                if (lhs.isFile() && !rhs.isFile()) {
                    return 1;
                }
                if (!lhs.isFile() && rhs.isFile()) {
                    return -1;
                }
                String lhsPinyin = pinyinEx.getPinyin(lhs.getName());
                String rhsPinyin = pinyinEx.getPinyin(rhs.getName());
                return lhsPinyin.compareToIgnoreCase(rhsPinyin);
            }
        });
        return fileList;
    }
}
