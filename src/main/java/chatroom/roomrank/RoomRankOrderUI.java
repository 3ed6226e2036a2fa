/*
 * Offers a small order menu for room rankings with three choices: default (type 0), a picked city
 * (type 1) and the current city (type 2). It starts from RoomRankManager's current type and key,
 * marks the matching option, and closes on a choice. The city-picker path sets type 1 and the city
 * name only when both a province and a city come back. finish writes both values back to
 * RoomRankManager and sends message 40120248 when either setter returns true.
 */
package chatroom.roomrank;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import chatroom.roomrank.manager.RoomRankManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.location.LocationHelper;
import common.region.model.City;
import common.region.model.Province;
import common.ui.RegionPickerDialog;

import home.widget.OrderUI;

public class RoomRankOrderUI extends OrderUI implements View.OnClickListener {
    private TextView defaultOption;
    private  TextView cityDefineOption;
    private TextView cityOption;
    private TextView noLocationOption;
    private String cityName;
    /**
     * 0 is default, 1 is a picked city and 2 is the current city. refreshViews marks the single
     * option that matches it.
     */
    private int orderType;

    @Override
    protected View createContentView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ui_renlalia_rank_order, null);
        defaultOption = (TextView) v.findViewById(R.id.room_order_default);
        cityDefineOption = (TextView) v.findViewById(R.id.room_order_city_define);
        cityOption = (TextView) v.findViewById(R.id.room_order_city);
        noLocationOption = (TextView) v.findViewById(R.id.room_order_none_location);
        defaultOption.setOnClickListener(this);
        cityDefineOption.setOnClickListener(this);
        // noLocationOption gets no click listener, since it is only a hint shown when no location
        // is known.
        cityOption.setOnClickListener(this);

        orderType = RoomRankManager.getCurrentType();
        cityName = RoomRankManager.getCurrentKey();
        refreshViews();
        return v;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_order_default:
                orderType = 0;
                break;
            case R.id.room_order_city:
                orderType = 2;
                break;
            case R.id.room_order_city_define:
                // The picker's callback refreshes and finishes this UI itself, so this case
                // returns instead of reaching the shared finish below. If the picker returns no
                // city, nothing changes and this UI stays open.
                new RegionPickerDialog(this, cityName, new RegionPickerDialog.OnRegionSelectedListener() {
                    @Override
                    public void onSelected(Province province, City city) {
                        if (province != null & city != null) {
                            cityName = city.getName();
                            orderType = 1;
                            refreshViews();
                            finish();
                        }
                    }
                }).show();
                return;
        }
        refreshViews();
        finish();
    }

    private void refreshViews() {
        defaultOption.setSelected(orderType == 0);
        cityOption.setSelected(orderType == 2);
        cityDefineOption.setSelected(orderType == 1);
        // Falls back to the fixed label when no city has been picked yet.
        cityDefineOption.setText(TextUtils.isEmpty(cityName) ? "城市" : cityName);

        // Without a current area from LocationHelper, both city options are disabled and the hint
        // row shows instead.
        boolean hasLocation = !TextUtils.isEmpty(LocationHelper.getCurrentArea());
        cityOption.setEnabled(hasLocation);
        cityDefineOption.setEnabled(hasLocation);
        noLocationOption.setVisibility(hasLocation ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Both setters run before the check so each value is saved. Their results are or-ed, so
        // only one message goes out even if both report true.
        boolean typeNotDefault = RoomRankManager.setCurrentType(orderType);
        boolean keyNotDefault = RoomRankManager.setCurrentKey(cityName);
        if (typeNotDefault || keyNotDefault) {
            MessageProxy.sendEmptyMessage(40120248);
        }
    }
}
