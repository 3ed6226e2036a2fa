/*
 * Lists rooms whose names match a search keyword and is driven by messages from the surrounding
 * search screen. A 40120085 message stores the keyword and clears the list, and when arg1 is 1 it
 * starts a paged name search; the ChatRoomWebApi reply is sent back to the fragment's handler as
 * message 131, 200 ms later, so onSearchResult runs on the handler. Each page is appended to
 * results, and load-more asks for the next page with the saved cursor. A 40120076 message instead
 * shows a single room with load-more turned off.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import chatroom.core.adapter.RoomSearchAdapter;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchAllUI extends BaseFragment implements OnRefreshListener {

    /**
     * Derived from the last result's finished flag and passed to onRefreshComplete as the
     * end-of-list signal.
     */
    private boolean hasMore  = false;
    /**
     * Cursor for the next page, taken from the first value of the result extra; a new search
     * starts from "".
     */
    private String nextCursor ="";
    /**
     * Holds every page received for the current keyword; it is cleared only when a new keyword
     * message arrives.
     */
    private List<RoomInfo> results  = new ArrayList<>();
    private String keyword = "";
    private PtrWithListView resultList;
    private RoomSearchAdapter adapter;
    private ViewGroup resultContainer;
    private ViewGroup noResultPage;
    /**
     * Message 131 is not listed because searchRooms sends it straight to this fragment's handler.
     */
    private int[] searchTypes = {40120085,
                                 40000016,
                                40120076};

    @Override
    protected boolean onHandleMessage(Message msg) {
        AppLogger.d("RoomSearchAllUI handleMessage msg.what="+msg.what);
        switch (msg.what) {
            case 40120076:
                // A non-zero arg1 shows the empty page; otherwise the list is replaced by the one
                // room in msg.obj, with that room's search key used for highlighting.
                if (msg.arg1 == 0) {
                    showResults();
                    resultList.setLoadMoreEnabled(false);
                    adapter.getItems().clear();
                    adapter.setKeyword("");
                    adapter.setKeyword(((RoomInfo)msg.obj).getSearchKey());
                    adapter.getItems().add((RoomInfo) msg.obj);
                    adapter.notifyDataSetChanged();
                }else {
                    showNoResult();
                }
                break;
            case 40000016:
                // Skipped while the room tab is active and the all tab is not; otherwise only
                // error code 1020047 switches to the empty page.
                if(!RoomSearchNewUI.allTabActive && RoomSearchNewUI.roomTabActive){
                    break;
                }
                if(msg.arg1==1020047){
                    showNoResult();
                }
                break;
            case 40120085:
                keyword = (String)msg.obj;
                results.clear();
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                // Any keyword message clears the list, but only an arg1 of 1 also starts the first
                // page, with 24 rooms per page and no cache.
                if(msg.arg1==1){
                    searchRooms(keyword,"",24,false);
                }
                break;
            case 131:
                onSearchResult((ApiResult<List<RoomInfo>>) msg.obj);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ui_room_search_result, container, false);
        resultList = rootView.findViewById(R.id.list_room_result);
        resultContainer = resultList;
        noResultPage = rootView.findViewById(R.id.room_search_no_result_page);
        adapter = new RoomSearchAdapter(getActivity(), new ArrayList<RoomInfo>(),2);
        resultList.getListView().setAdapter(adapter);
        resultList.getListView().setOnItemClickListener(adapter);
        resultList.setOnRefreshListener(this);
        resultList.setEmptyText(R.string.chat_room_search_not_found_tips);
        resultList.bindEmptyViewToList();
        resultList.setPullToRefreshEnabled(false);
        registerMessages(searchTypes);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showResults() {
        resultContainer.setVisibility(View.VISIBLE);
        noResultPage.setVisibility(View.GONE);
    }

    private void showNoResult() {
        resultContainer.setVisibility(View.GONE);
        noResultPage.setVisibility(View.VISIBLE);
    }

    /**
     * The request is started on the HTTP thread through Dispatcher; the completion closes the
     * waiting dialog and hands the result to the handler after a 200 ms delay.
     */
    private void searchRooms(final String keyword, final String cursor, final int size,final boolean isCache) {
        Dispatcher.runOnHttpThread(new Runnable(){
            @Override
            public void run() {
                ChatRoomWebApi.findRoomByName(keyword,cursor,size,isCache,new CompletionListener<List<RoomInfo>>() {
                    @Override
                    public void onCompleted(ApiResult<List<RoomInfo>> result) {
                        AppLogger.d("RoomSearchAllUI before onCompleted result.size ="+(result.getData() == null ? 0 : result.getData().size()));
                        dismissWaitingDialog();
                        Message msg = new Message();
                        msg.what = 131;
                        msg.obj = result;
                        getHandler().sendMessageDelayed(msg, 200);
                    }
                });
            }
        });
    }

    private void onSearchResult(ApiResult<List<RoomInfo>> result){
        AppLogger.d("RoomSearchAllUI dealwithFindRoomResult onCompleted retutn result.string="+result.toString());
        if (result.isSuccess()) {
            // The extra is a Combo2 whose first value becomes nextCursor; hasMore is the inverse
            // of isFinished.
            Combo2 page = (Combo2) result.getExtra();
            nextCursor = (String) page.getV1();
            int cursor2 = (int) page.getV2();
            hasMore = !result.isFinished();
            if (result.getData()!=null && result.getData().size() > 0) {
                AppLogger.d("RoomSearchAllUI dealwithFindRoomResult  result.getObject().size="+result.getData().size());
                showResults();
                // The adapter is rebuilt from the accumulated results, so pages append: pages of
                // 24 and then 10 rooms show 34 rows.
                adapter.getItems().clear();
                adapter.setTopicMode(false);
                adapter.setKeyword(keyword);
                results.addAll(result.getData());
                adapter.getItems().addAll(results);
                adapter.notifyDataSetChanged();
                resultList.setLoadMoreEnabled(true);
            } else {
                // The empty page appears only when nothing is listed yet, so an empty or failed
                // later page keeps the rows already shown.
                if(adapter.getItems().size()==0) {
                    showNoResult();
                }
            }
        }else {
            if(adapter.getItems().size()==0) {
                showNoResult();
            }
        }
        // Reports on every reply whether the list is empty and whether the end has been reached,
        // including after failures.
        resultList.onRefreshComplete(adapter.isEmpty(),!hasMore);
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {

    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMore) {
        searchRooms(keyword,nextCursor, 24,false);
    }
}
