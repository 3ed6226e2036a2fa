/*
 * Activity showing search results for a keyword: start packs the keyword and a tab number into the
 * Intent, and onInitData reads both and hands them to SearchResultPresenter.setKeyword.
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

import search.presenter.SearchResultPresenter;

public class SearchResultUI extends UIActivity {

    public static void start(Context context, String queryWord, int searchTab) {
        Intent it = new Intent(context, SearchResultUI.class);
        it.putExtra("extra_search_word", queryWord);
        it.putExtra("extra_search_tab_type", searchTab);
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

    protected SearchResultPresenter createPresenter() {
        return new SearchResultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search_result);
    }

    @Override
    protected void onInitData() {
        // Null when started without the extra, and passed on as such.
        String queryWord = getIntent().getStringExtra("extra_search_word");
        // Tab defaults to 1 when the extra is missing, unlike the 0 defaults used by the
        // fragments.
        int searchTab =getIntent().getIntExtra("extra_search_tab_type", 1);

        ((SearchResultPresenter) presenter).setKeyword(queryWord, searchTab);
    }

    /**
     * Empty override: nothing runs before view setup here, and any base-class body is not invoked.
     */
    @Override
    protected void onPreInitView() {
    }
}
