/*
 * Hosts a favorites screen with a tab header, whose logic lives in a FavoritePresenter. start
 * opens it at a given tab index. The screen adds no message listeners: the builder's pairs are
 * returned unchanged. onInitData refreshes the friend state and then selects the tab from
 * "tab_index", with 0 when the extra is absent.
 */
package friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.torvedor.music.R;

import common.ui.HeaderMode;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

public class FavoriteUI extends UIActivity {
    public static void start(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, FavoriteUI.class);
        intent.putExtra("tab_index", tabIndex);
        activity.startActivity(intent);
    }

    @Override
    protected Presenter providePresenter() {
        // Delegates to createPresenter, so a subclass that overrides that method changes which
        // presenter is used.
        return createPresenter();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected FavoritePresenter createPresenter() {
        return new FavoritePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_favorite);
    }

    @Override
    protected void onInitView() {
        // The middle slot of the header is a tab strip rather than a title.
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
    }

    /**
     * The casts below are valid because createPresenter returns a FavoritePresenter; the friend
     * state is refreshed before the page is selected.
     */
    @Override
    protected void onInitData() {
        ((FavoritePresenter) presenter).refreshFriendState();
        ((FavoritePresenter) presenter).selectPage(getIntent().getIntExtra("tab_index", 0));
    }
}
