/*
 * Vertical layout for a chat input box with a container for one attachable function panel and a
 * horizontal strip of keyword images suggested from short sent text. switchFunction places a panel
 * in the container and reports show, hide and change events through a lazily made
 * InputBoxObserver. That observer's FunctionListener calls come back through a single
 * FunctionVisibilityListener bound to the latest observable panel. Keyboard height and visibility
 * arrive through setSoftInputHeight; they set the panel height and the swipe threshold, and decide
 * whether a panel waits for the keyboard to close. Keyword lookups use the static maps and stored
 * lists of KeywordsCache.
 */
package common.widget.inputbox.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import api.net.ApiResult;
import api.net.EmojiWebApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.settings.AppSettings;
import common.widget.inputbox.KeywordItem;
import common.widget.inputbox.adapter.KeywordsAdapter;

import message.chat.StringIntIntCallback;

import java.util.ArrayList;
import java.util.List;

public class InputBoxView extends LinearLayout implements KeywordsAdapter.KeywordClickListener {

    private View rootView;
    private ViewStub stub;

    public Fragment fragment;
    public FragmentActivity activity;

    private RecyclerView keywordsList;
    private KeywordsAdapter keywordsAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<KeywordItem> keywords = new ArrayList<>();
    private String lastKeyword; // 上次检索的关键字;
    private StringIntIntCallback keywordSendListener;   // 关键字点击消息发送监听;

    private ViewGroup functionContainer;
    private InputBoxObserver observer;
    private FunctionVisibilityListener functionVisibilityListener;

    /**
     * Keyboard height in pixels. It is positive once init runs and serves as both the panel height
     * and the base of the swipe threshold.
     */
    private int softInputHeight;
    private InputFunction currentFunction;
    private boolean softInputVisible;

    public InputBoxView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public InputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    private void init() {
        rootView = inflate(getContext(), R.layout.view_input_box, this);
        keywordsList = findViewById(R.id.chat_input_keywords_recyclerview);
        stub = rootView.findViewById(R.id.stub_input_box_bar);

        functionContainer = rootView.findViewById(R.id.input_box_function_container);
        functionVisibilityListener = new FunctionVisibilityListener();
        // The inflated layout may already hold a panel, and the container is shown only in that
        // case.
        if (functionContainer.getChildCount() == 0) {
            functionContainer.setVisibility(GONE);
        } else {
            functionContainer.setVisibility(VISIBLE);
        }

        // The settings store is skipped in the layout editor, so the fallback below applies there.
        if (!isInEditMode()) {
            softInputHeight = AppSettings.getKeyBoardHeight();
        }
        // With no stored height, the default is 198 dp converted to pixels for this screen.
        if (softInputHeight == 0) {
            softInputHeight = ViewHelper.dp2px(getContext(), 198);
        }

        currentFunction = null;

        keywordsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        keywordsAdapter = new KeywordsAdapter(getContext(), keywords);
        keywordsList.setAdapter(keywordsAdapter);
        keywordsAdapter.setListener(this);
        // Any touch on the strip restarts the auto-hide timer. Returning false lets the list still
        // scroll.
        keywordsList.setOnTouchListener(this::onKeywordsTouch);
    }

    private boolean onKeywordsTouch(View v, MotionEvent event) {
        keywordsList.removeCallbacks(hideRunnable);
        keywordsList.postDelayed(hideRunnable, 10000);
        return false;
    }

    /**
     * Works once per stub, since ViewStub.inflate replaces the stub in its parent.
     */
    protected void inflateStub(int layoutId, int stubId) {
        stub.setLayoutResource(layoutId);
        stub.setInflatedId(stubId);
        stub.inflate();
    }

    /**
     * Null closes the current panel unless that panel is auto-hide, in which case nothing happens
     * and the method returns false. It returns true only when a close happened; opening a panel
     * always returns false.
     */
    public boolean switchFunction(InputFunction function) {
        if (function == null) {
            if (currentFunction == null || !currentFunction.isAutoHide()) {
                // Change listeners hear about null before the old panel's hide event, and then the
                // container is emptied.
                onFunctionChanged(function);
                hideFunction(currentFunction);
                currentFunction = function;
                setFunctionLayout(null);
                return true;
            }
        } else {
            onFunctionChanged(function);
            if (function.isObservable()) {
                // One listener instance is reused, and removing it first keeps it from being
                // registered twice when it is rebound to the new panel.
                getInputBoxObserver().removeFunctionListener(functionVisibilityListener);
                getInputBoxObserver().addFunctionListener(functionVisibilityListener.bindFunction(function));
            }

            setFunctionLayout(function.getView());
            // A height-matching panel grows to the keyboard height only when that is larger. For
            // example, a keyboard of 800 px and a panel height of 600 gives 800, while a panel
            // height of 900 keeps the layout height.
            if (function.isMatchHeight()) {
                ViewGroup.LayoutParams layoutParams = function.getView().getLayoutParams();
                if (softInputHeight > function.getHeight()) {
                    layoutParams.height = softInputHeight;
                }
            }

            // While the keyboard is up, an observable panel is placed but hidden and the keyboard
            // is closed. FunctionVisibilityListener.showFunction later reveals it because it is
            // marked hidden.
            if (softInputVisible && function.isObservable()) {
                function.getView().setVisibility(View.GONE);
                function.setHidden(true);
                ActivityHelper.hideSoftInput((Activity) getContext());
            } else {
                function.getView().setVisibility(View.VISIBLE);
                showFunction(function);
            }

            // Set after showFunction, so show listeners still see the previous panel through
            // getCurrentFunction.
            this.currentFunction = function;
        }
        return false;
    }

