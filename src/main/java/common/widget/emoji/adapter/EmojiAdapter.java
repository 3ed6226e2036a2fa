/*
 * Adapts a list of EmojiItems for a list or grid view. Each cell inflates item_emoji once and
 * keeps its image view in a holder tag. On every bind, the image and item go to EmojiImageLoader,
 * which shows the local file or, if the file is missing, the server image.
 */
package common.widget.emoji.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.widget.emoji.loader.EmojiImageLoader;
import common.widget.emoji.type.EmojiItem;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {
    /**
     * Held as given, not copied, so changes to the list show after notifyDataSetChanged.
     */
    private List<EmojiItem> beans;

    public EmojiAdapter(List<EmojiItem> beans) {
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so ids cannot tell items apart.
        return 0;
    }

    public EmojiItem getBean(int position) {
        return beans.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecyclingHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false);
            holder = new RecyclingHolder();
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (RecyclingHolder) convertView.getTag();
        }
        EmojiItem emojiItem = getBean(position);
        bindImage(emojiItem, holder);
        return convertView;
    }

    private void bindImage(EmojiItem emojiItem, RecyclingHolder holder) {
        EmojiImageLoader.displayEmoji(holder.image, emojiItem);
    }

    private static class RecyclingHolder {
        RecyclingImageView image;
    }
}
