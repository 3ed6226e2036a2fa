/*
 * Turns a WithuCard's figures and a DefeatInfo count into text lines: line fills a string resource
 * with the value and colours that value.
 */
package profile.label2;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.velmeria.withu.model.WithuCard;

import com.torvedor.music.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import profile.data.DefeatInfo;

/**
 * Builds the lines of the accompany details list, each with its value in the highlight colour.
 */
public class ProfileDefeatBuilder {

    /** One line per figure of the card; the last line is the last time the two were together. */
    public static List<SpannableStringBuilder> buildDefeatList(Context context, WithuCard card) {
        List<SpannableStringBuilder> list = new ArrayList<>();
        // A time of 0 or less counts as unknown, so the meet and last dates are left out rather
        // than shown as the epoch date.
        if (card.getMeetDT() > 0) {
            list.add(line(context, R.string.profile_accompany_meet_date, formatDate(card.getMeetDT())));
        }
        // Durations arrive in seconds and show as whole minutes by integer division, so 150
        // seconds reads 2 and 59 reads 0.
        list.add(line(context, R.string.profile_accompany_together_minutes, String.valueOf(card.getAccompanyDur() / 60)));
        list.add(line(context, R.string.profile_accompany_call_minutes, String.valueOf(card.getCallDur() / 60)));
        list.add(line(context, R.string.profile_accompany_room_times, String.valueOf(card.getRoomTimes())));
        list.add(line(context, R.string.profile_accompany_message_times, String.valueOf(card.getSmsTimes())));
        if (card.getLastInteractDT() > 0) {
            list.add(line(context, R.string.profile_accompany_last_date, formatDate(card.getLastInteractDT())));
        }
        return list;
    }

    public static SpannableStringBuilder buildDefeatItem(Context context, DefeatInfo info) {
        return line(context, R.string.profile_accompany_defeat_count, String.valueOf(info.getCount()));
    }

    private static SpannableStringBuilder line(Context context, int format, String value) {
        String text = context.getString(format, value);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the first occurrence of value is coloured, and if the text lacks it the line stays
        // plain. With "Together %s min" and value "5", start is 9 and the span covers 9 to 10.
        int start = text.indexOf(value);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.profile_accompany_details_yellow)),
                    start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static String formatDate(int seconds) {
        // Multiplying by 1000L makes the product a long, so large second counts don't overflow
        // int. The date uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
