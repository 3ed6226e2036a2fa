/*
 * Opens the room visitor privilege list. launch starts the activity, onInitView binds the list
 * container from the shared visitor layout, and onInitData sets the title. It then builds a
 * VisitorItemAdapter over that container with the items VisitorItemFactory builds for argument 1.
 */
package privilege;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import privilege.adapter.VisitorItemAdapter;
import privilege.adapter.VisitorItemFactory;

public class RoomVisitorRecordUI extends BaseActivity {

    private LinearLayout visitorList;
    public static void launch(Context context) {
        context.startActivity(new Intent(context, RoomVisitorRecordUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_visitor_record);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        visitorList = (LinearLayout) $(R.id.lv_permission);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.privilege_room);


        // The adapter is not stored, and it gets the container at construction. VisitorRecordUI
        // uses the same layout and passes 0.
        new VisitorItemAdapter(this, visitorList, VisitorItemFactory.buildVisitorItems(this, 1));

    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
