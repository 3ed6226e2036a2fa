/*
 * Horizontal strip of emoji type items from EmojiTypeManager.getAllTypes, with a single selection.
 * A click clears the previous selection, marks the clicked item and passes its package to the
 * listener. The item whose package id is 0 is the default, fired by
 * setOnEmojiTypeItemClickListener or selectDefault.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torvedor.music.R;

import common.widget.emoji.download.EmojiTypeManager;
import common.widget.emoji.type.EmojiPackage;
import common.widget.emoji.type.EmojiTypeItemView;

import java.util.ArrayList;
import java.util.List;

public class EmojiTypeLayout extends HorizontalScrollView implements View.OnClickListener {
    private LinearLayout container;
    private View selectedView;
    private OnEmojiTypeSelectedListener listener;
    private List<EmojiTypeItemView> typeItems;

    public EmojiTypeLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public EmojiTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        typeItems = new ArrayList<>();
        View v = LayoutInflater.from(context).inflate(R.layout.view_emoji_type, this);
        container = v.findViewById(R.id.root);
        reloadTypes();
    }

    /**
     * Built once when the view is created. The id 0 check picks the default entry that
     * buildSpecialTypes always adds; a later item with id 0 would replace it.
     */
    private void reloadTypes() {
        typeItems.clear();
        List<EmojiTypeItemView> allTypes = EmojiTypeManager.getInstance().getAllTypes(getContext());
        typeItems.addAll(allTypes);
        container.removeAllViews();
        for (EmojiTypeItemView t : typeItems) {
            t.setOnClickListener(this);
            if (t.getEmojiTypeBean().getId() == 0) {
                selectedView = t;
            }
            container.addView(t);
        }
    }

    /**
     * performClick delivers the default selection to the new listener at once. It depends on
     * reloadTypes having found an id 0 item.
     */
    public void setOnEmojiTypeItemClickListener(OnEmojiTypeSelectedListener listener) {
        this.listener = listener;
        selectedView.performClick();
    }

    @Override
    public void onClick(View v) {
        // Only EmojiTypeItemView instances are given this listener in reloadTypes, so the cast
        // matches.
        EmojiTypeItemView itemView = (EmojiTypeItemView) v;
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        itemView.setSelected(true);
        selectedView = itemView;
        if (listener != null) {
            listener.onEmojiTypeSelected(itemView.getEmojiTypeBean());
        }
    }

    public void selectDefault() {
        selectedView.performClick();
    }


    public interface OnEmojiTypeSelectedListener {
        void onEmojiTypeSelected(EmojiPackage emojiPackage);
    }
}
