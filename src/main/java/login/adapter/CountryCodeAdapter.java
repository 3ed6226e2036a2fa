/*
 * Lists countries with their name and "+code", and places a letter header above the first row of
 * each letter group. The caller supplies sectionIndex, which maps a header letter to the one
 * position where that header should appear. The header letter comes from the first character of
 * the sort key: an ASCII letter is kept as written, and anything else, or an empty key, becomes
 * "#".
 */
package login.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.config.model.Country;
import common.ui.BaseListAdapter;

import java.util.List;
import java.util.Map;

public class CountryCodeAdapter extends BaseListAdapter {

    /**
     * Keys must match the case of the sort keys' first letters, because the letter is never
     * upper-cased before lookup.
     */
    private Map<String, Integer> sectionIndex;

    public CountryCodeAdapter(Context context, List<Country> dataList, Map<String, Integer> sectionIndex) {
        super(context, dataList);
        this.sectionIndex = sectionIndex;
    }

    @Override
    public View getView(Object dataItem, int position, View convertView, ViewGroup parent) {
        return bindCountryView((Country) dataItem, position, convertView, parent);
    }

    public View bindCountryView(Country country, int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new CountryViewHolder();
            view = getLayoutInflater().inflate(R.layout.item_country_rule, parent, false);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.codeView = (TextView) view.findViewById(R.id.code);
            viewHolder.alphaView = (TextView) view.findViewById(R.id.alpha);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CountryViewHolder) view.getTag();
        }

        viewHolder.nameView.setText(country.getName());
        // For example, a code of 44 is displayed as "+44".
        viewHolder.codeView.setText("+" + country.getCode());
        String cAlpha;
        // An empty sort key, or one starting with a digit or a non-Latin character, is grouped
        // under "#".
        if (TextUtils.isEmpty(country.getSortKey())) {
            cAlpha = "#";
        } else {
            char alpha = country.getSortKey().charAt(0);
            if (('A' <= alpha && alpha <= 'Z') || ('a' <= alpha && alpha <= 'z')) {
                cAlpha = String.valueOf(alpha);
            } else {
                cAlpha = "#";
            }
        }
        // the letter header is shown only on the item whose position is mapped to that letter
        viewHolder.alphaView.setVisibility(View.GONE);
        // With a null map or no entry for the letter, no header is shown. For example, with {"B":
        // 12} only the row at position 12 shows "B", and a "B" row at position 13 does not.
        if (sectionIndex != null && sectionIndex.containsKey(cAlpha)) {
            //noinspection ConstantConditions
            if (sectionIndex.get(cAlpha) == position) {
                viewHolder.alphaView.setVisibility(View.VISIBLE);
                viewHolder.alphaView.setText(cAlpha);
            }
        }
        return view;
    }

    private static class CountryViewHolder {
        TextView nameView;
        TextView codeView;
        TextView alphaView;
    }
}
