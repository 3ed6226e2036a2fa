/*
 * Shows past searches as labels in a grid with a clear action, and reports a tap on a label to a
 * listener as the matching suggestion. The host supplies the list through setData and handles
 * clearing with its own click listener; this view stores no history itself.
 */
package search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvedor.music.R;

import java.util.List;

import search.adapter.LabelSearchAdapter;
import search.model.SearchSuggestion;

/***
 * 历史搜索记录
 */
public class SearchHistoryView extends RelativeLayout {
    private LabelSearchAdapter historyAdapter;
    private TextView clearText;
    private GridView historyGrid;

    private HistoryItemListener itemClickListener;

    public SearchHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_history, this);
        clearText = findViewById(R.id.search_history_clear);
        historyGrid = findViewById(R.id.search_history_content);

        historyAdapter = new LabelSearchAdapter(context);
        historyGrid.setAdapter(historyAdapter);
        historyGrid.setOnItemClickListener(this::onHistoryItemClick);
    }

    /**
     * Taps are ignored until a listener is set. The adapter item at the tapped position is cast to
     * SearchSuggestion before it is passed on.
     */
    private void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            historyAdapter.getItem(position);
            itemClickListener.onItemClick((SearchSuggestion) historyAdapter.getItem(position));
        }
    }

    /**
     * Replaces the shown items with the given list and refreshes the grid; data must be non-null
     * for addAll.
     */
    public void setData(List<SearchSuggestion> data) {
        historyAdapter.getItems().clear();
        historyAdapter.getItems().addAll(data);
        historyAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(HistoryItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setClearClickListener(View.OnClickListener listener) {
        clearText.setOnClickListener(listener);
    }

    public interface HistoryItemListener {
        void onItemClick(SearchSuggestion suggestion);
    }
}
