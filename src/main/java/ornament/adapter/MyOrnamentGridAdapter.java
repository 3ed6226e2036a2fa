/*
 * Binds OrnamentIcon items into grid cells and turns a tap into a use request. createGridItem
 * inflates or reuses a cell, fills it through bindGridItem and attaches a click listener. Tapping
 * an unowned item stores it in selected, which puts a spinner on its cell, and opens a 15-second
 * transaction. A timeout shows a toast and clears the selection. clearSelection, also called by
 * OrnamentBubbleAdapter when new rows arrive, ends the transaction. Every cell is redrawn from
 * selected on each notifyDataSetChanged.
 */
package ornament.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.RatioRelativeLayout;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import common.ui.BaseListAdapter;
import ornament.core.OrnamentManager;
import ornament.model.OrnamentIcon;

public class MyOrnamentGridAdapter extends BaseListAdapter {

    /**
     * One key for every instance, so clearSelection on any grid adapter ends the transaction
     * started by another one.
     */
    private static final String TRANSACTION_TAG = "MyOrnamentGridAdapter";
    /**
     * Item waiting for its use reply; cells match it by type and id, not by object identity, so an
     * equal copy in a rebuilt list still shows the spinner.
     */
    private OrnamentIcon selected;

    public MyOrnamentGridAdapter(Context context) {
        this(context,new ArrayList());
    }

    public MyOrnamentGridAdapter(Context context, List datas) {
        super(context, datas);
    }

    private static class GridItemHolder {
        RecyclingImageView image;
        TextView timeText;
        TextView typeText;
        ImageView selectedIcon;
        ProgressBar loadingBar;
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        return createGridItem(((OrnamentIcon) data), position, convertView, parent);
    }

    public View createGridItem(OrnamentIcon data, int position, View convertView, ViewGroup parent) {
        GridItemHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new GridItemHolder();
            view = getLayoutInflater().inflate(R.layout.item_gv_my_ornament,
                    parent, false);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.riv_selected);
            holder.timeText = (TextView) view.findViewById(R.id.text_left_time);
            holder.image = (RecyclingImageView) view.findViewById(R.id.img_ornament);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.riv_loading);
            holder.typeText = (TextView) view.findViewById(R.id.text_gain_type);
            // Ratio and scale type are set only when a cell is inflated, from the item bound at
            // that moment; a reused cell keeps them, and a cell first inflated for type 10000
            // keeps the layout defaults.
            if (data.getType() != 10000) {
                RatioRelativeLayout ratioRelativeLayout = (RatioRelativeLayout) view.findViewById(R.id.item_background);
                ratioRelativeLayout.setWidth2Height(0.85f);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridItemHolder) convertView.getTag();
        }
        bindGridItem(holder, data, position);
        // A new listener on each bind, because a reused cell must act on the item now at this
        // position, which the listener captures.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(data);
            }
        });
        return view;
    }

    /**
     * Both paths send useOrnament; only unowned items are first marked selected, so only they show
     * the loading spinner until the reply or the timeout.
     */
    private void onItemSelected(OrnamentIcon data) {
        if (!data.isOwned()) {
            selectOrnament(data);
            OrnamentManager.useOrnament(data);
        } else {
            //如果是已拥有的道具,那么选择后自动使用
            OrnamentManager.useOrnament(data);
        }
    }

    private void selectOrnament(OrnamentIcon ornament) {
        selected = ornament;
        notifyDataSetChanged();
        // 15000 ms timeout. The clear is posted to the UI thread because it calls
        // notifyDataSetChanged, which redraws the cells.
        TransactionManager.newTransaction(TRANSACTION_TAG, null, 15000, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionTimeout(Object key) {
                super.onTransactionTimeout(key);
                AppUtils.showToast(R.string.common_network_poor);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearSelection();
                    }
                });
            }
        });
    }

    private void bindGridItem(GridItemHolder holder, OrnamentIcon ornament, int position) {
        // Reset every optional view first, since a reused holder still carries the last item's
        // visibility.
        hideItemViews(holder);
        ornament.bindImage(holder.image);
        // A pending item shows only the spinner, whatever its ownership; any other item shows the
        // selected mark when owned.
        if (null != selected && selected.getType() == ornament.getType() && selected.getId() == ornament.getId()) {
            holder.loadingBar.setVisibility(View.VISIBLE);
        } else {
            holder.loadingBar.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(ornament.isOwned() ? View.VISIBLE : View.GONE);
        }

        long expireTime = ornament.getExpireTime();
        // Time text is visible only for a positive expire time, for example 0 hides it; the
        // duration text is still set either way.
        holder.timeText.setVisibility(expireTime > 0 ? View.VISIBLE : View.GONE);
        String durationText = ornament.getDurationText();
        holder.timeText.setText(durationText);
        // States 2, 3 and 4 pick the online, wealth and activity level labels; any other state
        // leaves the label hidden by hideItemViews.
        switch (ornament.getState()) {
            case 2:
                showLevelText(holder, R.string.online_level);
                break;
            case 3:
                showLevelText(holder, R.string.wealth_level);
                break;
            case 4:
                showLevelText(holder, R.string.activity_level);
                break;
        }
    }

    private void showLevelText(GridItemHolder holder, int resId) {
        holder.typeText.setVisibility(View.VISIBLE);
        holder.typeText.setText(resId);
    }

    private void hideItemViews(GridItemHolder holder) {
        holder.timeText.setVisibility(View.GONE);
        holder.selectedIcon.setVisibility(View.GONE);
        holder.loadingBar.setVisibility(View.GONE);
        holder.typeText.setVisibility(View.GONE);
    }

    /**
     * Drops the pending item, redraws so the spinner goes away, and ends the transaction shared by
     * all grid adapters.
     */
    public void clearSelection() {
        selected = null;
        notifyDataSetChanged();
        TransactionManager.endTransaction(TRANSACTION_TAG, null);
    }
}
