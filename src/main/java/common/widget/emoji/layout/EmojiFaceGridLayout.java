/*
 * One grid page of built-in faces. setData binds a list of drawable ids through
 * ResourceEmojiAdapter. A click turns the cell into a face string from FaceList, rendered big by
 * ParseIOSEmoji, and passes it to the input listener. The page index maps each cell back to its
 * place in FaceList's name array.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.widget.emoji.adapter.ResourceEmojiAdapter;

import java.util.ArrayList;

/**
 * 表情项页面
 */
public class EmojiFaceGridLayout extends EmojiBaseLayout implements AdapterView.OnItemClickListener {
    private ArrayList<Integer> faceIds;
    private GridView gridView;
    private int pageIndex;


    public EmojiFaceGridLayout(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_emoji_default_item, this);
        findViews(rootView);
    }

    /**
     * Must run before any click, because onItemClick uses pageIndex to work out the face.
     */
    public void setData(int pageIndex, ArrayList<Integer> faceIds) {
        this.pageIndex = pageIndex;
        this.faceIds = faceIds;
        ResourceEmojiAdapter emojiAdapter = new ResourceEmojiAdapter(this.faceIds);
        gridView.setAdapter(emojiAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void findViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.messageInput != null) {
            // Position 20 is the appended delete cell on a full 20-face page, and it calls
            // onClose.
            if (position == 20) {
                this.messageInput.onClose();
            } else {
                // Faces are numbered 20 per page, so page 2, position 5 maps to name 45. An index
                // past the end of the name array calls onClose instead.
                int index = this.pageIndex * 20 + position;
                if (index >= FaceList.getFacenameStr().length) {
                    this.messageInput.onClose();
                } else {
                    ParseIOSEmoji.EmojiType emojiType = ParseIOSEmoji.EmojiType.BIG;
                    SpannableStringBuilder stringBuilder = ParseIOSEmoji.getContainFaceString(
                            getContext(),
                            FaceList.getFacenameStr()[index],
                            emojiType);
                    this.messageInput.onSpanInserted(0, stringBuilder);
                }
            }
        }
    }
}
