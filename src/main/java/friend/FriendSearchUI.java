/*
 * Searches the local friend list while the user types, matching the text against cached and stored
 * names. Numeric input longer than four digits is also matched against user ids. Results go into
 * FriendSearchAdapter along with the keyword. An empty result shows the no-data view. Messages
 * from the friend layer either run the search again without hiding the keyboard or only redraw the
 * rows. hiddenView acts as an overlay that is shown while the input has focus; tapping it hides
 * the keyboard and makes the input unfocusable until the input is tapped again.
 */
package friend;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.adapter.FriendSearchAdapter;
import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.List;

import renlalia.widget.SearchClearableEditText;

public class FriendSearchUI extends BaseActivity implements View.OnClickListener {
    private TextView searchButton;
    private SearchClearableEditText searchInput;
    private View noDataView;
    private View hiddenView;
    private FriendSearchAdapter resultAdapter;
    private PtrWithListView resultList;

    @Override
    protected boolean handleMessage(Message message) {
        // Ids that can change which friends exist rerun the search with needHideInput false; ids
        // that only change row details call notifyDataSetChanged without recomputing matches.
        switch (message.what) {
            case 40060001:
                // Reruns only on success and only when arg2 is now a friend.
                if (message.arg1 == 0 && FriendManager.isFriend(message.arg2)) {
                    search(false);
                }
                break;
            case 40060008:
                search(false);
                break;
            case 40060004:
                if (message.arg1 == 0) {
                    search(false);
                }
                break;
            case 40060011:
                search(false);
                break;
            case 40060012:
                resultAdapter.notifyDataSetChanged();
                break;
            case 40060018:
                resultAdapter.notifyDataSetChanged();
                break;
            case 40060024:
                resultAdapter.notifyDataSetChanged();
                break;
            case 40030002:
                // Redraws only on success and only when the changed user is a friend.
                if (message.arg1 == 0 && FriendManager.isFriend(message.arg2)) {
                    resultAdapter.notifyDataSetChanged();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_search);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.friends_search);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.friend_search);
        resultList = (PtrWithListView) findViewById(R.id.list_friend);
        noDataView = findViewById(R.id.search_friend_no_data_view);
        hiddenView = findViewById(R.id.search_renlalia_hidden_view);
        // Starts empty; rows appear only after the first search.
        resultAdapter = new FriendSearchAdapter(getContext(), new ArrayList<>());
        resultList.getListView().setAdapter(resultAdapter);
        resultList.getListView().setOnItemClickListener(resultAdapter);
        resultList.setPullToRefreshEnabled(false);
        // Stays disabled until the input holds non-blank text, as set by the watcher below.
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(this);
        hiddenView.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        noDataView.setVisibility(View.GONE);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and clears the
                // results.
                if (s.toString().trim().length() != 0) {
                    searchButton.setEnabled(true);
                    // Searches on every edit without hiding the keyboard, so typing can continue.
                    search(false);
                    if (hiddenView.getVisibility() != View.VISIBLE) {
                        hiddenView.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchButton.setEnabled(false);
                    noDataView.setVisibility(View.GONE);
                    // Clearing the input empties the results and the no-data state, then gives
                    // focus and the keyboard back to the input.
                    resultAdapter.getItems().clear();
                    resultAdapter.notifyDataSetChanged();
                    showSearchInput();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action; a hardware key sends both down and up,
                // and only ACTION_DOWN searches, so one press does not run the search twice.
                if (event != null) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                }

                search(true);
                // Returning true consumes the editor action.
                return true;
            }
        });
        // The screen opens with the input focused and the keyboard shown.
        showSearchInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_search:
                search(true);
                break;
            case R.id.et_search:
                showSearchInput();
                break;
            case R.id.search_renlalia_hidden_view:
                hideSearchInput();
                break;
            default:
                break;
        }
    }

    private int[] messageIds = new int[]{
            40060004,
            40060008,
            40060001,
            40060012,
            40060011,
            40000025,
            40000024,
            40060018,
            40030004,
            40060024,
            40030002
    };

    private void search(boolean needHideInput) {
        if (needHideInput) {
            ActivityHelper.hideSoftInput(FriendSearchUI.this, searchInput);
        }
        int tempInputInt = 0;
        int length = searchInput.getText().toString().trim().length();
        // Blank input returns before any matching and leaves the current results as they are.
        if (length == 0) {
            return;
        }
        String tempStr = searchInput.getText().toString().trim();
        List<Friend> result = new ArrayList<Friend>();
        List<Friend> sortLists = FriendManager.getSortedFriends();
        // Walks the friends in FriendManager's sorted order, so results keep that order.
        for (int i = 0, s = sortLists.size(); i < s; i++) {
            Friend personInfo = sortLists.get(i);
            // A long numeric input is matched exactly against the user id
            if (TextHelper.isNumeric(tempStr)) {
                // Only input of five or more digits is matched against ids: for "12345" and a
                // friend whose id is 12345, that friend is added and the loop breaks, so the
                // result holds only earlier name matches plus this friend.
                if (length > 4) {
                    try {
                        // A numeric string beyond the int range throws NumberFormatException; it
                        // is printed, and that friend goes on to the name checks.
                        tempInputInt = Integer.parseInt(tempStr);
                        if (tempInputInt == personInfo.getUserId()) {
                            result.add(personInfo);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // String.contains gives a case-sensitive substring match; each continue stops a friend
            // whose cached name and stored name both match from being added twice.
            if (UserCardLoader.getUserNameById(personInfo.getUserId()).contains(tempStr)) {
                result.add(personInfo);
                continue;
            }
            if (personInfo.getUserName().contains(tempStr)) {
                result.add(personInfo);
                continue;
            }

        }
        // The keyword is set before showResults calls notifyDataSetChanged, so the redrawn rows
        // see it.
        resultAdapter.setKeyword(tempStr);
        showResults(result);
    }

    private void showResults(List<Friend> searchFriends) {
        resultAdapter.getItems().clear();
        // A null or empty result shows the no-data view and leaves the adapter empty.
        if (searchFriends != null && searchFriends.size() != 0) {
            resultAdapter.getItems().addAll(searchFriends);
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            resultAdapter.getItems().clear();
        }
        resultAdapter.notifyDataSetChanged();
        // The overlay is hidden after every search, including searches started by messages.
        hiddenView.setVisibility(View.GONE);
    }

    private void hideSearchInput() {
        // Making the input unfocusable keeps the keyboard from reopening; tapping the input calls
        // showSearchInput, which makes it focusable again.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        hiddenView.setVisibility(View.GONE);
        ActivityHelper.hideSoftInput(this);
    }

    private void showSearchInput() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        hiddenView.setVisibility(View.VISIBLE);
        // Focus is requested before the keyboard is shown, so the keyboard attaches to the input.
        ActivityHelper.showSoftInput(FriendSearchUI.this, searchInput);
    }
}
