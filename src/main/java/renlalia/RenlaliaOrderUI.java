/*
 * Lets the user pick a list order or a city, and writes the choice to RenlaliaFilter when the
 * panel closes. createContentView reads the current order and city, marks the matching option, and
 * registers a LocationCallback that updates the city label when location state changes. Every
 * option click, or a city picked in RegionPickerDialog, ends in finish. finish removes the
 * callback and stores the order, plus the keyword for a city. If either changed, every manager is
 * reset and 40160009 is sent, which RenlaliaFragmentUI answers with a forced reload.
 */
package renlalia;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.location.LocationCallback;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.config.CityNameResolver;
import common.region.model.City;
import common.region.model.Province;
import common.ui.RegionPickerDialog;

import home.widget.OrderUI;

import renlalia.manager.RenlaliaFilter;
import renlalia.manager.RenlaliaManager;

/**
 * Order picker: 0 default, 1 and 2 the two ranked orders, 3 a picked city. Choices are committed
 * to RenlaliaFilter in finish.
 */
@Deprecated
public class RenlaliaOrderUI extends OrderUI implements View.OnClickListener {

    private LocationCallback locationCallback;
    private TextView defaultView;
    private TextView oneView;
    private TextView twoView;
    private TextView cityDefineView;
    private TextView cityView;
    private TextView noLocationView;
    /**
     * The pending choice, held until finish commits it.
     */
    private int orderType;
    /**
     * Set to an empty string when location is turned off. The label falls back to a fixed text
     * while it is empty.
     */
    private String cityName;

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_online_room_order, null);
        defaultView = (TextView) view.findViewById(R.id.room_order_default);
        oneView = (TextView) view.findViewById(R.id.room_order_one);
        twoView = (TextView) view.findViewById(R.id.room_order_two);
        cityDefineView = (TextView) view.findViewById(R.id.room_order_city_define);
        cityView = (TextView) view.findViewById(R.id.room_order_city);
        noLocationView = (TextView) view.findViewById(R.id.room_order_none_location);

        defaultView.setOnClickListener(this);
        oneView.setOnClickListener(this);
        twoView.setOnClickListener(this);
        cityDefineView.setOnClickListener(this);

        oneView.setText("财富");
        twoView.setText("鲜花");

        cityName = getCurrentCity();
        orderType = RenlaliaFilter.validateFilterType();
        updateSelection();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationChanged(LocationInfo info) {

            }

            @Override
            public void onStateChanged(int reason) {
                // State 1 re-reads the city. State 2 clears it and resets the filters at once,
                // without waiting for finish.
                if (reason == 1) {
                    cityName = getCurrentCity();
                } else if (reason == 2) {
                    cityName = "";
                    RenlaliaFilter.resetFilters();
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateSelection();
                    }
                });
            }
        };
        LocationHelper.addListener(locationCallback );
        return view;
    }

    /**
     * A stored keyword wins, and the location's default city is the fallback. The result may still
     * be empty.
     */
    private String getCurrentCity() {
        String city = RenlaliaFilter.getKeyword();
        if (TextUtils.isEmpty(city)) {
            city = LocationHelper.getDefaultCity();
        }
        return city;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_order_default:
                orderType = 0;
                break;
            case R.id.room_order_one:
                orderType = 1;
                break;
            case R.id.room_order_two:
                orderType = 2;
                break;
            case R.id.room_order_city:
                orderType = 4;
                break;
            case R.id.room_order_city_define:
                showCityPicker();
                return;

            default:
                break;
        }
        updateSelection();
        finish();
    }

    /**
     * The title is the province name looked up for cityName, two spaces, then the city name.
     */
    private void showCityPicker() {
        new RegionPickerDialog(
                this,
                CityNameResolver.getProvinceName(cityName) + "  " + cityName,
                (province, city) -> onCityPicked(province, city))
                .show();
    }

    private void onCityPicked(Province province, City city) {
        // A null province or city leaves the panel open and the choice unchanged.
        if (province == null || city == null) return;
        cityName = city.getName();
        orderType = 3;
        updateSelection();
        finish();
    }

    private void updateSelection() {
        defaultView.setSelected(orderType == 0);
        twoView.setSelected(orderType == 2);
        oneView.setSelected(orderType == 1);
        cityDefineView.setSelected(orderType == 3);
        cityDefineView.setText(!TextUtils.isEmpty(cityName) ? cityName : "城市");
    }

    @Override
    public void finish() {
        super.finish();
        LocationHelper.removeListener(locationCallback);
        // The |= keeps a true result from the order step. For example, if the order stays 3 but
        // the city changes, setFilterType gives false and setKeyword gives true, so changed is
        // true.
        boolean changed = RenlaliaFilter.setFilterType(orderType);
        if (orderType == 3) {
            changed |= RenlaliaFilter.setKeyword(cityName);
        }
        if (changed) {
            // Managers are cleared before the message, so the forced reload starts from empty
            // lists.
            RenlaliaManager.resetAll();
            MessageProxy.sendEmptyMessage(40160009);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
