/*
 * Shows a two-wheel picker: the left wheel lists provinces from CityNameResolver and the right
 * wheel lists the cities of the selected province. The constructor builds the views, fills the
 * wheels and preselects a province and city parsed from the initial text. When the province wheel
 * changes, the city wheel is reloaded. While the province wheel is scrolling, that reload waits
 * until scrolling finishes, which a shared flag tracks. The OK button reports the selected
 * province and city to the listener.
 */
package common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.wheel.AbstractWheel;
import cn.velmeria.lmkit.widget.wheel.OnWheelChangedListener;
import cn.velmeria.lmkit.widget.wheel.OnWheelScrollListener;
import cn.velmeria.lmkit.widget.wheel.WheelVerticalView;
import cn.velmeria.lmkit.widget.wheel.adapters.AbstractWheelTextAdapter;

import com.torvedor.music.R;

import common.config.CityNameResolver;
import common.region.model.City;
import common.region.model.Province;
import common.data.model.RegionItem;

import java.util.ArrayList;
import java.util.List;

public class RegionPickerDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Never null: the constructor stores the trimmed text, or an empty string for null input.
     */
    private String initialRegion;
    private List<Province> provinces;
    private WheelVerticalView provinceWheel;
    private WheelVerticalView cityWheel;
    /**
     * True between scroll start and scroll finish on the province wheel; while it is set, change
     * events don't reload the city list.
     */
    private boolean scrolling;
    private RegionAdapter provinceAdapter;
    private RegionAdapter cityAdapter;

    private OnRegionSelectedListener listener;

    public RegionPickerDialog(Context context, String initialRegion, OnRegionSelectedListener listener) {
        super(ViewCompat.getLightContextThemeWrapper(context));

        this.initialRegion = initialRegion == null ? "" : initialRegion.trim();
        this.listener = listener;

        // Views are built and filled here, so both wheels are populated before the dialog is
        // shown.
        initialize();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.region_ok) {
            final int provinceIndex = provinceWheel.getCurrentItem();
            final int cityIndex = cityWheel.getCurrentItem();
            // Both wheel positions must index into the province list and into the selected
            // province's city list; a position out of range makes the click do nothing.
            if (provinceIndex >= 0 && cityIndex >= 0 && provinceIndex < provinces.size() && cityIndex < provinces.get(provinceIndex).getCities().size()) {
                if (listener != null) {
                    listener.onSelected(provinces.get(provinceIndex), provinces.get(provinceIndex).getCities().get(cityIndex));
                    cancel();
                }
            }
        }
    }

    private void initialize() {
        // setupViews must run first, because populateRegions uses the wheel views that it looks
        // up.
        setupViews();
        populateRegions();
    }

    private void setupViews() {
        setTitle(R.string.common_area_set);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_region_dialog, null);
        setView(view);

        provinceWheel = (WheelVerticalView) view.findViewById(R.id.region_province);
        cityWheel = (WheelVerticalView) view.findViewById(R.id.region_city);
        view.findViewById(R.id.region_ok).setOnClickListener(this);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Mid-scroll changes are skipped so the city list isn't rebuilt for every province
                // passed over; onScrollingFinished does one reload for the final position.
                if (!scrolling) {
                    updateCities(newValue);
                }
            }
        });
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                updateCities(wheel.getCurrentItem());
            }
        });
    }

    private void populateRegions() {
        provinces = CityNameResolver.getProvinces();

        provinceAdapter = new RegionAdapter(getContext(), new ArrayList<RegionItem>());
        cityAdapter = new RegionAdapter(getContext(), new ArrayList<RegionItem>());

        provinceAdapter.getItems().addAll(provinces);
        provinceWheel.setViewAdapter(provinceAdapter);
        cityWheel.setViewAdapter(cityAdapter);

        // The initial text is split on runs of whitespace. Two parts, e.g. "Hebei  Baoding", are
        // matched case-insensitively as province, then city. Any other count matches only the
        // first part against city names, in provinces not excluded from city lookup.
        if (!TextUtils.isEmpty(initialRegion)) {
            final String[] initial = initialRegion.split("\\s{1,}"); //省和市中有空格分隔
            if (initial.length == 2) {
                provinceLoop:
                for (Province province : provinces) {
                    if (province.getName().equalsIgnoreCase(initial[0])) {
                        provinceWheel.setCurrentItem(provinces.indexOf(province));
                        for (City city : province.getCities()) {
                            if (city.getName().equalsIgnoreCase(initial[1])) {
                                // The city list is filled from the matched province before the
                                // city wheel is positioned, so the city index refers to the list
                                // the wheel shows.
                                cityAdapter.getItems().clear();
                                cityAdapter.getItems().addAll(province.getCities());
                                cityWheel.setViewAdapter(cityAdapter);
                                cityWheel.setCurrentItem(province.getCities().indexOf(city));
                                break provinceLoop;
                            }
                        }
                        // A matched province with no matching city ends the search with the city
                        // list still empty, which the fallback below handles.
                        break provinceLoop;
                    }
                }
            } else { //只有市或者省
                provinceLoop:
                for (Province province : provinces) {
                    if (!province.isExcludedFromCityLookup()) {
                        for (City city : province.getCities()) {
                            if (city.getName().equalsIgnoreCase(initial[0])) {
                                provinceWheel.setCurrentItem(provinces.indexOf(province));
                                cityAdapter.getItems().clear();
                                cityAdapter.getItems().addAll(province.getCities());
                                cityWheel.setViewAdapter(cityAdapter);
                                cityWheel.setCurrentItem(province.getCities().indexOf(city));
                                break provinceLoop;
                            }
                        }
                    }
                }
            }
            // Fallback when no city was loaded: select the province named by the first part if one
            // exists, else keep the wheel's current province, then load its cities and default
            // city. E.g. "Hebei Nowhere" selects Hebei and its default city.
            if (cityAdapter.getItems().isEmpty() && !provinces.isEmpty()) {
                for (Province province : provinces) {
                    if (province.getName().equalsIgnoreCase(initial[0])) {
                        provinceWheel.setCurrentItem(provinces.indexOf(province));
                        break;
                    }
                }
                updateCities(provinceWheel.getCurrentItem());
            }
        } else {
            // With no initial text, the first province and its first city are selected; this needs
            // a non-empty province list.
            provinceWheel.setCurrentItem(0);
            cityAdapter.getItems().clear();
            cityAdapter.getItems().addAll(provinces.get(0).getCities());
            cityWheel.setViewAdapter(cityAdapter);
            cityWheel.setCurrentItem(0);
        }
    }

    /**
     * Rebuilds the city wheel for the province at newValue, which must be a valid index into
     * provinces. The shared adapter list is cleared and refilled, then the adapter is set again so
     * the wheel shows the new items.
     */
    private void updateCities(int newValue) {
        if (cityAdapter == null) {
            cityAdapter = new RegionAdapter(getContext(), new ArrayList<RegionItem>());
        }

        final List<City> cities = provinces.get(newValue).getCities();
        cityAdapter.getItems().clear();
        cityAdapter.getItems().addAll(cities);
        cityWheel.setViewAdapter(cityAdapter);

        // The province's default city, when set, is selected by its position in the new city list;
        // otherwise the first city is selected.
        if (provinces.get(newValue).getDefaultCity() != null) {
            cityWheel.setCurrentItem(cities.indexOf(provinces.get(newValue).getDefaultCity()));
        } else {
            cityWheel.setCurrentItem(0);
        }
    }

    public interface OnRegionSelectedListener {
        void onSelected(Province province, City city);
    }

    /**
     * Text adapter over a mutable list of region items. getItems returns that same list, so
     * callers edit it in place and then set the adapter on the wheel again.
     */
    private static class RegionAdapter extends AbstractWheelTextAdapter {
        private List<RegionItem> items;

        protected RegionAdapter(Context context, List<RegionItem> items) {
            super(context, R.layout.item_region_dialog, R.id.item_region_text);

            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).getName();
        }

        public List<RegionItem> getItems() {
            return items;
        }
    }
}
