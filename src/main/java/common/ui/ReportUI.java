/*
 * Sends a report about a user, built from a ReportInfo passed in the Intent. onPreInitView copies
 * its fields, or closes the screen if it is missing, and the submit button calls submitReport.
 * With the network up, a waiting dialog opens. If reportSource is non-empty it is uploaded first
 * and the upload's returned data becomes the source sent with the report; otherwise an empty
 * source is used. submitAccusation loads the target's UserCard and sends
 * ChatRoomApi.chatroomReport; the result comes back as message 40120087, where arg1 0 shows
 * success and closes the screen and any other value shows failure.
 */
package common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

import com.torvedor.music.R;

import api.cpp.request.ChatRoomApi;
import api.net.ChatRoomWebApi;
import common.cache.UserCardLoader;
import common.model.ReportInfo;

public class ReportUI extends BaseActivity implements View.OnClickListener {

    private TextView submitButton;

    /**
     * Kept as a long but cast to int at both server calls, so only its low 32 bits are sent.
     */
    private long reportId;
    private String reportSource;
    private String reportContent;
    private int targetUserId;
    private int reportSourceType;
    private int reportType;

    /**
     * The key "extra_report_info" must match the one read in onPreInitView.
     */
    public static void start(Context context, ReportInfo reportInfo) {
        Intent intent = new Intent(context, ReportUI.class);
        intent.putExtra("extra_report_info", reportInfo);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {

        switch (message.what) {
            case 40120087:
                // This is one of the places that close the dialog opened without a timeout in
                // submitReport.
                dismissWaitingDialog();
                if (message.arg1 == 0) {
                    showToast(R.string.accuse_success);
                    finish();
                } else {
                    showToast(R.string.accuse_failed);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_report);
        // Registered in onCreate, before onPreInitView can finish the screen.
        registerMessages(40120087);
    }

    @Override
    protected void onPreInitView() {
        ReportInfo reportInfo = (ReportInfo) getIntent().getSerializableExtra("extra_report_info");
        if (reportInfo == null) {
            finish();
            return;
        }

        reportId = reportInfo.reportId;
        reportContent = reportInfo.reportContent;
        reportSource = reportInfo.reportSource;
        targetUserId = reportInfo.targetUserId;
        reportSourceType = reportInfo.reportSourceType;
        reportType = reportInfo.reportType;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.common_accuse);

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submitReport();
                break;
            default:
                break;
        }
    }

    private void submitReport() {
        // When the network check returns true, nothing is sent and no dialog appears.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        // The dialog has no timeout, so only message 40120087, a reportType of 2, or a user card
        // timeout closes it.
        showWaitingDialogWithoutTimeout(R.string.common_submitting);
        if (!TextUtils.isEmpty(reportSource)) {
            // The screen capture is uploaded under the target user and report id; the callback
            // passes the returned data on as the report source.
            ChatRoomWebApi.uploadRoomScreenCapture(reportSource, targetUserId, (int) reportId, (success, data) -> onSubmitResult(success, data));
        } else {
            submitAccusation("");
        }
    }

    private void onSubmitResult(boolean isUpload, String data) {
        submitAccusation(data);
    }

    /**
     * The parameter shadows the field: it holds either the upload's returned data or "".
     */
    private void submitAccusation(final String reportSource) {
        // For reportType 2 the dialog closes and no report request is sent.
        if (reportType == 2) {
            dismissWaitingDialog();
            return;
        }
        UserCardLoader.getUserCard(targetUserId, new Callback() {

            // Once set, later deliveries of the card are ignored, so at most one report is sent
            // per call.
            private boolean accusationSent = false;

            @Override
            public void onCallback(int tag, int errorCode, Object data) {
                // The loader's result is cast to UserCard; its user name goes into the report.
                UserCard userCard = (UserCard) data;
                onUserCardLoaded(tag, errorCode, userCard);
            }

            @Override
            public void onTimeout(int tag) {
                ReportUI.this.dismissWaitingDialog();
                showToast(R.string.accuse_failed);
            }

            public void onUserCardLoaded(int type, int tag, UserCard userCard) {
                if (accusationSent) {
                    return;
                }

                accusationSent = true;
                // The reporter's id and name come from MasterManager. The reply arrives later as
                // message 40120087.
                ChatRoomApi.chatroomReport((int) reportId, reportContent, reportSourceType, targetUserId, userCard.getUserName(),
                        MasterManager.getMasterId(), MasterManager.getMasterName(), reportType, reportSource);
            }

        }, false, false);
    }
}
