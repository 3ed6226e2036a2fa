package api.cpp.response;

import chatroom.music.control.MusicEventHandler;
import chatroom.music.control.MusicRoomSender;
import chatroom.music.model.MusicBrief;
import chatroom.music.model.MusicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static handlers for the music-room replies (the music requests of api.cpp.request.ChatRoomApi,
 * answered to the requester as "onSelf" + the action). Each one reads its fields with optX, so a
 * missing key becomes 0 or "" and a missing "_list" an empty list, and hands them to the music
 * event handler. List entries use the keys that addMusic sends (music_id, music_name) beside
 * music_artist; single songs the keys of startLocalMusic (_musicID, _musicName, _musicArtist).
 */
public class MusicResponse {

    private static MusicRoomSender sMusicRoomSender = new MusicEventHandler();

    public static void onSelfOpenMusicMode(int result, String json) {
        try {
            sMusicRoomSender.requestMusicChange(result, new JSONObject(json).optInt("_modeType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSelfCloseMusicMode(int result, String json) {
        sMusicRoomSender.requestMusicRoomInfo(result);
    }

    public static void onSelfGetMusicList(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray list = listOf(object);
            List<MusicItem> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                MusicItem item = new MusicItem();
                item.setId(entry.optLong("music_id"));
                item.setTitle(entry.optString("music_name"));
                item.setArtist(entry.optString("music_artist"));
                items.add(item);
            }
            sMusicRoomSender.sendMusicListPage(result, object.optInt("_volume"), object.optInt("_isSwitchOn"),
                    object.optInt("_normalNum"), object.optInt("_vipNum"), object.optInt("_roomID"), items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The added song is the first of the reply's "_list", as addMusic sends it.
     */
    public static void onSelfAddMusic(int result, String json) {
        try {
            JSONObject first = listOf(new JSONObject(json)).optJSONObject(0);
            sMusicRoomSender.sendMusicPauseState(result, first != null ? first.optInt("music_id") : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSelfDelMusic(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sMusicRoomSender.sendMusicOrderUpdate(result, object.optInt("_opType"), object.optInt("_roomID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rooms sharing music: "_list" of {_roomID, _musicID, _musicName, _musicArtist}.
     */
    public static void onSelfGetMusicShareList(int result, String json) {
        try {
            JSONArray list = listOf(new JSONObject(json));
            List<MusicBrief> briefs = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                MusicBrief brief = new MusicBrief();
                brief.setRoomId(entry.optInt("_roomID"));
                brief.setMusicId(entry.optString("_musicID"));
                brief.setMusicName(entry.optString("_musicName"));
                brief.setMusicArtist(entry.optString("_musicArtist"));
                briefs.add(brief);
            }
            sMusicRoomSender.sendMusicRemoveList(result, briefs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSelfStartLocalMusic(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sMusicRoomSender.sendMusicUrlWithSize(result, object.optString("_musicID"), object.optInt("_duration"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONArray listOf(JSONObject object) {
        JSONArray list = object.optJSONArray("_list");
        return list != null ? list : new JSONArray();
    }
}
