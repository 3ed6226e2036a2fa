/*
 * Adapts a list of drawable resource ids for a list or grid view. Each inflated item_emoji_dafault
 * cell is reused through a holder tag, and its image is set from the id at that position.
 */
package common.widget.emoji.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvedor.music.R;

import java.util.ArrayList;

public class ResourceEmojiAdapter extends BaseAdapter {
    private ArrayList<Integer> items;


    public ResourceEmojiAdapter(ArrayList<Integer> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getResId(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so ids cannot tell items apart.
        return 0;
    }

    public Integer getResId(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageHolder holder;
        if (view == null) {
            holder = new ImageHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_dafault, parent, false);
            holder.image = (ImageView) view.findViewById(R.id.emoji);
            view.setTag(holder);
        } else {
            holder = (ImageHolder) view.getTag();
        }
        // Unboxing here throws NullPointerException for a null entry in the list.
        int resId = getResId(position);
        holder.image.setImageResource(resId);
        return view;
    }

    private static class ImageHolder {
        ImageView image;
    }
}
