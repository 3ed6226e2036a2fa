/*
 * Lists emoji items fetched by EmojiImageLoader.loadEmojiList in an EmojiDownloadAdapter, with an
 * image empty view while the list has no rows. Messages 40210001 and 40210004 only redraw the
 * current rows.
 */
package message;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import api.net.ApiResult;
import api.net.CompletionListener;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import java.util.List;

import message.adapter.EmojiDownloadAdapter;
import common.widget.emoji.loader.EmojiImageLoader;
import common.widget.emoji.type.EmojiItem;

public class EmojiDownloadUI extends BaseActivity {
    private ListView listView;

    private EmojiDownloadAdapter adapter;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40210001:
            case 40210004:
                // The rows aren't replaced; only their displayed state is redrawn.
                adapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_emoji_download);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(40210001, 40210004);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.message_emoji_download);
        listView = (ListView) findViewById(R.id.list_kind);
        // The empty view picks its image from the master's gender setting and stays visible if
        // loading fails.
        EmptyViews.setEmptyView(listView, EmptyViews.createImageEmptyView(this, R.string.message_emoji_empty, UserSettings.isMasterGender()));
        adapter = new EmojiDownloadAdapter(this);
        listView.setAdapter(adapter);
        // The request starts as soon as the view is built, and items arrive in the callback.
        EmojiImageLoader.loadEmojiList(new CompletionListener<List<EmojiItem>>() {
            @Override
            public void onCompleted(ApiResult<List<EmojiItem>> result) {
                // A failed load is ignored, leaving the list empty.
                if (result.isSuccess()) {
                    adapter.setItems(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