    public InputFunction getCurrentFunction() {
        return currentFunction;
    }

    private void setFunctionLayout(View view) {
        if (view != null) {
            functionContainer.setVisibility(View.VISIBLE);
            functionContainer.removeAllViews();
            functionContainer.addView(view);
        } else {
            functionContainer.setVisibility(View.GONE);
            functionContainer.removeAllViews();
        }
    }

    public boolean onSwipe(int direction) {
        // Distances under half the keyboard height are ignored. With a 600 px keyboard, a positive
        // value of 300 or more hides panels and a negative one of 300 or more shows them.
        if (Math.abs(direction) < softInputHeight / 2) return false;
        if (direction > 0) {
            return hideFunctions();
        } else if (direction < 0) {
            return showFunctions();
        }
        return false;
    }

    public void setSoftInputHeight(int height) {
        // Only a new positive height is kept and persisted. Zero marks the keyboard as hidden and
        // leaves the last height in place.
        if (height > 0 && softInputHeight != height) {
            softInputHeight = height;
            AppSettings.setKeyBoardHeight(height);
        }
        softInputVisible = height > 0;
    }

    protected void showFunction(InputFunction function) {
        registerFunction(function);
    }

    protected void hideFunction(InputFunction function) {
        unregisterFunction(function);
    }

    public InputBoxObserver getInputBoxObserver() {
        if (observer == null) observer = new InputBoxObserver();
        return observer;
    }

    void onFunctionChanged(InputFunction function) {
        getInputBoxObserver().notifyFunctionChanged(function);
    }

    void registerFunction(InputFunction function) {
        getInputBoxObserver().notifyFunctionShow(function);
    }

    void unregisterFunction(InputFunction function) {
        getInputBoxObserver().notifyFunctionHide(function);
    }

    boolean hideFunctions() {
        return getInputBoxObserver().hideFunctions();
    }

    boolean showFunctions() {
        return getInputBoxObserver().showFunctions();
    }

    /**
     * Passes observer requests to the panel it is bound to. With nothing bound, both callbacks
     * return false.
     */
    private class FunctionVisibilityListener implements InputBoxObserver.FunctionListener {
        InputFunction function;

        public FunctionVisibilityListener bindFunction(InputFunction function) {
            this.function = function;
            return this;
        }

        @Override
        public boolean hideFunction() {
            if (this.function == null) return false;
            // An auto-hide panel is only hidden and stays current. Any other panel is closed
            // through switchFunction, but only if it is still current. True is returned in either
            // case.
            if (this.function.isAutoHide()) {
                InputBoxView.this.hideFunction(function);
                function.getView().setVisibility(View.GONE);
            } else if (function == currentFunction) {
                InputBoxView.this.switchFunction(null);
            }
            return true;
        }

        @Override
        public boolean showFunction() {
            if (this.function == null) return false;
            // A panel is shown again if it is auto-hide or was held back while the keyboard was
            // open.
            if (function.isAutoHide() || function.isHidden()) {
                function.setHidden(false);
                InputBoxView.this.showFunction(function);
                function.getView().setVisibility(View.VISIBLE);
                return true;
            } else {
                // Otherwise the request is refused. A current panel is unbound so later requests
                // do nothing, and a panel that is no longer current triggers the onFunctionClosed
                // hook.
                if (function == currentFunction) {
                    bindFunction(null);
                } else {
                    onFunctionClosed();
                }
                return false;
            }
        }
    }

    protected void onFunctionClosed() {

    }


    public void onInputChanged(boolean isSend, CharSequence s) {
        if (!isSend) {
            return;
        }
        // Only text of 1 to 7 characters is looked up; anything else, including empty text, hides
        // the strip.
        if (s.length() > 0 && s.length() < 8) {
            searchKeywords(s.toString());
        } else {
            hideKeywords();
        }
    }

    /**
     * 智能提示关键字;
     */
    private void searchKeywords(final String str) {
        // Remembered before any request so that late answers for older text can be dropped.
        lastKeyword = str;
        if (KeywordsCache.keywordIndex.size() == 0) {
            // 本地未保存关键字;
            EmojiWebApi.getExpressionKeywords();
            hideKeywords();
            return;
        }

        if (KeywordsCache.keywordIndex.containsKey(str)) {
            // 本地含有此关键字索引;
            String jsonName = KeywordsCache.keywordIndex.get(str);
            fetchKeywords(str, jsonName);
            return;
        }

        hideKeywords();
    }

