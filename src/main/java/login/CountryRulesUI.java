/*
 * Lets the user pick a country dialing code from a list whose first country stays on top while the
 * rest are sorted. buildLetterIndex maps each first letter to the first list position that uses
 * it, and the side scroller uses that map to jump the list while a floating letter is shown. A tap
 * stores "+" plus the country code, and finish() always returns it under "country_code" with
 * RESULT_OK.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.LetterListViewListener;
import cn.velmeria.lmkit.widget.QuickLocateListView;

import com.mobeta.android.dslv.DragSortListView;
import com.torvedor.music.R;

import common.config.AppConfig;
import common.config.model.Country;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import login.adapter.CountryCodeAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CountryRulesUI extends BaseActivity implements AdapterView.OnItemClickListener {
	private DragSortListView listView;
    private CountryCodeAdapter adapter;
    private TextView floatLetter;
    /**
     * Returned unchanged when finish runs without a tap, for example after Cancel or Back.
     */
    public String selectedCountryCode = "+86";
    private QuickLocateListView quickLocateView;

    // <Letter, FirstCountryPosition>
    private Map<String, Integer> letterIndex;

    public static void start(BaseActivity context) {
        Intent intent = new Intent(context, CountryRulesUI.class);
        // The caller receives the choice in onActivityResult with request code 1.
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_country_rules);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        listView = (DragSortListView) findViewById(R.id.list);
        floatLetter = (TextView) findViewById(R.id.float_letter);//快速索引文字提示(浮层提示)
        quickLocateView = (QuickLocateListView) findViewById(R.id.fast_scroller);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        HeaderMode lm = HeaderMode.TEXT;
        HeaderMode mm = HeaderMode.TEXT;
        HeaderMode rm = HeaderMode.NONE;
        initHeader(lm, mm, rm);
        getHeader().getLeftText().setText(getString(R.string.common_cancel));
        getHeader().getTitleText().setText("选择国家或地区");

        List<Country> list = AppConfig.getCountryList();
        //首项不参与排序,剩余部分从A-Z排列
        Country head=list.get(0);
        // The first country is taken out before sorting and put back at index 0, so it never
        // moves.
        list.remove(0);
        Collections.sort(list);//剩余部分再排序
        list.add(0,head);
        // The index is built from the final order, so its positions match the adapter rows.
        buildLetterIndex(list);
        adapter = new CountryCodeAdapter(this,list,letterIndex);
        listView.setAdapter(adapter);
        quickLocateView.setOnTouchingLetterChangedListener(new LetterTouchListener());
        listView.setOnItemClickListener(this);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 建立首字母到列表中首个对应国家位置的索引表
     * @param sortedList
     */
    private void buildLetterIndex(List<Country> sortedList) {
        letterIndex = new HashMap<>();
        // An empty list leaves the map empty, and every letter lookup then returns -1.
        if (sortedList.size() == 0)
            return;
        for (int i = 0; i < sortedList.size(); i++) {
            Country info = sortedList.get(i);
            String key;
            // Countries without pinyin get "#", the country named 中国 gets "★", and any other
            // country gets its first pinyin letter with case kept, so "a" and "A" are different
            // keys.
            if (TextUtils.isEmpty(info.getPinyin())) {
                key = "#";
            } else if ("中国".equals(info.getName())) {
                key = "★";
            } else {
                char c = info.getPinyin().charAt(0);
                if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) {
                    key = String.valueOf(c);
                } else {
                    key = "#";
                }
            }
            // Only the first position for each key is stored; since the list is sorted, that is
            // where the letter starts, and the fixed head claims its own key first.
            if (!letterIndex.containsKey(key)){
                letterIndex.put(key, i);
            }
        }
    }

    @Override
    public void finish() {
        // 国家码选择结果返回
        Intent intent = new Intent();
        // RESULT_OK is set on every finish, including a cancel, which returns the default code.
        intent.putExtra("country_code", selectedCountryCode);
        setResult(RESULT_OK, intent);
        super.finish();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedCountryCode = "+" + ((Country)adapter.getItem(position)).getCode();
        AppLogger.d("CountryRulesUI", "onItemClick: position  " + position + "  item  " + adapter.getItem(position));
        finish();
	}

    /******************************侧边快速定位滑块**********************************************/
    private class LetterTouchListener extends LetterListViewListener {
        /**
         * Holds the pending hide of the floating letter, so a new touch or release can cancel it.
         */
        private Timer hideTimer;

        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter == null)
                return;

            int position = getPositionForLetter(s);
            // -1 means no country starts with that letter; the list stays put, but the letter is
            // still shown.
            if (position != -1) {
                listView.setSelection(position);
            }

            floatLetter.setText(s);
            floatLetter.setVisibility(View.VISIBLE);

            if (hideTimer != null) {
                // Stops a hide scheduled by an earlier release while the finger is still on the
                // scroller.
                hideTimer.cancel();
            }
        }

        @Override
        public void onTouchingLetterOver() {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            // Each release starts a new Timer that hides the letter after 500 ms and then cancels
            // itself so its thread ends.
            final Timer timer = new Timer();
            hideTimer = timer;
            hideTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    // TimerTask runs on the Timer's own thread, so the visibility change is posted
                    // to the UI thread.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            floatLetter.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }, 500);
        }

        public int getPositionForLetter(String id) {
            Integer index = letterIndex.get(id);
            return index != null ? index.intValue() : -1;
        }
    }
}
