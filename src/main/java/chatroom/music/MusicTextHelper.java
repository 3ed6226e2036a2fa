/*
 * Static text helpers for music items: one fills in missing sort keys from each title's pinyin
 * while holding the list's lock, and the other removes a fixed tag marker from a title.
 */
package chatroom.music;

import android.text.TextUtils;

import cn.velmeria.lmkit.text.HanziToPinyinEx;

import common.music.model.MusicItem;

import java.util.List;

public class MusicTextHelper
{
    public static void fillPinyin(List<MusicItem> musicItems)
    {
        synchronized (musicItems)
        {
            HanziToPinyinEx pinyin = HanziToPinyinEx.getInstance();
            for (MusicItem item : musicItems)
            {
                // Only items whose sort key is empty get one, so keys already set are kept as they
                // are.
                if (TextUtils.isEmpty(item.getSortKey()))
                    item.setSortKey(pinyin.getPinyinEx(item.getTitle()));
            }
        }
    }

    public static String stripTag(String title)
    {
        if (TextUtils.isEmpty(title)) return title;
        if (title.contains("[mqms2]"))
            return title.replace("[mqms2]", "");
        return title;
    }
}
