/*
 * Shows a report screen for either a user or a room and sends the report on the HTTP thread when
 * submit is clicked. The "extra_type" extra picks the kind of report. reportType is read in
 * onPreInitView and must be set before onInitView picks the tips text. onInitData copies the
 * remaining extras into fields that the background task in submit reads later. The result of the
 * network call decides which toast is shown and whether the screen closes.
 */
package friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.WerewolfApi;
import api.net.ReportApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class AccuseUI extends BaseActivity implements View.OnClickListener {
    /**
     * Read only by the room branch (type 2) of submit, together with ownerName, roomId and
     * roomName.
     */
    private int ownerId;
    private String ownerName;
    private long roomId;
    private String roomName;
    private int isLock;
    private String roomRecordId;
    private int userId;
    /**
     * submit also handles 5, which goes to WerewolfApi instead of ReportApi; every other value
     * ends in the failure toast.
     */
    private int reportType;//1为举报用户,2为举报房间
    private TextView tipsText;

    /**
     * Always opens a user report: only type 1 and the user id are put in the intent, so the owner
     * and room fields keep their 0 or null defaults.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, AccuseUI.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_report);
    }

    @Override
    protected void onPreInitView() {
        // A missing extra defaults to 1, so the screen then acts as a user report.
        reportType = getIntent().getIntExtra("extra_type", 1);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.accuse);
        tipsText = findViewById(R.id.tips);
        findViewById(R.id.submit).setOnClickListener(this);
        // Only a room report changes the tips; every other type keeps the text from the layout.
        if (reportType == 2) {
            tipsText.setText(R.string.common_report_room_tips);
        }
    }

    @Override
    protected void onInitData() {
        // Missing numeric extras become 0 and missing strings become null; the room fields go
        // unread unless reportType is 2.
        userId = getIntent().getIntExtra("extra_user_id", 0);
        ownerId = getIntent().getIntExtra("extra_owner_id", 0);
        ownerName = getIntent().getStringExtra("extra_owner_name");
        roomId = getIntent().getLongExtra("extra_room_id", 0);
        roomName = getIntent().getStringExtra("extra_room_name");
        isLock = getIntent().getIntExtra("extra_is_lock", 0);
        roomRecordId = getIntent().getStringExtra("extra_room_record_id");
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            submit();
        }
    }

    private void submit() {
        // Connectivity is checked before the waiting dialog appears, so an offline tap only gives
        // a toast and starts no background work.
        if (!NetworkHelper.isAvailable(this)) {
            showToast(R.string.common_network_unavailable);
            return;
        }
        // Every branch of the background task below reaches dismissWaitingDialog, so the dialog
        // never stays up after the call returns.
        showWaitingDialog(R.string.common_submitting, 15000);
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                int masterId = MasterManager.getMasterId();
                // When MasterManager.isNormal() is false, the report is sent under the fixed name
                // "GuestName" instead of the master's name.
                String masterName = MasterManager.isNormal() ? MasterManager.getMasterName() : "GuestName";
                int[] otherReasons = new int[]{5};
                String reportUserName = UserCardLoader.getUserNameById(userId);
                // Replaces a null cached name with an empty string, so reportTask never receives
                // null for it.
                if (reportUserName == null) reportUserName = "";
                if (reportType == 1) {
                    // Code 0 closes the screen, -3 shows the forbidden toast, and any other code
                    // shows the failure toast but leaves the screen open so the user can submit
                    // again.
                    int code = ReportApi.reportTask(0, masterId, masterName, userId, reportUserName, otherReasons);
                    dismissWaitingDialog();
                    if (code == 0) {
                        showToast(R.string.accuse_success);
                        finish();
                    } else if (code == -3) {
                        showToast(R.string.accuse_user_forbidden);
                    } else {
                        showToast(R.string.accuse_failed);
                    }
                } else {
                    // Starts false, so any type other than 2 or 5 falls through to the failure
                    // toast.
                    boolean isSuccess = false;
                    if (reportType == 2) {
                        isSuccess = ReportApi.reportRoomLock(masterId, masterName, ownerId, ownerName, roomId, roomName, isLock, otherReasons);
                    } else if (reportType == 5) { //上报狼人杀
                        // The werewolf report's result is not read; the screen closes at once, and
                        // the check below skips every toast for type 5.
                        WerewolfApi.reportWerewolfPlayer(userId);
                        finish();
                    }
                    dismissWaitingDialog();
                    if (reportType != 5) {
                        if (!isSuccess) {
                            showToast(R.string.accuse_failed);
                        } else {
                            showToast(R.string.accuse_success);
                            finish();
                        }
                    }
                }
            }
        });

    }
}
