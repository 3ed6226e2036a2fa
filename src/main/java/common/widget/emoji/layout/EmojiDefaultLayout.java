/*
 * Builds the built-in emoji panel: a pager of three grid pages cut from FaceList's thumbnail ids,
 * with indicator dots that follow the selected page. Each page holds up to 20 faces followed by
 * the delete icon. Every grid page gets the input listener passed to the constructor.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.model.FaceList;

import com.torvedor.music.R;

import common.widget.emoji.adapter.EmojiNormalAdapter;
import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 默认表情
 */
public class EmojiDefaultLayout extends EmojiBaseLayout {

    private ViewGroup pointLayout;
    private Context context;
    private List<EmojiBaseLayout> pages;

    public EmojiDefaultLayout(Context context, InputBoxListener messageInput) {
        super(context);
        this.pages = new ArrayList<>();
        this.messageInput = messageInput;
        initView(context, null);

    }


    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_emoji_normal, this);
        setOrientation(LinearLayout.VERTICAL);
        initPager(root);
    }

    private void initPager(View root) {
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        pointLayout = (ViewGroup) root.findViewById(R.id.emoji_point_layout);

        ArrayList<Integer> faceIds = new java.util.ArrayList<>(Arrays.asList(FaceList.getBThumbIds()));
        int length = faceIds.size();
        // Offsets advance by 20 and end is clamped to the list length. With 50 ids the pages take
        // 0–20, 20–40 and 40–50. With fewer than 41 ids, later pages start at the length and get
        // only the delete icon. Ids past the sixtieth are not shown.
        for (int i = 0, offset = 0; i < 3; i++) {
            int end = offset + 20;
            if(end > length){
                end = length;
            }
            ArrayList<Integer> pageData = new java.util.ArrayList<>(faceIds.subList(offset, end));
            // The delete icon is appended last, at grid position 20 on a full page, which
            // EmojiFaceGridLayout handles separately.
            pageData.add(R.drawable.message_emoji_delete);
            EmojiFaceGridLayout itemRoot = new EmojiFaceGridLayout(context);
            itemRoot.setIMessageInput( messageInput);
            // The page index lets the grid map a cell back to its place in FaceList's name array.
            itemRoot.setData(i, pageData);
            pages.add(itemRoot);
            offset = end;
        }
        EmojiNormalAdapter adapter = new EmojiNormalAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updatePoint(pointLayout, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
        // The dot count is fixed at 3 to match the three pages the loop builds.
        showPoints(pointLayout, 3);
    }
}
