/*
 * Renders each grab record as one padded TextView row. The row holds the user's name, or the user
 * id when the name is null, followed by each grabbed gift's type name from GiftCache and its count
 * formatted with a string resource.
 */
package gift.spreadgift.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import gift.manager.GiftCache;
import gift.spreadgift.model.SpreadGiftInfo;
import gift.spreadgift.model.SpreadGiftReceiver;
import gift.spreadgift.model.SpreadGiftRecord;

/**
 * 红包领取记录列表: one row per user with the gifts that user grabbed.
 */
public class SpreadGiftResultAdapter extends BaseListAdapter<SpreadGiftRecord> {
    private SpreadGiftInfo giftInfo;

    public SpreadGiftResultAdapter(Context context) {
        super(context);
    }

    public void setGiftInfo(SpreadGiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    @Override
    public View getView(SpreadGiftRecord record, int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; otherwise a new one is created.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        int padding = ViewHelper.dp2px(getContext(), 10.0F);
        textView.setPadding(padding, padding, padding, padding);
        StringBuilder builder = new StringBuilder(record.getUserName() != null ? record.getUserName() : String.valueOf(record.getUserId()));
        for (SpreadGiftReceiver receiver : record.getReceivers()) {
            // Each receiver adds two spaces, the gift type name and the formatted count, so a user
            // who grabbed two kinds of gift gets two such segments on one line.
            builder.append("  ").append(GiftCache.getGiftTypeName(receiver.getGiftId()))
                    .append(String.format(getContext().getString(R.string.chat_room_room_grab_flower_number), receiver.getCount()));
        }
        textView.setText(builder);
        return textView;
    }
}
