/*
 * Runs the main search screen: a header with an input box, and a container that switches between a
 * combined-search fragment and a friend-results fragment. Typing on tab 0 switches to friend
 * results and forwards each keyword as message 40330009, while clearing the input returns to the
 * combined page. The current tab is set by setSearchType or message 40330005. Submitting text,
 * from the header or through message 40330007, opens the result page with a type derived from that
 * tab.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.SearchAllFragment;
import search.SearchFriendFragment;
import search.SearchResultUI;
import search.SearchUI;
import search.widget.SearchHeaderView;

/**
 * 搜索Presenter
 *
 * @see SearchUI
 */

public class SearchPresenter extends Presenter<SearchUI> {

    private SearchHeaderView header = findView(R.id.search_header);

    /**
     * True while the friend fragment is shown; it keeps each keystroke from running the fragment
     * transaction again.
     */
    private boolean searchingFriends = false;

    /**
     * Current tab index, which decides both whether typing searches friends and which result type
     * a submit opens.
     */
    private int searchType = 0;
    private SearchAllFragment allFragment;
    private SearchFriendFragment friendFragment;

    public SearchPresenter(SearchUI container) {
        super(container);

        header.applyStateRes(false, R.string.search_edit_text_hint, true);
        header.setCancelClickListener(this::onCancelClick);
        header.setOnSearchListener(this::openResultPage);
        header.setTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input that is only whitespace count as empty.
                String keyword = s.toString().trim();

                if (TextUtils.isEmpty(keyword)) {//空，展示综合搜索页
                    showAllResults();
                    return;
                }
                // On any other tab, typing leaves the page unchanged, and results appear only when
                // the text is submitted.
                if(searchType == 0){// 第一个页签，触发好友搜索
                    //显示好友结果
                    if (!searchingFriends) {
                        showFriendResults(keyword);
                    }
                    //同步搜索好友
                    MessageProxy.sendMessage(40330009, keyword);
                }
            }
        });

    }

    private void onCancelClick(View v) {
        getContainer().finish();
    }


    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder m) {
        return m.add(40330005, this::onSearchTypeChanged)
                .add(40330007, this::onSearchMessage).getPairs();
    }

    private void onSearchTypeChanged(Message message) {
        // The tab index is taken from the message's arg1.
        searchType = message.arg1;
    }

    private void onSearchMessage(Message message) {
        //打开搜索结果页
        openResultPage((String) message.obj);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;

        showAllResults();
    }

    private void showAllResults() {
        searchingFriends = false;

        // Each fragment is created once and afterwards only shown or hidden, so its state survives
        // switching.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (allFragment == null) {
            // searchType is read only when the fragment is first created, and later calls reuse
            // that fragment whatever the tab.
            allFragment = SearchAllFragment.newInstance(searchType);
            transaction.add(R.id.container, allFragment);
        }
        if (friendFragment != null) {
            transaction.hide(friendFragment);
        }
        transaction.show(allFragment);
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    private void showFriendResults(String keyword) {
        searchingFriends = true;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (friendFragment == null) {
            // The keyword is passed only at creation; later keywords reach the fragment through
            // message 40330009.
            friendFragment = SearchFriendFragment.newInstance(keyword);
            transaction.add(R.id.container, friendFragment);
        }
        if (allFragment != null) {
            transaction.hide(allFragment);
        }

        transaction.show(friendFragment);
        transaction.commitAllowingStateLoss();
    }

    private void openResultPage(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;


        // Maps the tab to a result type: tab 1 gives 2, tab 2 gives 3, and tab 0 or any other
        // value gives 1. For example, submitting on tab 1 opens results with type 2.
        int type = 1;
        switch (searchType) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
        }

        SearchResultUI.start(getContext(), keyword, type);
    }
}
