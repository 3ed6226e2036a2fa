/*
 * Alert dialog with a wheel for picking a country from AppConfig's country list. The constructor
 * inflates the layout and fills the wheel, preselecting the country whose code matches the initial
 * code. The OK button reports the wheel's current entry to the listener and closes the dialog.
 */
package common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.wheel.WheelVerticalView;
import cn.velmeria.lmkit.widget.wheel.adapters.AbstractWheelTextAdapter;

import com.torvedor.music.R;

import common.config.AppConfig;
import common.config.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryRulesDialog extends AlertDialog implements View.OnClickListener {

    public interface OnCountrySelectedListener {
        public void onCountrySelected(Country country);
    }

    private OnCountrySelectedListener listener;
    private WheelVerticalView countryWheel;
    private CountryAdapter adapter;
    private List<Country> countries;
    private String initialCode;

    /**
     * The initial code is read only during this constructor's populateCountries call; calling
     * setInitialCode afterwards does not move the wheel.
     */
    public CountryRulesDialog(Context context, String initialCode, OnCountrySelectedListener listener) {
        super(ViewCompat.getLightContextThemeWrapper(context));
        this.initialCode = initialCode;
        this.listener = listener;
        initialize();
    }

    public void setInitialCode(String initialCode) {
        this.initialCode = initialCode;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.countryrules_ok) {
            int i = countryWheel.getCurrentItem();
            if (this.listener != null) {
                // The index is looked up in a fresh AppConfig.getCountryList() result, not in the
                // adapter's copy, so both lists must keep the same order. Without a listener, the
                // dialog stays open.
                this.listener.onCountrySelected((Country) AppConfig.getCountryList().get(i));
                this.cancel();
            }
        }
    }

    private void initialize() {
        setupView();
        populateCountries();
    }

    private void setupView() {
        setTitle(R.string.common_countryrules_set);
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.ui_countryrules_dialog, null);
        setView(view);

        this.countryWheel = view.findViewById(R.id.countryrules);
        view.findViewById(R.id.countryrules_ok).setOnClickListener(this);
    }

    private void populateCountries() {
        countries = AppConfig.getCountryList();
        // The adapter gets its own list, filled with the config list's entries rather than sharing
        // that list.
        adapter = new CountryAdapter(getContext(), new ArrayList<Country>(0));
        this.adapter.getCountries().addAll(countries);
        countryWheel.setViewAdapter(adapter);

        if (!TextUtils.isEmpty(initialCode)) {
            for (Country c : countries) {
                // Codes match case-insensitively and the first match wins. A non-empty code that
                // matches nothing leaves the wheel on whatever item it already shows.
                if (c.getCode().equalsIgnoreCase(initialCode)) {
                    countryWheel.setCurrentItem(countries.indexOf(c));
                    return;
                }
            }
        } else {
            countryWheel.setCurrentItem(0);
        }
    }

    private static class CountryAdapter extends AbstractWheelTextAdapter {
        private List<Country> countries;

        protected CountryAdapter(Context context, List<Country> countries) {
            super(context, R.layout.item_countryrules_dialog, R.id.item_countryrules_text);
            this.countries = countries;
        }

        @Override
        public int getItemsCount() {
            return this.countries.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String string = this.countries.get(index).getName() + "(+" + this.countries.get(index).getCode() + ")";
            // Labels longer than 27 characters are cut and suffixed with three dots: a
            // 30-character label becomes its first 27 characters plus the dots, while a label such
            // as Name(+12) is kept whole.
            if (string.length() > 27) {
                string = string.substring(0, 27) + "...";
            }
            return string;
        }

        public List<Country> getCountries() {
            return countries;
        }
    }

}
