/*
 * Activity showing a search result list: start puts a SearchRequest into the launching Intent, and
 * onInitData reads it back and passes it to SearchResultListPresenter.showQuery. The content view
 * is set in onCreate after the base class's own onCreate.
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

import search.model.SearchRequest;
import search.presenter.SearchResultListPresenter;

public class SearchResultListUI extends UIActivity {

    public static void start(Context context, SearchRequest info) {
        Intent it = new Intent(context, SearchResultListUI.class);
        // The "extra_search_info" key is the one onInitData reads; if it is absent, showQuery
        // receives null.
        it.putExtra("extra_search_info", info);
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

    protected SearchResultListPresenter createPresenter() {
        return new SearchResultListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is fixed here; onCreate takes no data from the Intent.
        setContentView(R.layout.ui_search_result_list);
    }

    @Override
    protected void onInitData() {
        SearchRequest info = getIntent().getParcelableExtra("extra_search_info");
        ((SearchResultListPresenter) presenter).showQuery(info);
    }
}