    /**
     * Uses the cached list when present. Otherwise it requests the list by json name and text and
     * handles the answer in onKeywordsFetched.
     */
    private void fetchKeywords(final String str, final String jsonName) {
        if (!TextUtils.isEmpty(jsonName)) {
            if (KeywordsCache.keywordCache.containsKey(jsonName)) {
                displayKeywords(jsonName, str);
            } else {
                //获取索引相关表情数据;
                EmojiWebApi.getExpressionsByKeyword(jsonName, str, result -> {
                    onKeywordsFetched(str, jsonName, result);
                });
            }
        } else {
            hideKeywords();
        }
    }

    private void onKeywordsFetched(String str, String jsonName, ApiResult result) {
        // Drops the answer if different text was searched since the request, and shows nothing
        // unless the cache now holds the list. Display is posted to the UI thread.
        if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(str)) {
            if (KeywordsCache.keywordCache.containsKey(jsonName)) {
                //UI处理与历史记录;
                Dispatcher.runOnUiThread(() -> onKeywordsReady(jsonName, str));
            }
        }
    }

    private void onKeywordsReady(String jsonName, String str) {
        displayKeywords(jsonName, str);
    }

    private void displayKeywords(String jsonName, String str) {
        keywords.clear();
        keywords.addAll(getCachedKeywords(jsonName));
        if (keywords.size() > 0) {
            showKeywordList(jsonName, str);
        } else {
            hideKeywords();
        }
    }

    private void showKeywordList(String jsonName, String str) {
        // Reports the text to EmojiWebApi.statisticsExpression each time the strip is shown.
        EmojiWebApi.statisticsExpression(str);

        // The adapter gets the json name, which comes back in onKeywordClick and keys the saved
        // order.
        keywordsAdapter.setKeyword(jsonName);
        keywordsAdapter.notifyDataSetChanged();

        keywordsList.scrollToPosition(0);
        keywordsList.removeCallbacks(hideRunnable);
        keywordsList.setVisibility(VISIBLE);
        // The strip hides itself after 10 seconds unless it is touched or shown again.
        keywordsList.postDelayed(hideRunnable, 10000);
    }

    public void hideKeywords() {
        keywordsList.removeCallbacks(hideRunnable);
        keywordsList.setVisibility(GONE);
    }

    Runnable hideRunnable = () -> hideKeywordList();

    private void hideKeywordList() {
        keywordsList.setVisibility(GONE);
    }

    @Override
    public void onKeywordClick(String keyword, KeywordItem item) {
        // The tapped item moves to the front of the saved order before the strip closes. Then the
        // onKeywordSent hook runs and the listener gets the image path, width and height.
        saveKeyword(keyword, item);
        hideKeywords();
        onKeywordSent();

        if (keywordSendListener != null) {
            keywordSendListener.onResult(item.getPath(), item.getWidth(), item.getHeight());
        }
    }

    public void onKeywordSent() {

    }

    public void setOnKeywordsImageSendListener(StringIntIntCallback listener) {
        keywordSendListener = listener;
    }

    /**
     * Moves an item to the head of the stored list; removal relies on KeywordItem equality.
     * Example: stored [B, A] and tapping A gives [A, B].
     */
    private void saveKeyword(String jsonName, KeywordItem item) {
        List<KeywordItem> imageKeywords = KeywordsCache.loadKeywords(jsonName);
        if (imageKeywords != null) {
            imageKeywords.remove(item);
        } else {
            imageKeywords = new ArrayList<>();
        }
        imageKeywords.add(0, item);
        KeywordsCache.saveKeywords(jsonName, imageKeywords);
    }

    /**
     * Returns the cached list with saved items moved to the front in their saved order, reordering
     * the list held in KeywordsCache.keywordCache itself. Example: cached [A, B, C] with saved [C,
     * X] prunes X, stores [C] and returns [C, A, B].
     */
    private List<KeywordItem> getCachedKeywords(String jsonName) {
        List<KeywordItem> keywords = KeywordsCache.keywordCache.get(jsonName);
        if (keywords != null && keywords.size() > 0) {
            List<KeywordItem> imageKeywords = KeywordsCache.loadKeywords(jsonName);
            if (imageKeywords != null && imageKeywords.size() > 0) {
                pruneKeywords(jsonName, keywords, imageKeywords);
                keywords.removeAll(imageKeywords);
                keywords.addAll(0, imageKeywords);
            }
        }
        return keywords;
    }

    private void pruneKeywords(String jsonName, List<KeywordItem> keywords, List<KeywordItem> imageKeywords) {
        boolean needUpdateCache = false;
        // Walks backwards so that removing by index does not skip the next element. Saved items no
        // longer offered are dropped, and the list is written back only if something changed.
        for (int i = imageKeywords.size() - 1; i >= 0; i--) {
            if (!keywords.contains(imageKeywords.get(i))) {
                imageKeywords.remove(i);
                needUpdateCache = true;
            }
        }
        if (needUpdateCache) {
            KeywordsCache.saveKeywords(jsonName, imageKeywords);
        }
    }

    public void setActivity(FragmentActivity activity) {

    }

    public void setFragment(Fragment fragment) {

    }
}
