/*
 * Builds a dialog with two PickerViews for choosing a start hour and an end hour, preset from the
 * stored do-not-disturb times in UserSettings. The Builder fills both pickers with 24 hourly
 * labels and selects the stored hours. It keeps each picker's latest settled choice in
 * selectedStart and selectedEnd. Pressing the confirm view hands both strings to the
 * OnTimeSelectListener, so setTimeListener must be called before that press for anything to be
 * reported.
 */
package setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.widget.BaseDialog;
import setting.config.SettingFlags;

import java.util.ArrayList;
import java.util.List;

public class TimeRangeDialog extends BaseDialog {

    public TimeRangeDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(String startTime, String endTime);
    }

    public static class Builder {
        private Context context;
        private List<String> startItems;
        private List<String> endItems;
        private PickerView startPicker;
        private PickerView endPicker;
        private TextView confirmButton;
        /**
         * Starting from the stored values means that confirming without moving a picker passes
         * those values back unchanged.
         */
        private String selectedStart = UserSettings.getDoNotDisturbStartTime();
        private String selectedEnd = UserSettings.getDoNotDisturbEndTime();
        private TimeRangeDialog.OnTimeSelectListener timeListener;

        public void setTimeListener(TimeRangeDialog.OnTimeSelectListener listener) {
            this.timeListener = listener;
        }

        public Builder(Context context) {
            this.context = context;
            this.startItems = new ArrayList();
            this.endItems = new ArrayList();

            // One entry per hour, "00:00" to "23:00"
            for(int i = 0; i < 24; ++i) {
                // Hours below 10 get a leading zero, so 7 gives "07:00" and 15 gives "15:00".
                if (i < 10) {
                    this.startItems.add("0" + i + ":00");
                } else {
                    this.startItems.add(i + ":00");
                }
            }

            this.endItems.clear();
            // The end picker gets its own list with the same labels, so dragging one picker does
            // not rotate the other.
            this.endItems.addAll(this.startItems);
        }

        public TimeRangeDialog create() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TimeRangeDialog dialog = new TimeRangeDialog(this.context, R.style.DialogVideoChoose);
            View parent = inflater.inflate(R.layout.dialog_setting_aaronli_time, (ViewGroup)null);
            dialog.addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.startPicker = (PickerView)parent.findViewById(R.id.dialog_aaronLi_start_time);
            this.endPicker = (PickerView)parent.findViewById(R.id.dialog_aaronLi_end_time);
            this.startPicker.setData(this.startItems);
            this.endPicker.setData(this.endItems);
            // setData selected the middle entry; these calls replace it with the parsed hour, used
            // directly as an index, which matches the hour while the list still starts at "00:00".
            int start = SettingFlags.parseHour(UserSettings.getDoNotDisturbStartTime());
            int end = SettingFlags.parseHour(UserSettings.getDoNotDisturbEndTime());
            this.startPicker.setSelected(start);
            this.endPicker.setSelected(end);
            this.startPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Only a settled scroll reaches here, so selectedStart holds the last centred
                    // label.
                    Builder.this.selectedStart = text;
                }
            });
            this.endPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    Builder.this.selectedEnd = text;
                }
            });
            this.confirmButton = (TextView)parent.findViewById(R.id.dialog_aaronLi_btn);
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the current pair without closing the dialog.
                    if (Builder.this.timeListener != null) {
                        Builder.this.timeListener.onTimeSelected(Builder.this.selectedStart, Builder.this.selectedEnd);
                    }

                }
            });

            dialog.setContentView(parent);
            return dialog;
        }
    }
}
