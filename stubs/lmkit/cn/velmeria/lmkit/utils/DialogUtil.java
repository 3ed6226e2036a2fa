// Stand-in for the maker's utility kit (cn.velmeria.lmkit): ready-made dialogs (prompt, confirm, choice, date) on
// the platform's AlertDialog and DatePickerDialog.
package cn.velmeria.lmkit.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DialogUtil {
    /** Hears the picked day; month runs from 1 to 12. */
    public interface OnDatePickListener {
        void onPicked(int year, int month, int day);
    }

    private DialogUtil() {
    }

    /** A message with one button that closes it. */
    public static AlertDialog showPromptDialog(Context context, String title, String message, String buttonText) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, null).show();
    }

    /** A message with a confirm and a cancel button. */
    public static AlertDialog showCustomTextDialog(Context context, String title, String message, String okText,
                                                   String cancelText, DialogInterface.OnClickListener okListener,
                                                   DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).show();
    }

    /** A list to choose one item from (checked is the pre-chosen index, -1 for none), with a cancel button. */
    public static AlertDialog showSelectDialog(Context context, String title, String[] items, int checked,
                                               DialogInterface.OnClickListener listener, String cancelText) {
        return new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, checked, listener)
                .setNegativeButton(cancelText, null).show();
    }

    /**
     * A date picker opened at date ({year, month 1-12, day}, or today when null); days after today can be picked
     * only when allowFuture is true.
     */
    public static DatePickerDialog showDatePicker(Context context, String title, int[] date, boolean allowFuture,
                                                  final OnDatePickListener listener) {
        Calendar today = Calendar.getInstance();
        int year = date != null ? date[0] : today.get(Calendar.YEAR);
        int month = date != null ? date[1] - 1 : today.get(Calendar.MONTH);
        int day = date != null ? date[2] : today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.onPicked(y, m + 1, d);
                }
            }
        }, year, month, day);
        if (!allowFuture) {
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        }
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }
}
