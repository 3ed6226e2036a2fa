/*
 * Binds rows of a call-log detail list and groups them by day. Each row formats its date and the
 * date of the row above; a new day shows a date header with its own margins, while a same-day row
 * hides the header and uses different spacing. Durations are rendered as hours, minutes and
 * seconds, and a bottom title appears only on row 0.
 */
package call.log;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import call.session.CallLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通话记录详情-列表适配器
 */
public class CallLogDetailAdapter extends BaseListAdapter{

    /**
     * The day pattern includes the full weekday name in the Chinese locale; rows compare these
     * formatted strings, so two calls on the same calendar day give equal text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd   EEEE", Locale.CHINA);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * Spacing values in dp, converted to pixels once in the constructor and kept in the int fields
     * below.
     */
    private final float firstDateTopDp = 13.3f;
    private final float firstDateBottomDp = 13.3f;
    private final float dateTopDp = 23.3f;
    private final float dateBottomDp = 17.3f;
    private final float itemTopDp = 13.3f;
    private final float itemBottomDp = 22.7f;
    private final float leftDp = 10f;
    private final float rightDp = 10f;

    private final int firstDateTop;
    private final int firstDateBottom;
    private final int dateTop;
    private final int dateBottom;
    private final int itemTop;
    private final int itemBottom;
    private final int left;
    private final int right;

    @Override
    public View getView(Object object, int index, View convertView, ViewGroup parent) {
        return bindView((CallLog) object, index, convertView, parent);
    }

    public CallLogDetailAdapter(Context context, List<? extends CallLog> callLogs) {
        super(context, callLogs);
        // Converted here once so bindView does no unit conversion per row.
        firstDateTop = ViewHelper.dp2px(context, firstDateTopDp);
        firstDateBottom = ViewHelper.dp2px(context, firstDateBottomDp);
        dateTop = ViewHelper.dp2px(context, dateTopDp);
        dateBottom = ViewHelper.dp2px(context, dateBottomDp);
        itemTop = ViewHelper.dp2px(context, itemTopDp);
        itemBottom = ViewHelper.dp2px(context, itemBottomDp);
        left = ViewHelper.dp2px(context, leftDp);
        right = ViewHelper.dp2px(context, rightDp);
    }

    public View bindView(final CallLog callLog, int index, View convertView, ViewGroup parent) {
        DetailViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DetailViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_calllog_detail, null);
            // 记录详情列表项
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_call_date);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_call_type);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_call_time);
            viewHolder.talkTimeText = (TextView) convertView.findViewById(R.id.tv_talk_time);
            viewHolder.bottomTitle = (TextView) convertView.findViewById(R.id.bottom_title);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.calllog_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }

        // 上一条通话记录时间
        CallLog lastCall;
        // Row 0 has no row above, so it compares against a freshly built CallLog; its header shows
        // unless that object's call time formats to the same day.
        if (index - 1 >= 0) {
            lastCall = (CallLog) getItem(index - 1);
        } else {
            lastCall = new CallLog();
        }
        // Call times are seconds; casting to long before multiplying by 1000 avoids int overflow.
        Date lastDate = new Date((long)lastCall.getCallTime() * 1000);

        // 是否为上一条通话记录的同一天
        String lastDateStr = dateFormat.format(lastDate);
        String currDateStr = dateFormat.format(new Date((long)callLog.getCallTime()*1000));
        String timeStr = timeFormat.format(new Date((long)callLog.getCallTime()*1000));

        // 通话时长
        int callDt = callLog.getEndReason();
        // getEndReason is read as a duration in seconds; hours and minutes appear only when
        // nonzero and seconds always, e.g. 3725 gives 1小时2分5秒, 45 gives 45秒, and 3600 gives 1小时0秒.
        String h = callDt / 3600 == 0 ? "" : ((callDt / 3600) + "小时");
        String m = callDt % 3600 / 60 == 0 ? "" : (callDt % 3600 / 60 + "分");
        String s = callDt % 3600 % 60 + "秒";

        viewHolder.dateText.setText(currDateStr);
        viewHolder.timeText.setText(timeStr);
        viewHolder.talkTimeText.setText(h + m + s);

        // 通话类型显示(呼入、呼出、未接)
        switch (callLog.getCallType()) {
            // Types 1 to 3 pick the icon; other types leave the background as it was.
            case 1:
                // 呼入
                viewHolder.typeText.setBackgroundResource(R.drawable.call_log_comming_icon);
                break;
            case 2:
                viewHolder.typeText.setBackgroundResource(R.drawable.call_log_outgoing_icon);
                break;
            case 3:
                viewHolder.typeText.setBackgroundResource(R.drawable.call_log_miss_icon);
                break;
        }
        // 底部标题只显示一次
        if (index == 0) {
            viewHolder.bottomTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomTitle.setVisibility(View.GONE);
        }
        // 布局
        if (!lastDateStr.equals(currDateStr)) {
            // A new day shows the header, and the item below it gets itemTop as its top margin.
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText(currDateStr);
            // Only the header of row 0 gets the first-date margins. Later headers use dateTop
            // and dateBottom.
            if (index == 0) {
                setMargins(viewHolder.dateText, left, firstDateTop, right, firstDateBottom);
            } else {
                setMargins(viewHolder.dateText, left, dateTop, right, dateBottom);
            }
            setMargins(viewHolder.itemLayout, left, itemTop, right, itemBottom);
        } else {
            // Same-day rows hide the header and use itemBottom for both the item's top and bottom
            // margin, i.e. 22.7 dp above and below.
            viewHolder.dateText.setVisibility(View.GONE);
            setMargins(viewHolder.itemLayout, left, itemBottom, right, itemBottom);
        }
        return convertView;
    }

    /**
     * Only margin-capable layout params are changed; any other params type leaves the view
     * untouched. Setting the params again makes the view apply the new margins.
     */
    private static void setMargins(View view, int l, int t, int r, int b) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(l, t, r, b);
            view.setLayoutParams(params);
        }
    }

    /**
     * 记录详情列表项对应的组件
     */
    private class DetailViewHolder {
        TextView dateText;
        TextView typeText;
        TextView timeText;
        TextView talkTimeText;
        TextView bottomTitle;
        RelativeLayout itemLayout;
    }
}
