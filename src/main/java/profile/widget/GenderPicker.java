/*
 * Bottom popup with a two-entry picker for choosing gender, which reports the choice to a listener
 * after a confirmation dialog. The constructor inflates the view and then fills the picker with
 * the current gender first, so show, which selects index 0, starts on that entry. Picker
 * selections update both the numeric gender and its display text. Confirming opens an alert whose
 * OK button calls the listener and closes both the alert and the popup.
 */
package profile.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import setting.widget.PickerView;

/**
 * 选择性别
 */
public class GenderPicker implements View.OnClickListener {

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;

    private int gender;//1：男 2：女
    private String selectedGender;
    private OnGenderSelectedListener listener;

    public void setOnGenderSelectedListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * initView must run before loadOptions, because loadOptions calls setData on the picker that
     * initView creates.
     */
    public GenderPicker(Context context, int gender) {
        this.context = context;
        this.gender = gender;
        initView();
        loadOptions();
    }

    private List<String> genderOptions;
    private PickerView picker;

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_choose_gender, null);

        picker = (PickerView) contentView.findViewById(R.id.choose_gender_pickerview);
        contentView.findViewById(R.id.choose_gender_complete).setOnClickListener(this);
        // Tapping the root view dismisses the popup without calling the listener.
        contentView.findViewById(R.id.root_view).setOnClickListener(this);
        picker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedGender = text;
                // Text that matches neither localized gender name leaves gender unchanged,
                // although selectedGender still takes that text.
                if (!"".equals(text) && text.equals(context.getString(R.string.common_gender_man))) {
                    gender = 1;
                } else if (!"".equals(text) && text.equals(context.getString(R.string.common_gender_woman))) {
                    gender = 2;
                }
            }
        });

        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    private void loadOptions() {
        genderOptions = new ArrayList<>();
        // Only 1 puts man first; any other value, 0 or 2 included, puts woman first.
        // selectedGender starts as that first entry, so confirming without scrolling reports the
        // first entry's text together with the gender passed in.
        if (gender == 1) {
            genderOptions.add(context.getString(R.string.common_gender_man));
            genderOptions.add(context.getString(R.string.common_gender_woman));
            selectedGender = genderOptions.get(0);
            picker.setData(genderOptions);
        } else {
            genderOptions.add(context.getString(R.string.common_gender_woman));
            genderOptions.add(context.getString(R.string.common_gender_man));
            selectedGender = genderOptions.get(0);
            picker.setData(genderOptions);
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_gender_complete:
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(context.getString(R.string.chang_gender_tips));
                // The listener is called only from this OK button; cancelling or tapping the root
                // leaves it uncalled.
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onGenderSelected(gender, selectedGender);
                        }
                        if (popupWindow != null) popupWindow.dismiss();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popupWindow != null) popupWindow.dismiss();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.root_view:
                if (popupWindow != null) popupWindow.dismiss();
                break;
            default:
        }
    }

    public void show(View parentView) {
        // A transparent drawable is set as the background before showing, so the popup draws no
        // background of its own behind the inflated view.
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        picker.setSelected(0);
    }

    /**
     * gender is 1 for man and 2 for woman, and chooseGender is the localized text shown in the
     * picker.
     */
    public interface OnGenderSelectedListener {
        void onGenderSelected(int gender, String chooseGender);
    }
}
