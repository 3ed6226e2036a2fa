/*
 * Top-level search activity: start records the caller's search type as "extra_from", onPreInitView
 * reads it into from and initialises SearchHistoryStore, and onInitData turns it into the starting
 * tab passed to SearchPresenter.setSearchType.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

import search.manager.SearchHistoryStore;
import search.presenter.SearchPresenter;

public class SearchUI extends UIActivity {

    /**
     * Caller's search type from the Intent; 0 until onPreInitView sets it.
     */
    private int from;

    public static void start(Context context, int searchType) {
        Intent it = new Intent(context, SearchUI.class);
        it.putExtra("extra_from", searchType);
        context.startActivity(it);
    }

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected SearchPresenter createPresenter() {
        return new SearchPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search);
    }

    @Override
    protected void onPreInitView() {
        // Defaults to 1 when the extra is missing, which the switch below maps to tab 0.
        from = getIntent().getIntExtra("extra_from", 1);
        SearchHistoryStore.init();
    }

    @Override
    protected void onInitData() {
        // maps the caller to the initially selected tab
        int curTab = 0;
        // Example: from 3 gives tab 1, from 4 gives tab 2, and any other value such as 1 keeps tab
        // 0.
        switch (from) {
            case 3:
                curTab = 1;
                break;
            case 4:
                curTab = 2;
                break;
        }

        ((SearchPresenter) presenter).setSearchType(curTab);
    }
}
