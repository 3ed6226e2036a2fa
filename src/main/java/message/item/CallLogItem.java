/*
 * Presents a call-log entry in the message list, with a fixed title, a summary built from the
 * count passed to the constructor, and a sort time taken from the attached call record, or 0 when
 * none is set.
 */
package message.item;

import call.session.CallLog;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import java.util.Locale;

/**
 * Description :通话记录条目
 */
public class CallLogItem extends MessageListItem {
    private CallLog callInfo;

    public CallLogItem(int count) {
        super(count);
    }

    public void setCallInfo(CallLog callInfo) {
        this.callInfo = callInfo;
    }

    public CallLog getCallInfo() {
        return callInfo;
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getContext().getString(R.string.call_log);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = "";
        if (getCount() > 0) {
            String summaryFormat = AppUtils.getContext().getString(R.string.message_list_call_missed_count);
            // With a count of 3, the resource format receives 3 under the default locale; a count
            // of zero or less leaves the summary empty.
            summary = String.format(Locale.getDefault(), summaryFormat, getCount());
        }
        return summary;
    }

    @Override
    public long getSortTime() {
        return callInfo == null ? 0 : callInfo.getTimestamp();
    }

    @Override
    public int getType() {
        return 10032;
    }
}
