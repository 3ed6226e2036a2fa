/*
 * Keeps the user's saved playlists and the chat room's shared play queue in static state. Saved
 * playlists (SongStat entries plus their songs) load once from the database on a background thread
 * into playlistInfos and MusicCache.musicListById. Creating, renaming and deleting a playlist go
 * through the collection tables and then post a message. The room queue playMusicList changes
 * through updatePlayMusicList and is mostly guarded by synchronizing on the list itself. Local
 * files get ids in MusicCache and are sent with ChatRoomApi.addMusic and removed with delMusic.
 * Room owners mirror cached paths into HiddenMusicTable so restoreMusicList can push them again,
 * and resetAll clears everything, including MusicPlayController.
 */
package chatroom.music.control;

import android.app.Activity;

import app.database.FunctionDatabase;
import app.db.tables.HiddenMusicTable;
import app.db.tables.MusicCollectMappingTable;
import app.db.tables.MusicCollectListTable;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.InviteMessage;
import chatroom.music.MusicTextHelper;
import chatroom.music.model.MusicBrief;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicPlayState;
import chatroom.music.model.MusicPlaylist;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import api.cpp.request.ChatRoomApi;
import common.music.model.SongStat;
import common.music.scan.MusicCache;
import common.settings.UserSettings;
import common.widget.dialog.YWAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MusicPlaylistManager {

    /**
     * Cleared by removeMusic and resetAll; removeMusicByUrl removes single songs from it.
     */
    private static MusicPlaylist playStatus = new MusicPlaylist();

    public static List<SongStat> getPlaylistInfos() {
        return playlistInfos;
    }

    /**
     * Replaced as a whole after the database load, appended by insertMusicToDb, and removed from
     * by removeMusic.
     */
    private static List<SongStat> playlistInfos = new ArrayList<>();                    /** 歌单列表 */
    private static boolean playlistOpen = false;
    /**
     * Makes loadMusicList a one-time load until resetAll clears it.
     */
    private static boolean dataLoaded;
    private static final Object syncLock = new Object();
    /**
     * May be set to null. The getter then hands back a fresh empty state, so callers need no null
     * check, but changes to that object are not kept.
     */
    private static MusicPlayState playingMusic = new MusicPlayState();
    /**
     * A non-zero room id here counts as music playing in isMusicPlaying, getActiveMusic and
     * isPlayingMusicId.
     */
    private static MusicPlayState loadedMusic = new MusicPlayState();
    /**
     * The room queue. Most code locks on this list object before reading or changing it.
     */
    private static final List<MusicItem> playMusicList = new ArrayList<>();
    private static final List<MusicItem> recentMusicList = new ArrayList<>();
    /**
     * These limits cap the queue size in addMusicsToPlaylist; restoreMusicList uses vipMaxSize.
     */
    private static int normalMaxSize;
    private static int vipMaxSize;
    private static boolean pendingSwitch;                                 /** 即将切歌 */
    private static boolean addMusicLocked;                                              /** 是否锁定加歌 */
    private static boolean shareEnabled;                                          /** 分享状态 */
    private static boolean shareOpen;                                             /** 是否开启分享 */
    /**
     * Added to masterId * 10000 in addMusicsToServer to build ids for files not yet cached.
     */
    private static int nextLocalId;                                                 /** 辅助生成id */
    private static long lastChangeTime;                                                 /** 设置切歌时间 */
    private static boolean playingPaused;                                                                    /**点歌时播放时暂停了*/
    private static int lastPlayerId;                                                                       /** 下一首的点歌者 */
    /**
     * Set by removeMusicByUrl to the song's index in playStatus before the song is removed.
     */
    private static int lastDeletedIndex;                                                                /** 最后删除的索引 */
    private static final List<MusicBrief> pendingSubmitList = new ArrayList<>();                                          /** 待提交的音乐列表 */
    private static long lastSwitchTime;                                                    /**切歌时间±5秒不重复提示*/

    // ───────────────────── 音乐数据访问 ─────────────────────
    public static List<MusicItem> getRecentMusicList() {
        return recentMusicList;
    }

    /**
     * Recent items come first, then a snapshot of the queue; a new list is built on each call.
     */
    public static List<MusicItem> getAllPlayMusicList() {
        List<MusicItem> allMusicList = new ArrayList<>();
        allMusicList.addAll(getRecentMusicList());
        allMusicList.addAll(getPlayMusicListCopy());
        return allMusicList;
    }

    public static List<MusicBrief> getPendingSubmitList() {
        return pendingSubmitList;
    }

    public static MusicPlaylist getPlayStatus() {
        return playStatus;
    }

    public static MusicPlayState getPlayingMusic() {
        return playingMusic == null ? new MusicPlayState() : playingMusic;
    }

    /**
     * 获取当前活跃音乐（已加载 > 正在播放）
     */
    public static MusicPlayState getActiveMusic() {
        if (getLoadedMusic().getRoomId() != 0) {
            return getLoadedMusic();
        }
        return getPlayingMusic();
    }

    public static void setPlayingMusic(MusicPlayState playingMusic) {
        if (playingMusic != null) {
            AppLogger.i("leetag", "setPlayingMusic " + playingMusic.getStartTime() + "==" + playingMusic.getMusicId());
        } else {
            AppLogger.i("leetag", "setPlayingMusic null");
        }
        MusicPlaylistManager.playingMusic = playingMusic;
    }

    public static MusicPlayState getLoadedMusic() {
        return loadedMusic == null ? new MusicPlayState() : loadedMusic;
    }

    public static void setLoadedMusic(MusicPlayState loadedMusic) {
        MusicPlaylistManager.loadedMusic = loadedMusic;
    }

    /**
     * The copy is taken under the list lock, so callers can iterate it while server updates change
     * the queue.
     */
    public static List<MusicItem> getPlayMusicListCopy() {
        AppLogger.printCallStatck("leetag");
        synchronized (MusicPlaylistManager.playMusicList) {
            return new ArrayList<>(playMusicList);
        }
    }

    /**
     * The index is not checked here; an out-of-range index makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public static MusicItem getPlayMusic(int index) {
        synchronized (MusicPlaylistManager.playMusicList) {
            return MusicPlaylistManager.playMusicList.get(index);
        }
    }

    public static int getPlayMusicCount() {
        return playMusicList.size();
    }

    /**
     * Example: loaded room id 12, current room 30, argument 12 returns true. If the current room
     * is 12, it returns false.
     */
    public static boolean isPlayingMusicId(int position) {
        if (getLoadedMusic().getRoomId() != 0) {
            return getLoadedMusic().getRoomId() == position && getLoadedMusic().getRoomId() != ChatRoomManager.getRoomData().getRoomId();
        }
        return false;
    }

    /**
     * 音乐列表
     */
    public static boolean isPlaylistOpen() {
        return playlistOpen;
    }

    public static void setPlaylistOpen(boolean open) {
        playlistOpen = open;
    }

    public static int getNormalMaxSize() {
        return normalMaxSize;
    }

    public static void setNormalMaxSize(int size) {
        normalMaxSize = size;
    }

    public static int getVipMaxSize() {
        return vipMaxSize;
    }

    public static void setVipMaxSize(int size) {
        vipMaxSize = size;
    }

    public static void setPendingSwitch(boolean pendingSwitch) {
        MusicPlaylistManager.pendingSwitch = pendingSwitch;
    }

    public static boolean isShareEnabled() {
        return shareEnabled;
    }

    public static void setShareEnabled(boolean shareEnabled) {
        MusicPlaylistManager.shareEnabled = shareEnabled;
    }

    public static boolean isPlayingPaused() {
        return playingPaused;
    }

    public static void setPlayingPaused(boolean playingPaused) {
        MusicPlaylistManager.playingPaused = playingPaused;
    }

    public static void setLastChangeTime(long lastChangeTime) {
        MusicPlaylistManager.lastChangeTime = lastChangeTime;
    }

    public static boolean isAddMusicLocked() {
        return addMusicLocked;
    }

    public static void setAddMusicLocked(boolean addMusicLocked) {
        MusicPlaylistManager.addMusicLocked = addMusicLocked;
    }

    public static boolean isShareOpen() {
        return shareOpen;
    }

    public static boolean isMusicPlaying() {
        return getLoadedMusic().getRoomId() != 0;
    }

    public static void setShareOpen(boolean shareOpen) {
        MusicPlaylistManager.shareOpen = shareOpen;
    }

    public static long getLastSwitchTime() {
        return lastSwitchTime;
    }

    public static void setLastSwitchTime(long lastSwitchTime) {
        MusicPlaylistManager.lastSwitchTime = lastSwitchTime;
    }

    public static void setLastPlayerId(int nexPlayerId) {
        MusicPlaylistManager.lastPlayerId = nexPlayerId;
    }

    public static void loadMusicList() {
        if (dataLoaded) {
            return;
        }
        Dispatcher.runOnCommonThread(MusicPlaylistManager::loadMusicListFromDb);
    }

    /**
     * The cache is filled before playlistInfos is replaced, so both are ready when the two
     * messages are posted.
     */
    private static void loadMusicListFromDb() {
        MusicCollectListTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectListTable.class);
        List<SongStat> list = table.getMusicLists();
        loadPlayMusicFiles(list);
        playlistInfos = list;
        dataLoaded = true;
        MessageProxy.sendEmptyMessage(40121001);
        MessageProxy.sendEmptyMessage(40121037);
    }

    /**
     * Each playlist's getCount value is the key in both the mapping table and
     * MusicCache.musicListById.
     */
    private static void loadPlayMusicFiles(List<SongStat> lists) {

        for (int i = 0; i < lists.size(); i++) {
            MusicCollectMappingTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectMappingTable.class);
            List<common.music.model.MusicItem> musicList = table.loadCollectionMusic(lists.get(i).getCount());
            MusicCache.musicListById.put(lists.get(i).getCount(), musicList);
        }

    }

    /**
     * The result arrives later as a message carrying the new playlist's key and title.
     */
    public static void addMusicToPlaylist(String title, int weight, List<common.music.model.MusicItem> playMusicList) {

        Dispatcher.runOnCommonThread(() -> insertMusicToDb(title, weight, playMusicList));

    }

    private static void insertMusicToDb(String title, int weight, List playMusicList) {

        MusicCollectListTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectListTable.class);
        // Order matters: the playlist row is created first, because its key is needed for the
        // mapping rows and the cache entry.
        SongStat songStat = table.createMusicList(title, weight);
        MusicCollectMappingTable mappingTable = DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectMappingTable.class);
        mappingTable.appendMusicList(songStat.getCount(), playMusicList);
        playlistInfos.add(songStat);
        // appendMusicList queues each insert from the database thread; they run before the load.
        DatabaseManager.getDatabase(FunctionDatabase.class).waitForPending();
        MusicCache.musicListById.put(songStat.getCount(), mappingTable.loadCollectionMusic(songStat.getCount()));
        MessageProxy.sendMessage(40121052, songStat.getCount(), title);

    }

    /**
     * Keeps only entries whose weight is 1; an empty input, or one with no matches, gives an empty
     * list.
     */
    public static List<SongStat> filterSharedMusic(List<SongStat> list) {

        if (list.size() == 0) {
            return new ArrayList<>();
        }
        List<SongStat> filterList = new ArrayList<>();
        for (SongStat songStat : list) {          /*循环过滤筛选*/
            if (songStat.getWeight() == 1) {
                filterList.add(songStat);
            }
        }
        return filterList;
    }

    public static void renameMusic(SongStat playListInfo, String newTitle) {
        Dispatcher.runOnCommonThread(() -> renameMusicInDb(playListInfo, newTitle));
    }

    /**
     * Only the first entry with a matching key is renamed, in memory and in the database. The
     * message is posted even when nothing matched.
     */
    private static void renameMusicInDb(SongStat playListInfo, String newTitle) {
        for (SongStat songStat : playlistInfos) {
            if (songStat.getCount() == playListInfo.getCount()) {
                songStat.setLabel(newTitle);
                DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectListTable.class).renameMusicList(playListInfo, newTitle);
                break;
            }

        }
        MessageProxy.sendMessage(40121037, playlistInfos);
    }

    /**
     * Runs on the calling thread. The playlist's songs must already be in
     * MusicCache.musicListById, as loadMusicList and insertMusicToDb arrange.
     */
    public static void removeMusic(SongStat playlistInfo) {
        playlistInfos.remove(playlistInfo);
        boolean isRoomOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        List<String> listPaths = new ArrayList<>();
        for (common.music.model.MusicItem item : MusicCache.musicListById.get(playlistInfo.getCount())) {
            listPaths.add(item.getSongId());
        }

        // Only paths still known to MusicCache are removed from the hidden table; server ids are
        // looked up for every path.
        HashSet<String> existPaths = new HashSet<>();
        for (String path : listPaths) {
            if (MusicCache.containsPath(path)) {
                existPaths.add(path);
            }
        }
        List<Long> ids = getMusicIds(listPaths);
        int musicType = 1;
        sendMusicIdsToServer(musicType, ids);
        if (isRoomOwner) {
            HiddenMusicTable hiddenMusicTable = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
            hiddenMusicTable.removePaths(ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1, existPaths);
        }
        // Clears every song from playStatus, not just this playlist's songs.
        playStatus.clearAll();
        MusicCache.musicListById.get(playlistInfo.getCount()).clear();
        DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectListTable.class).deleteMusicList(playlistInfo.getCount());
        DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectMappingTable.class).clearCollection(playlistInfo.getCount());
        MessageProxy.sendMessage(40121037, playlistInfos);
    }

    public static void setPlayMusicList(int from, List<MusicItem> list) {
        AppLogger.printCallStatck("leetag");
        MusicPlaylistManager.playMusicList.clear();
        MusicPlaylistManager.playMusicList.addAll(list);
    }

    /**
     * When from is 0, the first item of opt describes a change and opt must not be empty. Rank 0
     * with status above 0 appends. A non-zero rank with status 0 removes. A non-zero rank with
     * status above 0 moves the item from the 1-based rank to the 1-based status. Any other from
     * empties the queue and path cache, clears the playing music and closes the playlist. The
     * message is posted in both cases.
     */
    public static void updatePlayMusicList(int from, List<MusicItem> opt) {

        AppLogger.printCallStatck("leetag");
        if (from == 0) {
            synchronized (MusicPlaylistManager.playMusicList) {
                if (opt.get(0).getRank() == 0) {
                    if (opt.get(0).getStatus() > 0) {
                        cacheMusicList(opt);
                        MusicPlaylistManager.playMusicList.addAll(opt);
                        // pendingSwitch is set when the first item's getDuration value differs
                        // from the room owner id.
                        setPendingSwitch(opt.get(0).getDuration() != ChatRoomManager.getRoomData().getOwnerId());  /*点歌自己切歌*/
                        // Throttles the notice to once per 5000 ms. Example: pushes at t=0 and
                        // t=3000 both append, but only the first notifies.
                        if (opt.get(0).getDuration() != ChatRoomManager.getRoomData().getOwnerId() && System.currentTimeMillis() - getLastSwitchTime() > 5000) {
                            setLastSwitchTime(System.currentTimeMillis());
                            lastPlayerId = opt.get(0).getDuration();
                            if (ChatRoomManager.getRoomData().getRoomType() == 1) {
                                RoomUiManager.enqueueDynamic(new InviteMessage(opt.get(0).getDuration(), opt.get(0).getTitle(), 0));
                            }
                            MessageProxy.sendMessage(40121051);
                        }
                    }
                } else if (opt.get(0).getStatus() == 0) {
                    removeMusicsFromList(opt);
                } else if (opt.get(0).getStatus() > 0) {   /**调整歌曲位置*/
                    opt.get(0).setPosition(opt.get(0).getId());
                    // Example: rank 3 and status 1 take the third item out and put it at the
                    // front.
                    MusicPlaylistManager.playMusicList.remove(opt.get(0).getRank() - 1);
                    MusicPlaylistManager.playMusicList.add(opt.get(0).getStatus() - 1, opt.get(0));
                    // Every queue item, including the moved one, gets its position set to the
                    // moved item's id.
                    for (MusicItem item : MusicPlaylistManager.playMusicList) {
                        item.setPosition(opt.get(0).getId());
                    }

                }
            }
        } else {
            AppLogger.i("leetag", "updatePlayMusicList sAddPlayMusicInfo clear");
            synchronized (MusicPlaylistManager.playMusicList) {
                MusicPlaylistManager.playMusicList.clear();

            }
            MusicCache.clearPaths();
            setPlayingMusic(null);
            setPlaylistOpen(false);
        }
        MessageProxy.sendMessage(40121039, from);
    }

    public static void addMusicsToPlaylist(Activity activity, List<common.music.model.MusicItem> listMusic) {

        // Pinyin is filled before sorting, so the items' natural order can use it.
        MusicTextHelper.fillPinyin(listMusic);
        Collections.sort(listMusic);
        List<String> listPaths = new ArrayList<>();

        for (common.music.model.MusicItem item : listMusic) {
            listPaths.add(item.getSongId());
        }

        boolean isRoomMember = ChatRoomManager.isRoomMember(MasterManager.getMasterId());
        // Adding is allowed for a seated user, a room member, or anyone in a room of type 1. After
        // that, non-members also need sharing turned on.
        boolean isCanAdd = ChatRoomManager.hasSeat(MasterManager.getMasterId()) /** 上麦的人可以点歌 */
                || ChatRoomManager.isRoomMember(MasterManager.getMasterId()) /** 成员可以点歌 */
                || ChatRoomManager.getRoomData().getRoomType() == 1;/** PUBLIC 公开房间都可以点歌 */
        if (isCanAdd) {
            if (isRoomMember || isShareOpen()) { /** 成员 或者 开启分享时可以点歌  */
                // Counts every selected path, including ones already cached. Example: 45 cached,
                // 10 selected and a limit of 50 gives 55 > 50, so a confirm dialog opens.
                boolean isOverSize = (MusicCache.size() + listPaths.size() > (isRoomMember ? getVipMaxSize() : getNormalMaxSize()));
                if (isOverSize) {  /** 列表已满了，就需要让用户选择是否替换 */
                    YWAlertDialog.AlertDialogBuilder builder = new YWAlertDialog.AlertDialogBuilder();
                    builder.setTitle(R.string.common_prompt);
                    builder.setMessage(R.string.chat_room_music_add_music_replace);
                    // Confirming sends the whole selection anyway; cancelling does nothing.
                    builder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        if (!listPaths.isEmpty()) {
                            addMusicsToServer(listPaths, isRoomMember);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.common_cancel, null);
                    builder.setCancelable(true).create(true).showFromActivity(activity, "addToPlayList");
                } else {
                    if (!listPaths.isEmpty()) {
                        addMusicsToServer(listPaths, isRoomMember);
                        activity.finish();
                    }
                }
            } else {
                AppUtils.showToast(R.string.chat_room_music_share_member_tip);
            }
        } else {
            AppUtils.showToast(R.string.chat_room_playlist_add_music_off);
        }
    }

    /**
     * 缓存音乐到内存
     */

    public static void cacheMusicList(List<MusicItem> list) {

        // Moves each item whose id has a name in idToName (set by addMusicsToServer) into the path
        // cache. Only the room owner persists these paths.
        List<String> saveMusics = new ArrayList<>();
        boolean isRoomOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        for (MusicItem item : list) {
            if (MusicCache.idToName.get(item.getId()) != null) {
                MusicCache.putPath(item.getId(), MusicCache.idToName.get(item.getId()));
                saveMusics.add(MusicCache.idToName.get(item.getId()));
            }
        }
        if (!saveMusics.isEmpty() && isRoomOwner) {
            // Database writes go to the single database thread, so they run in order.
            Dispatcher.runOnDBSingleThread(() -> saveMusicListToDb(saveMusics));
        }
    }

    private static void saveMusicListToDb(List saveMusics) {
        HiddenMusicTable table = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
        table.addPaths(ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1, saveMusics);
    }

    public static void loadRoomMusicList() {
        Dispatcher.runOnCommonThread(() -> restoreMusicList());
    }

    private static void restoreMusicList() {
        HiddenMusicTable table = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
        List<String> restoredList = table.getPaths(ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1);

        // Only a room owner with stored paths restores them; everyone else just has sharing
        // enabled.
        if (!restoredList.isEmpty() && ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {   /**(房主)还原音乐列表*/
            if (restoredList.size() <= getVipMaxSize()) {
                setPlayingPaused(true);
                addMusicsToServer(restoredList, true);
            } else {
                HashSet<String> subPaths = new HashSet<>();
                // Example: 120 stored paths and a limit of 100 drop indexes 119 down to 100 (20
                // paths). The first 100 are pushed, and the dropped ones are deleted from the
                // table.
                for (int i = restoredList.size() - 1; i >= getVipMaxSize(); i--) {
                    subPaths.add(restoredList.get(i));
                    restoredList.remove(i);
                }
                setPlayingPaused(true);
                addMusicsToServer(restoredList, true);
                HiddenMusicTable hiddenMusicTable = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
                hiddenMusicTable.removePaths(ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1, subPaths);
            }
        } else {
            setShareEnabled(true);
        }
    }

    /**
     * For each item, removes the first queue entry with the same id and its cache entry.
     * playingMusic is cleared when its start time, which addMusicsToServer uses as the song id,
     * equals that id.
     */
    public static void removeMusicsFromList(List<MusicItem> opt) {

        synchronized (MusicPlaylistManager.playMusicList) {
            for (MusicItem item : opt) {
                if (MusicPlaylistManager.playMusicList == null) continue;
                for (Iterator<MusicItem> it = MusicPlaylistManager.playMusicList.iterator(); it.hasNext(); ) {
                    MusicItem musicPlayInfo = it.next();
                    if (musicPlayInfo.getId() == item.getId()) {
                        it.remove();
                        MusicCache.removeById(item.getId());
                        if (playingMusic != null && item.getId() == playingMusic.getStartTime()) {
                            setPlayingMusic(null);
                        }
                        break;
                    }
                }

            }
        }
    }

    public static void removeMusicByUrl(int count, String url) {

        // Locks the cache map, removes the first matching song in that playlist, then records its
        // playStatus index before removing it there too.
        synchronized (MusicCache.musicListById) {
            List<common.music.model.MusicItem> list = MusicCache.musicListById.get(count);
            if (list != null) {
                for (Iterator<common.music.model.MusicItem> iterator = list.iterator(); iterator.hasNext(); ) {
                    common.music.model.MusicItem temp = iterator.next();
                    if (temp.getSongId().equals(url)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            lastDeletedIndex = playStatus.indexOfSong(url);
            playStatus.removeSong(url);

        }
    }

    public static void saveMusicSet(int count, HashSet<String> existPaths) {

        // Deletes the given paths from that playlist's mapping rows.
        DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectMappingTable.class).removeMusicPaths(count, existPaths);
    }

    public static void addLocalMusic(String songUrl) {

        // The id is looked up and the server delete is sent on the calling thread; the local
        // clean-up then runs in the background.
        long musicId = getMusicIdByPath(songUrl);
        sendMusicIdToServer(1, musicId);
        Dispatcher.runOnCommonThread(() -> addSharedMusic(musicId, songUrl));
    }

    private static void addSharedMusic(long musicId, String songUrl) {
        boolean isRoomOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        HashSet<String> existPaths = new HashSet<>();
        existPaths.add(MusicCache.getPathById(musicId));
        List<SongStat> infos = MusicPlaylistManager.getPlaylistInfos();      /*遍历所有歌单去除分享过的音乐*/
        if (infos != null) {
            List<SongStat> list = filterSharedMusic(infos);
            for (SongStat s : list) {
                removeMusicByUrl(s.getCount(), songUrl);
                saveMusicSet(s.getCount(), existPaths);
            }
        }
        if (isRoomOwner) {
            HiddenMusicTable hiddenMusicTable = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
            hiddenMusicTable.removePaths(ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1, existPaths);
        }

    }


    /**
     * If the file exists, returns an item titled with the file name and keyed by the path.
     * Otherwise it removes the path from every weight-1 playlist, asks the server to delete its
     * id, and for owners clears it from the hidden table. The item it returns then has no song id,
     * which loadAndPlayMusic treats as a failure.
     */
    public static common.music.model.MusicItem getMusicInfoForPath(String Url) {

        common.music.model.MusicItem musicInfo = new common.music.model.MusicItem();
        File songFile = new File(Url);
        if (songFile.exists()) {
            musicInfo.setTitle(StorageUtil.getFileName(Url));   /*使用文件名显示在界面上*/
            musicInfo.setSongId(Url);
            return musicInfo;
        } else {
            boolean isRoomOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
            long musicId = getMusicIdByPath(Url);
            HashSet<String> existPaths = new HashSet<>();
            existPaths.add(Url);
            List<SongStat> infos = MusicPlaylistManager.getPlaylistInfos();      /*遍历所有歌单去除分享过的音乐*/
            if (infos != null) {
                List<SongStat> list = filterSharedMusic(infos);
                for (SongStat s : list) {
                    removeMusicByUrl(s.getCount(), Url);
                    saveMusicSet(s.getCount(), existPaths);
                }
            }
            sendMusicIdToServer(1, musicId);
            if (isRoomOwner) {
                HiddenMusicTable hiddenMusicTable = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
                hiddenMusicTable.removePaths(ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1, existPaths);
            }
        }
        return musicInfo;
    }

    /*将本地音乐推送给服务端*/
    public static void addMusicsToServer(List<String> listPaths, boolean isRoomMember) {
        List<MusicPlayState> musicInfos = new ArrayList<>();
        // The 10000L literal makes the multiplication long. Example: master 523 with nextLocalId 7
        // gives id 5230007, and the next new path gets 5230008.
        final long MUSIC_ID_BASE = MasterManager.getMasterId() * 10000L;
        for (String songUrl : listPaths) {
            if (!MusicCache.containsPath(songUrl)) {
                MusicPlayState playState = new MusicPlayState();
                int localId = nextLocalId++;
                // New ids go only into idToName; cacheMusicList later moves them into the path
                // cache once the server sends them back.
                MusicCache.idToName.put(MUSIC_ID_BASE + localId, songUrl);
                playState.setStartTime(MUSIC_ID_BASE + localId);
                playState.setMusicId(MusicTextHelper.stripTag(StorageUtil.getFileName(songUrl)));
                musicInfos.add(playState);
            } else {
                long musicId = getMusicIdByPath(songUrl);
                // A cached path whose id lookup returns -1 is left out of the request.
                if (musicId != -1) {
                    MusicPlayState playInfo = new MusicPlayState();
                    playInfo.setStartTime(musicId);
                    playInfo.setMusicId(StorageUtil.getFileName(songUrl));
                    musicInfos.add(playInfo);
                }
            }
        }
        ChatRoomApi.addMusic(musicInfos);
    }

    /*将本地音乐删除推送给服务端*/
    public static void sendMusicIdToServer(int type, long musicId) {
        // -1 stands for "no id found" (see getMusicIdByPath callers), so no request is sent then.
        if (musicId != -1)
            ChatRoomApi.delMusic(type, musicId);
    }

    public static void sendMusicIdsToServer(int type, List<Long> musicIds) {
        if (musicIds.size() != 0)
            ChatRoomApi.delMusic(type, musicIds);
    }

    /**
     * Returns the id after the selected one, wrapping around, unless that id equals the first
     * item's id. Example: ids [5, 8, 9] with 8 selected give 9; with 9 selected it wraps to 5,
     * skips it and returns -1. A one-item queue gives -1.
     */
    public static long getNextMusicId(long selectMusicId) {

        synchronized (MusicPlaylistManager.playMusicList) {
            for (int i = 0; i < playMusicList.size(); i++) {
                if (playMusicList != null && playMusicList.get(i).getId() == selectMusicId) {
                    if (playMusicList.get((i + 1) % playMusicList.size()).getId() != playMusicList.get(0).getId()) {//防止获取自己
                        return playMusicList.get((i + 1) % playMusicList.size()).getId();
                    }
                }
            }
            return -1;
        }
    }

    /*切歌是否在1秒内*/
    public static boolean isRecentlySwitched() {
        // lastChangeTime starts at 0, so this is false until setLastChangeTime is called.
        return System.currentTimeMillis() - lastChangeTime < 1000;
    }

    public static long getMusicIdByPath(String path) {
        return MusicCache.getIdByPath(path);
    }

    /**
     * Scans idToPath under its own lock and returns every id whose path is in pathList, in the
     * map's index order.
     */
    public static List<Long> getMusicIds(Collection<String> pathList) {
        if (pathList.isEmpty()) return new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        synchronized (MusicCache.idToPath) {
            for (int i = 0; i < MusicCache.idToPath.size(); i++) {
                if (pathList.contains(MusicCache.idToPath.valueAt(i))) {
                    ids.add(MusicCache.idToPath.keyAt(i));
                }
            }
        }
        return ids;
    }

    /**
     * A lighter reset than resetAll: it clears only the queue, the path cache, the share flag and
     * the saved collect id.
     */
    public static void resetPlayMusic() {
        AppLogger.printCallStatck("leetag");
        synchronized (playMusicList) {
            playMusicList.clear();
        }
        MusicCache.clearPaths();
        shareEnabled = false;
        UserSettings.setChatRoomMusicLastPlayMusicMemberCollectId(-1);

    }

    /**
     * Also resets MusicPlayController and sets its buffer percent to 50.
     */
    public static void resetAll() {
        playStatus.clearAll();
        setPlaylistOpen(false);
        setPendingSwitch(false);
        MusicPlaylistManager.dataLoaded = false;
        setShareEnabled(false);
        setPlayingPaused(false);
        synchronized (playMusicList) {
            playMusicList.clear();
        }
        MusicPlaylistManager.getRecentMusicList().clear();
        setShareOpen(false);
        MusicCache.musicListById.clear();
        setPlayingMusic(null);
        MusicPlaylistManager.lastPlayerId = 0;
        MusicPlaylistManager.pendingSubmitList.clear();
        MusicCache.clearPaths();
        setLoadedMusic(null);
        MusicPlaylistManager.pendingSubmitList.clear();
        MusicPlayController.resetPlayer();
        MusicPlayController.setPlaybackProgress(0, 0);
        MusicPlayController.setBufferPercent(50);
        UserSettings.setChatRoomMusicLastPlayMusicMemberCollectId(-1);

    }

    /**
     * The same expression picks the HiddenMusicTable key inline elsewhere in this class.
     */
    public static int getOppositeRoomType() {
        return ChatRoomManager.getRoomData().getRoomType() == 1 ? 2 : 1;
    }
}
