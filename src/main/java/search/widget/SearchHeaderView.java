/*
 * Search bar header with a back button, cancel text and a clearable text field whose keyboard
 * search action runs the search. On that action the trimmed text goes to the registered listener
 * and into search history, except a numeric key equal to the current user's own id, which only
 * shows a tip. Hosts configure the view through applyState or applyStateRes and the click and
 * watcher setters after it is inflated. The text watcher set last is removed when the view leaves
 * the window.
 */
package search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.widget.ClearableEditText;

import com.torvedor.music.R;

import search.manager.SearchHistoryStore;

/***
 * 搜索头布局
 */
public class SearchHeaderView extends LinearLayout {
    private ImageButton backButton;
    private TextView cancelText;
    private ClearableEditText searchEdit;

    private SearchListener searchListener;
    private TextWatcher textWatcher;

    public SearchHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        inflate(context, R.layout.view_search_header, this);
        backButton = findViewById(R.id.search_back);
        cancelText = findViewById(R.id.search_cancel);
        searchEdit = findViewById(R.id.search_edit_text);

        searchEdit.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Returns true for the search action whether or not a search ran, and false for any other
     * action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = searchEdit.getText().toString().trim();

            // A numeric key is compared with the current user's id; if parseInt throws, the trace
            // is printed and the key is searched normally.
            if (TextHelper.isNumeric(key)) {
                try {
                    if (MasterManager.isMaster(Integer.parseInt(key))) {       //自己ID
                        AppUtils.showToast(R.string.search_self_id_tip);
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // History is written only when a listener is set, so without one the key is neither
            // searched nor saved.
            if (searchListener != null) {
                searchListener.onSearch(key);
                SearchHistoryStore.addHistory(key);
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the most recently set watcher is tracked, so that is the one removed here.
        searchEdit.removeTextChangedListener(textWatcher);
    }

    public void applyStateRes(boolean backButtonEnable, int editTextHint, boolean showCancelText) {
        // Resolves the hint resource through the app context and delegates; the int must be a
        // valid string resource id.
        applyState(backButtonEnable, AppUtils.getContext().getString(editTextHint), showCancelText);
    }

    public void applyState(boolean backButtonEnable, String editTextHint, boolean showCancelText) {
        if (backButtonEnable) {
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(GONE);
        }

        if (showCancelText) {
            cancelText.setVisibility(VISIBLE);
        } else {
            cancelText.setVisibility(GONE);
        }

        // A null or empty hint keeps whatever hint the field already has.
        if (!TextUtils.isEmpty(editTextHint)) {
            searchEdit.setHint(editTextHint);
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelText.setOnClickListener(listener);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        searchEdit.addTextChangedListener(this.textWatcher);
    }

    public void setOnSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Moves the cursor to the end of the new text; text must be non-null because its length is
     * read.
     */
    public void setText(String text) {
        searchEdit.setText(text);
        searchEdit.setSelection(text.length());
    }

    public interface SearchListener {
        void onSearch(String adapterSearchKey);
    }
}
