/*
 * Grid variant of RenlaliaBaseUI: a four-column grid with equal horizontal and vertical spacing,
 * filled by RenlaliaGridAdapter. pauseContent is empty, so the base class's pause calls do nothing
 * here.
 */
package renlalia;

import android.widget.GridView;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ultraptr.IPullToRefreshLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithGridView;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import renlalia.adapter.RenlaliaGridAdapter;
import renlalia.model.RenlaliaUserItem;

public class RenlaliaGridUI extends RenlaliaBaseUI {

    @Override
    protected IPullToRefreshLayout createRefreshLayout() {
        PtrWithGridView listView = new PtrWithGridView(getActivity());
        GridView gridView = listView.getGridView();
        gridView.setNumColumns(4);
        // dp2px turns 1.5 dp into pixels for the device's density.
        gridView.setHorizontalSpacing(ViewHelper.dp2px(getActivity(), 1.5f));
        gridView.setVerticalSpacing(ViewHelper.dp2px(getActivity(), 1.5f));
        return listView;
    }

    @Override
    protected BaseListAdapter<RenlaliaUserItem> createAdapter() {
        return new RenlaliaGridAdapter(getActivity(), new ArrayList<RenlaliaUserItem>());
    }

    @Override
    protected void pauseContent() {

    }
}
