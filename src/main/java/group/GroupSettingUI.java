/*
 * Activity that shows a group's avatar, name, introduction and category tag and opens an editor
 * for each one. groupId comes from the "group_id" extra set by start(). The name, intro and tag
 * bars open GroupSetupEditUI, each with its own request code. The avatar bar opens the gallery
 * through AvatarPicker, and onActivityResult passes the picker's result back to it. Of the two
 * registered messages, one starts the avatar upload and the other reports the result of
 * setGroupInfo, reloading the screen on success.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.avatar.AvatarPicker;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

/**
 * 群资料设置
 */
public class GroupSettingUI extends BaseActivity implements View.OnClickListener {

    private TextView nameView;
    private TextView introView;
    private RecyclingImageView avatarView;
    private ViewGroup tagContainer;
    /**
     * Built once in onPreInitView as a fully rounded image style, then used for every avatar load.
     */
    private ImageOptions avatarOptions;

    /**
     * 0 when the starting intent carries no "group_id" extra.
     */
    private int groupId;

    private int[] messageIds = {
            40130035,
            40130047
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_group_info);
        //监听修改信息返回状态
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AvatarPicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        //设置标题
        getHeader().getTitleView().setText(R.string.group_member_chat_info);

        groupId = getIntent().getIntExtra("group_id", 0);
        // Only the avatar bar is wrapped with OnSingleClickListener(2000); the other bars call
        // onClick directly.
        findViewById(R.id.group_setting_avatar_bar).setOnClickListener(OnSingleClickListener.wrap(2000, this));
        findViewById(R.id.group_setting_intro_bar).setOnClickListener(this);
        findViewById(R.id.group_setting_name_bar).setOnClickListener(this);
        findViewById(R.id.group_setting_tag_bar).setOnClickListener(this);

        avatarView = (RecyclingImageView) $(R.id.group_setting_avatar);
        nameView = (TextView) $(R.id.group_setting_name);
        tagContainer = (ViewGroup) $(R.id.group_setting_tag);
        introView = (TextView) $(R.id.group_setting_intro);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        refreshInfo();
    }

    /**
     * Reads the cached or newly created group info; an empty introduction shows a random text from
     * GroupCategoryUtils instead.
     */
    private void refreshInfo() {
        GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
        GroupAvatarLoader.loadAvatar(groupInfo.getId(), avatarView, avatarOptions);
        nameView.setText(groupInfo.getName());
        if (TextUtils.isEmpty(groupInfo.getIntroduce())) {
            introView.setText(GroupCategoryUtils.getRandomIntroduce(getContext()));
        } else {
            introView.setText(groupInfo.getIntroduce());
        }
        View catView = GroupCategoryUtils.createCategoryView(getLayoutInflater(), GroupCategoryUtils.getCategory(groupInfo.getCategoryId()), true);
        // The container is cleared first so repeated refreshes do not stack category views.
        tagContainer.removeAllViews();
        tagContainer.addView(catView);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatManager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_setting_avatar_bar:
                selectAvatar();
                break;
            case R.id.group_setting_tag_bar:
                // The tag editor starts with an empty value; the name and intro editors start from
                // the values in GroupInfoManager.getMyGroupInfo().
                GroupSetupEditUI.start(this, 32763, "", groupId);
                break;
            case R.id.group_setting_name_bar:
                GroupSetupEditUI.start(this, 32766, GroupInfoManager.getMyGroupInfo().getName(), groupId);
                break;
            case R.id.group_setting_intro_bar:
                GroupSetupEditUI.start(this, 32765, GroupInfoManager.getMyGroupInfo().getIntroduce(), groupId);
                break;
            default:
                break;
        }
    }

    private void selectAvatar() {
        // Returns early when showNetworkUnavailableIfNeed() reports true, so the gallery never
        // opens.
        if(showNetworkUnavailableIfNeed()) {
            return;
        }
        AvatarPicker.openGallery(this);
    }

    private void uploadAvatar() {
        showWaitingDialog(R.string.group_uploading_avatar);
        // On success the waiting dialog stays until a 40130047 reply arrives. On
        // failure it is dismissed here with a toast.
        AvatarPicker.uploadAvatar(GroupInfoManager.getOrCreateGroupInfo(groupId).getName(), new AvatarPicker.UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if(success) {
                    updateAvatarView();
                    GroupRequest.setGroupInfo(groupId, 1,  0, "", "");
                } else {
                    dismissWaitingDialog();
                    showToast(R.string.chat_room_modify_failed);
                }
            }
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what){
            case 40130035:
                // The avatar upload starts only when this message arrives.
                uploadAvatar();
                break;
            case 40130047:
                // Only arg1 0 reloads the screen; any other status closes the dialog with a failure toast.
                if(msg.arg1 == 0) {
                    refreshInfo();
                    dismissWaitingDialog();
                    showToast(R.string.chat_room_modify_success);
                } else {
                    dismissWaitingDialog();
                    showToast(R.string.chat_room_modify_failed);
                }
                break;
        }
        return false;
    }

    private void updateAvatarView(){
        // Loads the avatar keyed by MasterManager.getMasterId() into the same view with the
        // rounded options.
        GroupAvatarLoader.loadAvatar(MasterManager.getMasterId(), avatarView, avatarOptions);
    }

    /**
     * Only the group id travels in the intent; everything else is read from GroupInfoManager.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, GroupSettingUI.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }
}
