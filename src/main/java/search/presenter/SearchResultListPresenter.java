/*
 * Shows one category of search results for a SearchRequest. It picks the matching list fragment,
 * puts it in the container, and sets the header text, the section title and the input hint. A new
 * search from the header writes the keyword into the stored request and broadcasts that request as
 * message 40330006 so the list can run it again. Message 40330010 carries whether the list is
 * empty, and the section title is hidden or shown to match. Header searches do nothing until
 * showQuery has stored a non-null request.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.List;

import search.FriendResultListFragment;
import search.GroupResultListFragment;
import search.RoomResultTabFragment;
import search.SearchResultListUI;
import search.UserResultListFragment;
import search.model.SearchRequest;
import search.widget.SearchHeaderView;

/**
 * 搜索结果列表Presenter
 */

public class SearchResultListPresenter extends Presenter<SearchResultListUI> {

    private SearchHeaderView header = findView(R.id.search_header);
    private TextView titleText = findView(R.id.search_type_title);
    private View titleRoot = findView(R.id.search_type_title_root);

    /**
     * The same object is changed in onSearch and sent as the message, so every receiver gets this
     * instance.
     */
    private SearchRequest query;

    public SearchResultListPresenter(SearchResultListUI container) {
        super(container);

        header.setBackClickListener(this::onBackClick);
        header.setOnSearchListener(this::onSearch);
    }


    private void onBackClick(View v) {
        getContainer().finish();
    }

    private void onSearch(String keyword) {
        // Ignored until showQuery has stored a request, and ignored for empty input.
        if (query != null && !TextUtils.isEmpty(keyword)) {
            query.setKeyword(keyword);

            MessageProxy.sendMessage(40330006, query);

        }
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder m) {
        return m.add(40330010, new MessageListener() {
            @Override
            public void handle(Message message) {
                updateTitleVisibility(message);
            }

            public void updateTitleVisibility(Message message) {
                // The message object must be a Boolean, and true means the list has no items.
                boolean empty = (Boolean) message.obj;
                if (empty) {
                    titleRoot.setVisibility(View.GONE);
                } else {
                    titleRoot.setVisibility(View.VISIBLE);

                }
            }
        }).getPairs();
    }

    /**
     * 加载搜索结果
     */
    public void showQuery(SearchRequest query) {
        this.query = query;
        if (this.query != null) {
            // When the request is enabled, the header shows its subtitle instead of its keyword.
            if (query.isEnabled()) {
                header.setText(query.getSubtitle());
            } else {
                header.setText(query.getKeyword());
            }

            int typeTitle = R.string.search_title_friend;//列表标题
            int searchType = R.string.search_title_user;//搜索分类
            String editTextHint;//输入框描述
            UIFragment resultFragment;
            // Type map: -1 is friends, 1 and 4 are users, 2 and 5 are rooms, 3 and 6 are groups,
            // and any other value falls back to users. For example, type 5 shows
            // RoomResultTabFragment with the room title and hint.
            switch (this.query.getType()) {
                case -1://搜索好友
                    resultFragment = FriendResultListFragment.newInstance(this.query);
                    typeTitle = R.string.search_title_friend;
                    searchType = R.string.search_title_friend_hint;
                    break;
                case 1://搜索用户
                case 4:
                    resultFragment = UserResultListFragment.newInstance(this.query);
                    typeTitle = R.string.search_title_user;
                    searchType = R.string.search_title_user;

                    break;
                case 2://搜索房间

                case 5:
                    resultFragment = RoomResultTabFragment.newInstance(this.query);
                    typeTitle = R.string.search_title_room;
                    searchType = R.string.search_title_room;
                    break;
                case 3://搜索群

                case 6:
                    resultFragment = GroupResultListFragment.newInstance(this.query);
                    typeTitle = R.string.search_title_group;
                    searchType = R.string.search_title_group;
                    break;

                default:
                    resultFragment = UserResultListFragment.newInstance(this.query);
                    typeTitle = R.string.search_title_user;
                    searchType = R.string.search_title_user;
                    break;

            }

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace removes the previous result fragment, so each call starts a new list.
            transaction.replace(R.id.container, resultFragment);
            transaction.commitAllowingStateLoss();

            titleText.setText(typeTitle);
            // The category name is put into the hint template, so type 2 or 5 gets the room name
            // in its hint.
            String typeHint = AppUtils.getContext().getString(searchType);
            editTextHint = AppUtils.getContext().getString(R.string.search_result_list_edit_text_hint, typeHint);

            //应用状态
            header.applyState(true, editTextHint, false);
        }

    }

}
