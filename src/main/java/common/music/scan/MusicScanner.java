/*
 * Builds MusicItem lists and folder playlists for local music from two sources: the MediaStore
 * external audio table and the scanned files in MusicCache.fileList. queryMusicFolders merges both
 * sources into one map keyed by directory path, while queryMusicList reads only the media store.
 * Every path passes the extension test in isMusicFile, which FileSelector also uses when walking
 * directories. Media store rows are filtered by duration, with different bounds for the folder
 * query and the list query.
 */
package common.music.scan;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import chatroom.music.MusicTextHelper;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.AudioDeviceUtils;
import common.music.model.MusicItem;
import common.music.model.MusicPlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地音乐扫描相关
 */
public class MusicScanner {
    /**
     * Fixed subdirectories of external storage, built once when the class is loaded.
     */
    public static final String[] defaultMusicDirs = new String[]{
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Baidu_music/download", // 百度音乐盒缓存文件
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiami",     //虾米音乐
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/ttpod/song", //ttpod
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/DUOMI/down", //多米音乐
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqmusic/song", //QQ音乐
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/kgmusic/download",  //酷狗缓存目录
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuwoMusic/music",   //酷我缓存文件
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/music",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/netease/cloudmusic/Music" // 网易云音乐缓存路径
    };

    /**
     * Each file becomes an item whose song id is its path and whose title is the tag-stripped file
     * name. Metadata lookup and pinyin filling then run over the whole list.
     */
    public static List<MusicItem> toMusicItems(List<File> fileList) {
        List<MusicItem> list = new ArrayList<MusicItem>();
        for (File musicFile : fileList) {
            MusicItem musicItem = new MusicItem();
            musicItem.setSongId(musicFile.getPath());
            musicItem.setTitle(MusicTextHelper.stripTag(StorageUtil.getFileName(musicFile.getPath())));
            list.add(musicItem);
        }
        fillMissingTags(list); // 补足媒体库未获取到的媒体标签
        MusicTextHelper.fillPinyin(list);
        return list;
    }

    /**
     * Returns the paths of MusicCache.fileList in list order, without filtering by extension.
     */
    public static List<String> getScannedPaths() {
        List<String> result = new ArrayList<String>();
        for (File file : MusicCache.fileList) {
            result.add(file.getPath());
        }
        return result;
    }

    /**
     * Media store folders are filled first, then scanned files are added to the same map. A
     * directory present in both gets songs from both sources, and a file present in both appears
     * twice.
     */
    public static Map<String, MusicPlaylist> queryMusicFolders(Context context) {
        Map<String, MusicPlaylist> musicsFolderList = new HashMap<String, MusicPlaylist>();

        queryMediaIntoFolders(context, musicsFolderList);
        collectScannedFolders(musicsFolderList);
        return musicsFolderList;
    }

    /**
     * Reads only the media store; scanned files in MusicCache are not included.
     */
    public static List<MusicItem> queryMusicList(Context context) {
        ArrayList<MusicItem> result = new ArrayList<MusicItem>();

        queryMediaList(context, result, new HashSet<String>());
        return result;
    }

    /**
     * 将扫描出来的音乐文件按目录归入文件夹
     */
    public static void collectScannedFolders(Map<String, MusicPlaylist> musicFolders) {
        String path;
        for (int index = 0; index < MusicCache.fileList.size(); index++) {
            path = MusicCache.fileList.get(index).getPath();
            // Entries that fail the extension test are skipped. Titles here are the plain file
            // name, without the stripTag step used elsewhere.
            if (!isMusicFile(path)) {
                continue;
            }
            MusicItem file = new MusicItem();
            file.setSongId(path);
            file.setTitle(StorageUtil.getFileName(path));
            if (path.contains("qqmusic")) {
                AppLogger.i("scantag", "queryMusicsFromMediaDB: " + path);
            }
            addToFolder(musicFolders, file);
        }
    }

