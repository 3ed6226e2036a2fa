/*
 * Shows the invitation poster screen and lets the user share a code or open the list and page
 * screens. The entry source and share parameters come from the launching intent, and defaults fill
 * in anything missing. The poster is then requested. The result is moved to the UI thread, where
 * the code text and both images are filled in and the code is stored. The click handlers read that
 * stored code, so before the poster arrives, sharing and navigation go ahead without a code. When
 * the screen is destroyed, the share folder on disk is deleted.
 */
package invitation.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.InviteApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.utils.UriUtils;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.torvedor.music.R;

import common.cache.PathUtil;
import common.ui.BaseActivity;

import invitation.data.InvitationShareHelper;
import invitation.model.InvitationCode;
import invitation.share.InvitationShareUtil;

import java.util.HashMap;

public class InvitationMainUI extends BaseActivity implements View.OnClickListener {
    private ImageView headImageView, contentView;
    private InvitationCode invitationCode;
    private TextView codeText;
    private ImageView headBgView;

    /**
     * Entry source passed to the share dialog; set to 4 when the intent carries none.
     */
    private int from;
    /**
     * Share parameters passed to the share dialog and to both child screens.
     */
    private HashMap<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_main);
        headImageView = (ImageView) findViewById(R.id.invitation_main_head_img);
        contentView = (ImageView) findViewById(R.id.invitation_main_cont);
        headBgView = (ImageView) findViewById(R.id.invitation_main_head_bg);
        codeText = (TextView) findViewById(R.id.invitation_main_action_code);

        findViewById(R.id.invitation_main_back).setOnClickListener(this);
        findViewById(R.id.invitation_main_action_just).setOnClickListener(this);
        findViewById(R.id.invitation_main_action_page).setOnClickListener(this);
        findViewById(R.id.invitation_main_my_list).setOnClickListener(this);

        // Runs only after every view is bound, because the poster result writes into codeText and
        // the image views.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", -1);
        // The params extra must have been stored as a HashMap; any other Serializable fails this
        // cast.
        params = (HashMap<String, Object>) intent.getSerializableExtra("params");
        if (from == -1)
            from = 4;
        if (params == null)
            params = InvitationShareUtil.buildShareParams(2, 3, 0, 1, "0");
        Glide.with(getContext())
                .load(UriUtils.parseResource(getContext(), R.drawable.logo_invitation))
                .into(headBgView);
        // onInviteResult hands the result to the UI thread before any view is touched.
        InviteApi.fetchInvitationPoster(1, result -> onInviteResult(result));
    }

    private void onInviteResult(ApiResult result) {
        Dispatcher.runOnUiThread(() -> onInviteLoaded(result));
    }

    private void onInviteLoaded(ApiResult result) {
        // The activity may have closed while the request ran, in which case the views are left
        // alone.
        if (isDestroyed() || isFinishing())
            return;
        // On failure nothing changes: invitationCode stays null and the buttons act without a
        // code.
        if (result.isSuccess()) {
            InvitationCode code = (InvitationCode) result.getData();
            invitationCode = code;
            codeText.setText(code.code);
            loadHeadImage(code.headImage);
            loadImage(contentView, code.contentImage, 0);
        }
    }

    private void loadHeadImage(String headImage) {
        Glide.with(this).load(Uri.parse(headImage)).listener(new com.bumptech.glide.request.RequestListener<Uri, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, Uri uri, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // When the head image is ready, the logo background is replaced by a gradient.
                // Returning false lets Glide still place the image into headImageView.
                headBgView.setImageResource(R.drawable.invitation_shape_gradient);
                return false;
            }

            @Override
            public boolean onException(Exception e, Uri uri, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide, and the logo background stays
                // as it was.
                return false;
            }
        }).into(headImageView);
    }

    /**
     * The same resource serves as both placeholder and error image; the only caller passes 0.
     */
    private void loadImage(ImageView view, String url, int error) {
        if (view == null) {
            return;
        }
        Glide.with(this)
                .load(Uri.parse(url))
                .placeholder(error)
                .error(error)
                .into(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invitation_main_back:
                finish();
                break;
            case R.id.invitation_main_action_just:
                // Null when no code has loaded yet, so the share dialog gets no code.
                String url = invitationCode == null || invitationCode.code == null ? null : invitationCode.code;
                InvitationShareHelper.showShareDialog(this, from, params, url);
                break;
            case R.id.invitation_main_my_list:
                Intent intent = new Intent(this, MyInvitationListUI.class);
                // invitation_code is added only once a code has loaded, while params is always
                // passed on.
                if (invitationCode != null && invitationCode.code != null)
                    intent.putExtra("invitation_code", invitationCode.code);
                intent.putExtra("params", params);
                startActivity(intent);
                break;
            case R.id.invitation_main_action_page:
                Intent pageIntent = new Intent(this, MyInvitationPageUI.class);
                if (invitationCode != null && invitationCode.code != null)
                    pageIntent.putExtra("invitation_code", invitationCode.code);
                pageIntent.putExtra("params", params);
                startActivity(pageIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deleting the folder is handed to the common thread instead of running inline during
        // teardown.
        Dispatcher.runOnCommonThread(() -> {
            clearShareCache();
        });
    }

    private static void clearShareCache() {
        // Removes the share directory under the root path, together with everything inside it.
        StorageUtil.deleteDir(PathUtil.getRootPath() + "/share/");
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // This screen handles no messages.
        return false;
    }
}
