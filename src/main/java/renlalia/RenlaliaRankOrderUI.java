/*
 * Lets the user choose how the rank list is ordered: by default, by a city picked from a region
 * dialog, or by the current city. The stored order and city are read from RenlaliaRankManager when
 * the view is built, changed in memory by the click handler, and saved in finish(). Message
 * 40160011 is posted only when at least one of the two setters reports a change.
 */
package renlalia;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.location.LocationHelper;
import common.ui.RegionPickerDialog;

import home.widget.OrderUI;

import renlalia.manager.RenlaliaRankManager;

/**
 * Order picker for the rank list. The chosen order type and city are written back to
 * RenlaliaRankManager only when the picker finishes.
 */
public class RenlaliaRankOrderUI extends OrderUI implements View.OnClickListener {
    private TextView defaultOrderView;
    private TextView cityDefineView;
    private TextView cityOrderView;
    private TextView noLocationView;
    // 0: default order, 1: user-chosen city, 2: current city
    private int orderType;
    /**
     * City name shown on the picker option. It comes from the manager's rank key, or from the
     * region dialog. When it is empty, the label shows a fixed placeholder text.
     */
    private String cityName;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.ui_renlalia_rank_order, null);
        defaultOrderView = (TextView) root.findViewById(R.id.room_order_default);
        cityDefineView = (TextView) root.findViewById(R.id.room_order_city_define);
        cityOrderView = (TextView) root.findViewById(R.id.room_order_city);
        noLocationView = (TextView) root.findViewById(R.id.room_order_none_location);

        defaultOrderView.setOnClickListener(this);
        cityDefineView.setOnClickListener(this);
        cityOrderView.setOnClickListener(this);

        // The stored state must be loaded after the views are found, because refreshViews writes
        // selection and text onto those views.
        orderType = RenlaliaRankManager.getRankType();
        cityName = RenlaliaRankManager.getRankKey();
        refreshViews();
        return root;
    }

    @Override
    public void onClick(View view) {
        // Choosing default order or current city saves and closes at once. Choosing a city opens a
        // dialog and returns early, so saving waits for the dialog's callback.
        switch (view.getId()) {
            case R.id.room_order_city:
                orderType = 2;
                break;

            case R.id.room_order_city_define:
                new RegionPickerDialog(this, cityName, (RegionPickerDialog.OnRegionSelectedListener) (p, c) -> {
                    // A selection missing either the province or the city is ignored, so the
                    // picker stays open with its old values.
                    if (p != null && c != null) {
                        cityName = c.getName();
                        orderType = 1;
                        refreshViews();
                        finish();
                    }
                }).show();
                return;

            case R.id.room_order_default:
                orderType = 0;
                break;

            // Any other view id still refreshes and finishes, which saves the unchanged type and
            // city.
            default:
                break;

        }
        refreshViews();
        finish();
    }

    private void refreshViews() {
        defaultOrderView.setSelected(orderType == 0);
        cityOrderView.setSelected(orderType == 2);
        cityDefineView.setSelected(orderType == 1);
        cityDefineView.setText(TextUtils.isEmpty(cityName) ? "城市" : cityName);

        // Location is checked again on every refresh. With no current area, both city options are
        // disabled and the no-location hint is shown, while default order stays selectable.
        boolean locateAvailable = !TextUtils.isEmpty(LocationHelper.getCurrentArea());
        cityOrderView.setEnabled(locateAvailable);
        cityDefineView.setEnabled(locateAvailable);
        noLocationView.setVisibility(locateAvailable ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        boolean changed = RenlaliaRankManager.setRankType(orderType);
        // The setter call comes before || so setRankKey always runs. For example, an unchanged
        // type (false) with a new key (true) gives true, and the message is sent.
        changed = RenlaliaRankManager.setRankKey(cityName) || changed;
        if (changed) {
            MessageProxy.sendEmptyMessage(40160011);
        }
    }
}
