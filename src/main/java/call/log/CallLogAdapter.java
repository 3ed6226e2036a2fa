/*
 * Binds the call-log list rows and handles taps on them. Each row shows the peer's avatar, call
 * time, display name and a call-type icon, with an unread dot for missed calls newer than the last
 * read time. A tap opens the detail screen for the row's call ID, and a long press offers a single
 * delete option. The adapter is its own item click and long-click listener, so it must be
 * registered on the list for those actions to run.
 */
package call.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import call.CallLogDetailUI;
import call.core.CallLogHelper;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.settings.UserSettings;
import common.time.TimeFormat;
import common.ui.BaseListAdapter;
import friend.util.FriendManager;

import call.session.CallLog;

import java.util.List;

/**
 * 通话记录-列表适配器
 */
public class CallLogAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Built once in the constructor and shared by every row's avatar load.
     */
    private ImageOptions avatarOptions;

    @Override
    public View getView(Object object, int index, View convertView, ViewGroup parent) {
        return bindView((CallLog) object, index, convertView, parent);
    }

    /**
     * 通话列表适配器，设置圆形头像及加载中、加载失败时的默认头像
     */
    public CallLogAdapter(Context context, List<? extends CallLog> callLogs) {
        super(context, callLogs);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    public View bindView(final CallLog callLog, int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows reuse
        // it, so each field is set again on every bind. Below, call time in seconds is multiplied
        // by 1000L as a long, so large second counts do not overflow int arithmetic.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_calllog, null);
            // 通话记录列表项
            viewHolder.avatar = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.text_nickname);
            viewHolder.callTypeText = (TextView) convertView.findViewById(R.id.text_call_type);
            viewHolder.callTimeText = (TextView) convertView.findViewById(R.id.tv_call_time);
            viewHolder.unreadTip = (ImageView) convertView.findViewById(R.id.unread_call_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 加载用户头像
        OrnamentAvatarLoader.loadAvatarWithOptions(callLog.getCallId(), viewHolder.avatar, avatarOptions);

        // 设置通话时间
        viewHolder.callTimeText.setText(TimeFormat.getFull().format(callLog.getCallTime() * 1000L));

        // 显示名称，为空时改用号码
        String callName = FriendManager.getDisplayName(callLog.getCallId());
        // An empty display name falls back to the stored phone number.
        if (TextUtils.isEmpty(callName)) {
            callName = callLog.getPhoneNumber();
        }

        ViewHelper.setEllipsize(viewHolder.nicknameText,
                ParseIOSEmoji.getContainFaceString(getContext(), callName, ParseIOSEmoji.EmojiType.SMALL),
                200);

        // 是否未读显示红点
        viewHolder.unreadTip.setVisibility(View.INVISIBLE);

        // 通话类型显示样式（呼入、呼出、未接）
        switch (callLog.getCallType()) {
            // Types 1 and 2 only set the icon.
            case 1:
                // 呼入
                viewHolder.callTypeText.setBackgroundResource(R.drawable.call_log_comming_icon);
                break;
            case 2:
                viewHolder.callTypeText.setBackgroundResource(R.drawable.call_log_outgoing_icon);
                break;
            case 3:
                // Only type 3 can show the unread dot, and only when its timestamp is newer than
                // the stored read time; the dot is reset to invisible above so a recycled row does
                // not keep it.
                if (callLog.getTimestamp() > UserSettings.getCallLogReadDt()) {
                    viewHolder.unreadTip.setVisibility(View.VISIBLE);
                }
                viewHolder.callTypeText.setBackgroundResource(R.drawable.call_log_miss_icon);
                break;
        }
        return convertView;
    }

    /**
     * 长按删除通话记录操作
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog has one item, delete, which removes logs by this row's call ID.
        final CallLog callLog = (CallLog) getItem(position);
        String[] choices = {getContext().getString(R.string.common_delete)};
        AlertDialog dialog = new AlertDialogEx.Builder(getContext())
                                .setTitle(R.string.common_prompt)
                                .setItems(choices, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CallLogHelper.deleteCallLog(callLog.getCallId());
                                    }
                                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }

    /**
     * 点击查看详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallLog callLog = (CallLog) getItem(position);
        // The detail screen is opened with the call ID, not the row's position.
        CallLogDetailUI.start(getContext(), callLog.getCallId());
    }

    // UI组件
    private class ViewHolder {
        RecyclingImageView avatar;
        TextView nicknameText;
        TextView callTypeText;
        TextView callTimeText;
        ImageView unreadTip;
    }
}