    /**
     * 从媒体库查询音乐并按目录归入文件夹
     */
    public static void queryMediaIntoFolders(Context context, Map<String, MusicPlaylist> musicsFolderList) {
        // A null context yields no media entries and leaves the map unchanged.
        if (context == null) return;

        final Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] Media_info = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,};

        try {
            // Rows are sorted by the title key column. Any exception while reading is caught and
            // printed, which ends the query with whatever was added so far.
            Cursor musicCursor = context.getContentResolver().query(mediaUri,
                    Media_info, null, null, MediaStore.Audio.Media.TITLE_KEY);
            // cursor为空时直接返回
            if (null == musicCursor) {
                return;
            }
            // Each row's DATA column is the file path, used both as the song id and to derive the
            // title.
            while (musicCursor.moveToNext()) {

                String path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (isMusicFile(path)) {
                    MusicItem musicFile = new MusicItem();
                    musicFile.setTitle(StorageUtil.getFileName(path));
                    musicFile.setArtist(musicCursor.getString(musicCursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    musicFile.setSongId(path);

                    // Duration stays 0 when the column is empty or is not an integer.
                    Integer duration = 0;
                    String durations = musicCursor
                            .getString(musicCursor
                                    .getColumnIndex(MediaStore.Audio.Media.DURATION));

                    try {
                        if (!TextUtils.isEmpty(durations)) {
                            duration = Integer.valueOf(durations);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Keeps very short or long tracks: 500 ms and 0 pass, 10000 and exactly 30000
                    // are dropped, and 30001 passes.
                    if (duration <= 800 || duration > 30000) {

                        addToFolder(musicsFolderList, musicFile);

                    }
                }

            }
            musicCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to result instead of returning a list, so callers can collect into an existing list.
     * The cursor is closed in finally even when reading fails.
     */
    public static void queryMediaList(Context context, List<MusicItem> result, Set<String> pathSet) {
        if (context == null) {
            return;
        }
        final Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] Media_info = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,};
        // TITLE_KEY(mediaStorage的一列)
        Cursor musicCursor = null;
        try {
            musicCursor = context.getContentResolver().query(mediaUri, Media_info, null, null, MediaStore.Audio.Media.TITLE_KEY);

            // cursor为空时直接返回
            if (null == musicCursor) {
                return;
            }
            String path = null;
            while (musicCursor.moveToNext()) {
                path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Rows with no path or an unsupported extension are skipped before the duration is
                // parsed.
                if (TextUtils.isEmpty(path) || !isMusicFile(path)) {
                    continue;
                }
                Integer duration = 0;
                String durations = musicCursor
                        .getString(musicCursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));

                try {
                    if (!TextUtils.isEmpty(durations)) {
                        duration = Integer.valueOf(durations);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Skips tracks shorter than 30 seconds but keeps those of unknown length: 0 and
                // 30000 are kept, while 500 and 29999 are dropped.
                if (duration > 0 && duration < 30000) {
                    continue;
                }

                MusicItem musicFile = new MusicItem();
                musicFile.setTitle(MusicTextHelper.stripTag(StorageUtil.getFileName(path)));
                musicFile.setArtist(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                musicFile.setSongId(path);
                result.add(musicFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (musicCursor != null) {
                musicCursor.close();
            }
        }
    }

    /**
     * Groups songs by the directory part of the song id, which must contain a '/'. Example:
     * /sdcard/music/a.mp3 goes under key /sdcard/music, in a new folder named music whose cover
     * URL holds the directory path.
     */
    private static void addToFolder(Map<String, MusicPlaylist> folders, MusicItem musicFile) {
        String songId = musicFile.getSongId();
        if (TextUtils.isEmpty(songId)) {
            return;
        }
        String folderPath = songId.substring(0,
                songId.lastIndexOf("/"));
        MusicPlaylist folder = null;
        if (folders.containsKey(folderPath)) {
            folder = folders.get(folderPath);
        } else {
            folder = new MusicPlaylist();
            folder.setCoverUrl(folderPath);
            folder.setName(folderPath.substring(folderPath.lastIndexOf("/") + 1));
            folders.put(folderPath, folder);
        }
        folder.addSong(musicFile);
    }

    /**
     * 为缺少标题或歌手的条目补足标签
     */
    public static void fillMissingTags(List<MusicItem> musicItemList) {
        if (musicItemList == null) {
            return;
        }
        int[] tagIdList = new int[]{
                MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_TITLE
        };
        for (int i = 0; i < musicItemList.size(); i++) {
            MusicItem musicItem = musicItemList.get(i);
            // Only items missing a title or an artist are looked up. When metadata is found, the
            // title is reset to the tag-stripped file name and the artist is taken from the
            // metadata. An empty artist or the literal text null is stored as an empty string.
            // When no metadata is found, the item is left as it was.
            if (TextUtils.isEmpty(musicItem.getTitle()) || TextUtils.isEmpty(musicItem.getArtist())) {
                Map<Integer, String> tagValueMap = AudioDeviceUtils.extractMetadata(musicItem.getSongId(), tagIdList);
                if (tagValueMap != null) {
                    String artist = tagValueMap.get(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("null")) {
                        artist = "";
                    }
                    musicItem.setTitle(MusicTextHelper.stripTag(StorageUtil.getFileName(musicItem.getSongId())));
                    musicItem.setArtist(artist);

                }
            }
        }
    }

    /**
     * 是否为支持的音乐文件
     *
     * @param str 文件名或路径
     */
    public static boolean isMusicFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Matching is case-insensitive and checks only the ending: Song.MP3 and /x/a.flac pass,
        // while a.mp3.tmp and a.ogg do not.
        String tstr = str.toLowerCase();
        String[] endsWithStrs = new String[]{".mp3", ".flac", ".wma", ".aac", ".m4a"};
        for (String s : endsWithStrs) {
            if (tstr.endsWith(s)) {
                return true;
            }
        }
        return false;
    }
}
