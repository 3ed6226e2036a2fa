/*
 * Shows saved search history and lets the user reuse or clear it. Tapping an entry sends message
 * 40330007 with its text, and the clear button asks for confirmation before the store is cleared.
 * The view is redrawn by refreshHistory, which also runs whenever message 40330008 arrives.
 */
package search.presenter;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;
import common.ui.UIFragment;

import java.util.List;

import search.BaseSearchFragment;
import search.manager.SearchHistoryStore;
import search.model.SearchSuggestion;
import search.widget.SearchHistoryView;

/**
 * 搜索历史Presenter
 */

public class SearchHistorySubPresenter extends SubPresenter<UIFragment> {

    private SearchHistoryView historyView = findView(R.id.search_history_view);

    public SearchHistorySubPresenter(BaseSearchFragment container) {
        super(container);

        historyView.setClearClickListener(this::dispatchClick);
        historyView.setOnItemClickListener(this::onHistoryItemClick);
    }

    private void dispatchClick(View view) {
        // Clearing always goes through the confirmation dialog in clear() rather than emptying the
        // store directly.
        clear();
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder m) {
        return m.add(40330008, this::onHistoryChanged).getPairs();
    }

    private void onHistoryChanged(Message message) {
        refreshHistory();
    }

    private void onHistoryItemClick(SearchSuggestion suggestion) {
        // Null suggestions are ignored, so no message is sent without text.
        if(suggestion!=null){
            MessageProxy.sendMessage(40330007, suggestion.getText());
        }
    }

    /**
     * 刷新历史
     */
    public void refreshHistory() {
        List<SearchSuggestion> history = SearchHistoryStore.getHistory();
        historyView.setData(history);
        // An empty history hides the whole history view.
        if (history.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.GONE);

        }
    }

    /**
     * 删除历史
     */
    @Override
    public void clear() {
        String clearMsg = AppUtils.getContext().getString(R.string.search_clear_history_tip);
        String pompt = AppUtils.getContext().getString(R.string.common_prompt);
        String ok = AppUtils.getContext().getString(R.string.common_ok);
        String cancel = AppUtils.getContext().getString(R.string.common_cancel);
        // Only the confirm button gets a listener here; the cancel listener is null.
        DialogUtil.showCustomTextDialog(getContainer().getContext(), pompt, clearMsg, ok, cancel, SearchHistorySubPresenter::onClearConfirmed, null);
    }

    /**
     * Clears only the store and leaves the on-screen list unchanged; the list changes only when
     * refreshHistory runs, for example on message 40330008.
     */
    private static void onClearConfirmed(DialogInterface d, int which) {
        d.dismiss();
        SearchHistoryStore.clearHistory();
    }
}
