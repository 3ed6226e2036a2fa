/*
 * Shows local friend matches for the keyword being typed, plus a tappable tip line that opens the
 * full result page for that keyword. The keyword arrives either through search() or through
 * message 40330009, and both paths store it in the shared keyword field before refreshing the list
 * and the tip. The list shows no more than three matches and records whether more exist. Tapping
 * the tip starts SearchResultUI with type 1 and saves the keyword to search history.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

import search.SearchFriendFragment;
import search.SearchResultUI;
import search.manager.SearchHistoryStore;
import search.model.PagedResult;
import search.widget.SearchAllItemView;

/**
 * 搜索好友Fragment的Presenter
 */

public class SearchFriendPresenter extends Presenter<SearchFriendFragment> {

    private SearchAllItemView friendList = findView(R.id.search_friend_list);
    private TextView wordText = findView(R.id.search_word_text);
    private View wordTextRoot = findView(R.id.search_word_text_root);

    /**
     * Null until a keyword arrives; both refresh methods check it for emptiness before doing any
     * work.
     */
    private String keyword;//当前搜索的关键词

    public SearchFriendPresenter(SearchFriendFragment container) {
        super(container);
        wordTextRoot.setOnClickListener(this::onSearchWordClick);
    }

    private void onSearchWordClick(View view) {
        // With no keyword the tap is ignored, and no history entry is written.
        if (!TextUtils.isEmpty(keyword)) {
            SearchResultUI.start(getContext(), keyword, 1);
            SearchHistoryStore.saveKeyword(keyword);//记录关键词
        }

    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder m) {
        return m.add(40330009, new MessageListener() {
            @Override
            public void handle(Message message) {
                updateSearchWord(message);
            }

            public void updateSearchWord(Message message) {

                // Empty keywords are dropped here, so the previous keyword, list and tip stay on
                // screen.
                String keyword = (String) message.obj;
                if (!TextUtils.isEmpty(keyword)) {
                    // The local variable shadows the field, so the outer instance has to be named
                    // explicitly.
                    SearchFriendPresenter.this.keyword = keyword;

                    //同步搜索好友
                    updateFriendList();
                    updateSearchWordTip();
                }
            }
        }).getPairs();
    }

    /**
     * 更新好友列表
     */
    private void updateFriendList() {
        if (TextUtils.isEmpty(keyword)) return;


        List<Friend> friends = new ArrayList<>();

        if (!TextUtils.isEmpty(keyword)) {
            friends.addAll(SearchHistoryStore.searchFriends(keyword));
        }

        // Example: 5 matches give hasMore true and the first 3 friends; exactly 3 matches give
        // hasMore false and all 3.
        int count = friends.size();
        PagedResult<Friend> searchResult = new PagedResult<>();
        searchResult.setLastId(keyword);
        searchResult.setHasMore(count > 3);
        searchResult.setPage(-1);
        searchResult.getItems().addAll(count > 3 ? friends.subList(0, 3) : friends);

        friendList.showFriends(searchResult);
        // With no matches the list is hidden rather than shown as an empty block.
        if (friends.size() > 0) {
            friendList.setVisibility(View.VISIBLE);
        } else {
            friendList.setVisibility(View.GONE);

        }
    }

    private void updateSearchWordTip() {
        if (TextUtils.isEmpty(keyword)){
            wordTextRoot.setVisibility(View.GONE);
            return;
        }
        String word = keyword;
        // Keywords longer than five characters are cut, so "abcdefg" becomes "abcde...", and the
        // ellipsis is part of the highlighted text.
        if (keyword.length() > 5) {
            word = keyword.substring(0, 5) + "...";
        }
        wordTextRoot.setVisibility(View.VISIBLE);
        String wordTip = AppUtils.getContext().getString(R.string.search_friend_search_word_tip, word);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFC6577);
        SpannableStringBuilder builder = new SpannableStringBuilder(wordTip);
        // The span is placed by finding the shown word inside the formatted tip string, so the
        // highlight covers exactly the text the resource inserted.
        int start = wordTip.indexOf(word);
        builder.setSpan(colorSpan, start, word.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordText.setText(builder);
    }

    /**
     * Unlike the message path, this accepts an empty keyword: the tip is hidden, and
     * updateFriendList returns without touching the list.
     */
    public void search(String keyword) {
        this.keyword = keyword;

        updateSearchWordTip();
        updateFriendList();
    }
}
