/*
 * List variant of RenlaliaBaseUI, using RenlaliaListAdapter. Its audio stops whenever the base
 * class calls pauseContent.
 */
package renlalia;

import cn.velmeria.lmkit.widget.ultraptr.IPullToRefreshLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import renlalia.adapter.RenlaliaListAdapter;
import renlalia.model.RenlaliaUserItem;

public class RenlaliaListUI extends RenlaliaBaseUI {
    /**
     * Typed copy of the adapter, kept for stopAudio. It is set in createAdapter, so pauseContent
     * needs onCreateView to have run.
     */
    private RenlaliaListAdapter listAdapter;

    @Override
    protected IPullToRefreshLayout createRefreshLayout() {
        return new PtrWithListView(getActivity());
    }

    @Override
    protected BaseListAdapter<RenlaliaUserItem> createAdapter() {
        listAdapter = new RenlaliaListAdapter(getActivity(), new ArrayList<RenlaliaUserItem>());
        return listAdapter;
    }

    @Override
    protected void pauseContent() {
        listAdapter.stopAudio();
    }
}
