// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a length filter that tells when input was cut.
package cn.velmeria.lmkit.text;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthFilter extends InputFilter.LengthFilter {
    public interface OnBeyondMaxLengthListener {
        void onBeyond();
    }

    private final OnBeyondMaxLengthListener listener;

    public LengthFilter(int max, OnBeyondMaxLengthListener listener) {
        super(max);
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null && listener != null) {
            listener.onBeyond();
        }
        return result;
    }
}
