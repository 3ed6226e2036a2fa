/*
 * Shows one dynamic message line in the room. showDynamicMessage hides the view for a null message
 * and shows plain text when the body is missing or not highlighted. For a highlighted body it
 * styles the line by the sender's wealth level band. Levels 11–19, 20–28 and 29–38 each get their
 * own background, title colour and highlight colour, and other levels fall back to the plain look.
 * The highlight flag is cleared after display, so showing the same message again renders it plain.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import chatroom.core.model.DynamicMessage;
import chatroom.core.model.DynamicMessageBody;
import common.config.model.ConfigRow;
import common.config.WealthLevelTable;

public class DynamicMessageView extends RelativeLayout {

    private ImageView messageIcon;

    private TextView titleText;
    private TextView contentText;

    /**
     * Holds a copy of the content only as input for styledContent; both are rebuilt for each
     * styled message.
     */
    private StringBuffer messageBuffer; //消息内容。
    private SpannableStringBuilder styledContent;

    public DynamicMessageView(Context context) {
        this(context, null);
    }

    public DynamicMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_message, this);

        messageIcon = (ImageView) findViewById(R.id.msg_icon);
        titleText = (TextView) findViewById(R.id.wealth_title);
        contentText = (TextView) findViewById(R.id.msg_content);

    }

    public void showDynamicMessage(DynamicMessage gradeMessage) {
        if (gradeMessage == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        DynamicMessageBody body = gradeMessage.getBody();
        CharSequence datemessage = gradeMessage.getContent();
        AppLogger.i("startDynamicMessage  : " + gradeMessage.toString());
        // Logs whether the body exists and whether it is highlighted.
        AppLogger.i("startDynamicMessage ==== : " + (body != null) + "-----" + (body != null && body.isHighlighted()));
        if (body != null && body.isHighlighted()) {

            setVisibility(View.VISIBLE);
            String levelTitle;
            WealthLevelTable config = ConfigTableManager.getConfigTable(WealthLevelTable.class);
            // findLevel receives the raw wealth value, while getChineseTitle receives it cast to
            // int.
            ConfigRow levelConfig = config.findLevel(body.getWealth());
            levelTitle = config.getChineseTitle((int) body.getWealth());

            // The level band picks the look: for example, level 15 gets the gold background and a
            // #fff2ad title, level 25 the diamond background and level 30 the black-gold
            // background.
            if (levelConfig.getLevel() >= 11 && levelConfig.getLevel() <= 19) {//黄金等级
                messageIcon.setVisibility(GONE);

                messageBuffer = new StringBuffer(datemessage);
                styledContent = new SpannableStringBuilder(messageBuffer);
                // getColorStringEx is called first with the whole content and white, then with the
                // message's highlight text and the band's accent colour; the two bands below
                // repeat this with their own colours.
                styledContent = ParseIOSEmoji.getColorStringEx(styledContent, styledContent.toString(), Color.parseColor("#FFFFFF"));
                styledContent = ParseIOSEmoji.getColorStringEx(styledContent, gradeMessage.getHighlightText(), Color.parseColor("#ffd832"));

                titleText.setText(levelTitle);
                titleText.setTextColor(Color.parseColor("#fff2ad"));
                setBackgroundResource(R.drawable.icon_chat_room_wealth_gold);

            } else if (levelConfig.getLevel() >= 20 && levelConfig.getLevel() <= 28) {//钻石等级
                messageIcon.setVisibility(GONE);

                messageBuffer = new StringBuffer(datemessage);
                styledContent = new SpannableStringBuilder(messageBuffer);
                styledContent = ParseIOSEmoji.getColorStringEx(styledContent, styledContent.toString(), Color.parseColor("#FFFFFF"));
                styledContent = ParseIOSEmoji.getColorStringEx(styledContent, gradeMessage.getHighlightText(), Color.parseColor("#ffcb93"));

                titleText.setText(levelTitle);
                titleText.setTextColor(Color.parseColor("#fedcff"));
                setBackgroundResource(R.drawable.icon_chat_room_wealth_drill);
            } else if (levelConfig.getLevel() >= 29 && levelConfig.getLevel() <= 38) {//黑金等级
                messageIcon.setVisibility(GONE);

                messageBuffer = new StringBuffer(datemessage);
                styledContent = new SpannableStringBuilder(messageBuffer);
                styledContent = ParseIOSEmoji.getColorStringEx(styledContent, styledContent.toString(), Color.parseColor("#FFFFFF"));
                styledContent = ParseIOSEmoji.getColorStringEx(styledContent, gradeMessage.getHighlightText(), Color.parseColor("#ffb400"));

                titleText.setText(levelTitle);
                titleText.setTextColor(Color.parseColor("#ffffff"));
                setBackgroundResource(R.drawable.icon_chat_room_wealth_black_card);
            } else {
                // Levels outside 11–38 use the plain look, with no background, the icon shown, an
                // empty title and unstyled content; the return skips the centring and styled text
                // below.
                setBackground(null);
                messageIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                titleText.setText("");
                contentText.setText(datemessage);
                // The flag is cleared here and after the styled path, so the next display of the
                // same message takes the plain branch.
                body.setHighlighted(false);
                return;
            }
            // Only the three styled bands set centre gravity; the plain paths leave gravity as it
            // is.
            setGravity(Gravity.CENTER);

            contentText.setText(styledContent);
            body.setHighlighted(false);


        } else {
            // Without a highlight, empty or null content hides the view, and INVISIBLE keeps its
            // layout space.
            if (TextUtils.isEmpty(datemessage)) {
                setVisibility(INVISIBLE);
            } else {
                setBackground(null);
                messageIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                titleText.setText("");
                contentText.setText(datemessage);
            }
        }
    }

}
