/*
 * Shows the gift giving records as a single GiftDetailsFragment of type 2 placed in the container
 * view, under a header with a text title.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 赠送礼物记录集合Activity
 */
public class GiftGiveDetailsUI extends BaseActivity {

    private GiftDetailsFragment detailsFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GiftGiveDetailsUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_send_record_wrapper);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.gift_giving_records);

        FragmentManager fm = getSupportFragmentManager();
        // If a GiftDetailsFragment already sits in the container, as after the activity is
        // recreated, it is reused instead of adding a second one on top.
        if (fm.findFragmentById(R.id.container) instanceof GiftDetailsFragment) {
            detailsFragment = (GiftDetailsFragment) fm.findFragmentById(R.id.container);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        detailsFragment = GiftDetailsFragment.newInstance(2);
        ft.add(R.id.container, detailsFragment);
        // commitAllowingStateLoss lets the add go through even when the activity state has already
        // been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
