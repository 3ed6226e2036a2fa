/*
 * Screen where the signed-in user views and edits their own profile: avatar, nickname, area,
 * gender, birthday with age and constellation, signature, labels, profile background and bound
 * account. onInitView binds views and click handlers, onInitData fills them from the cached master
 * card and sends queries, and onClick routes taps to pickers, dialogs or editor screens. Results
 * come back two ways: picker results pass through onActivityResult to the background or avatar
 * handler chosen by pendingUploadType, and server replies arrive as messages in handleMessage,
 * which redraws the views. The ids in messageIds are registered in onResume and the two upload
 * reply ids are unregistered in onPause.
 */
package profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserApi;
import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import call.core.CallManager;

import common.avatar.AvatarUploader;
import common.avatar.OrnamentAvatarLoader;
import common.cache.OperationGuard;
import common.cache.UserCardLoader;
import common.region.model.City;
import common.region.model.Province;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.RegionPickerDialog;
import common.widget.WaitingDialog;

import java.util.Date;

import login.BindMobileUI;

import profile.label.MyLabelEditUI;
import profile.label2.BackgroundPicker;
import profile.label2.LabelManager;
import profile.widget.GenderPicker;
import profile.widget.LabelLayout;

public class ModifyProfileUI extends BaseActivity implements View.OnClickListener {
    private RecyclingImageView avatarView;
    private TextView textId;
    private TextView textNickname;
    private TextView textArea;
    private TextView textGender;
    private TextView textAge;
    private TextView textConstellation;
    private TextView textAccount;
    private TextView textLabelTip;
    private View layoutConstellation;
    private ImageView iconRedPointTip;
    private TextView textSignatureTip;
    private TextView textAccountTitle;

    private LabelLayout labelFlowLayout;
    private TextView addMyLabelButton;
    private View labelFlowContainer;
    private View addMyLabelLayout;

    /**
     * Round avatar options built once in onInitData and reused for every avatar load, including
     * the reload after an upload reply.
     */
    private ImageOptions avatarOptions;

    //是否处于前台
    private boolean isResumed;

    /**
     * Birthday being shown; parsed from the master card in updateProfileInfo and replaced when a
     * date is picked in editBirthday.
     */
    private Date birthday;
    /**
     * Copy of birthday taken in refreshProfileInfo; while it is null, editBirthday opens the
     * picker at 1995-01-01 instead of at birthday.
     */
    private Date savedBirthday;

    /**
     * Set when a birthday change is sent from this screen, so only the reply to that request shows
     * a save toast; cleared on success and on failure.
     */
    private boolean agePending = false;               //年龄等待返回　

    //上传头像或者场景类型
    private int pendingUploadType;
    private TextView textModifyGender;
    private RelativeLayout layoutModifyGender;

    /**
     * Opens the screen with no action, so handleIntentAction returns at once.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ModifyProfileUI.class);
        activity.startActivity(intent);
    }

    /**
     * The action is read by handleIntentAction at the end of onInitData; jump_to_avatar,
     * jump_to_signature and jump_to_record are acted on, and any other value is ignored.
     */
    public static void startWithAction(Activity context, String action) {
        Intent intent = new Intent(context, ModifyProfileUI.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    /**
     * Reacts to registered server messages, treating arg1 of 0 as success. For the upload replies
     * arg2 must equal the master id, so replies about other users are skipped. Returns false for
     * every message.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Account binding reply: clears the master's need-bind flag and re-queries account
            // info.
            case 40010007:
                MasterManager.getMaster().setNeedBindMobile(false);
                refreshUserCard();
                break;
            case 40030001:
                if (msg.arg1 == 0) {
                    // Toasts only when the reply follows a birthday change made here, since
                    // agePending is set only in editBirthday.
                    if (agePending) {
                        showToast(getString(R.string.profile_toast_save_age_success));
                        agePending = false;
                    }
                } else {
                    if (agePending) {
                        showToast(getString(R.string.profile_toast_save_failed));
                        agePending = false;
                    }
                }
                break;
            case 40030033:
                // The uploading dialog opened in onActivityResult is dismissed before the user
                // check, so it closes even for replies about another user. The success toast
                // appears only while the screen is in front; failure always toasts.
                dismissWaitingDialog();
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        if (isResumed) {
                            showToast(R.string.profile_upload_background_success);
                        }
                    } else {
                        showToast(R.string.profile_upload_background_failed);
                    }
                }
                break;

            case 40030005:
                dismissWaitingDialog();
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        if (isResumed) {
                            showToast(R.string.profile_upload_avatar_success);
                        }
                    } else {
                        showToast(R.string.profile_upload_avatar_failed);
                    }
                    // Reloads the avatar on success and on failure alike, so the view matches
                    // whatever image is stored.
                    OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), avatarView, avatarOptions);
                }
                break;
            case 40030002:
                // Profile reply for the master: redraws nickname, signature, age, constellation
                // and labels.
                if (msg.arg1 == 0 && msg.arg2 == MasterManager.getMasterId()) {
                    refreshProfileInfo();
                    updateLabelTip();
                }
                break;
            case 40500001:
                // Reply to queryChangeGender from onInitData: the gender change row is shown when
                // arg1 is 0 and hidden otherwise.
                if (msg.arg1 == 0) {
                    layoutModifyGender.setVisibility(View.VISIBLE);
                } else {
                    layoutModifyGender.setVisibility(View.GONE);
                }
                break;
            case 40500002:
                // On success arg2 carries the new gender type, which is written into the cached
                // master card; the row stays visible but disabled, so it cannot be changed again
                // from here. On failure the row is enabled again and updateGenderText puts back
                // the cached gender, undoing the text set in the picker callback.
                if (msg.arg1 == 0) {
                	UserCardLoader.getMasterCard().setGenderType(msg.arg2);
                    findViewById(R.id.gender_img).setVisibility(View.INVISIBLE);
                    showToastInCenter(getString(R.string.chang_gender_success));
                    layoutModifyGender.setEnabled(false);
                    layoutModifyGender.setVisibility(View.VISIBLE);
                } else {
                    showToastInCenter(getString(R.string.chang_gender_fail));
                    layoutModifyGender.setEnabled(true);
                    updateGenderText();
                }
                break;
            case 40030050:
            // Label changes only need the tip and label rows redrawn.
            case 40030052:
                updateLabelTip();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_modify_profile);
        isResumed = true;
    }

    @Override
    protected void onInitView() {

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.profile_edit_modify_profile);

        avatarView = (RecyclingImageView) findViewById(R.id.icon_avatar);
        textId = (TextView) findViewById(R.id.text_id);
        textId.setText(String.valueOf(MasterManager.getMasterId()));

        textArea = (TextView) findViewById(R.id.text_area);
        textNickname = (TextView) findViewById(R.id.text_nickname);
        textGender = (TextView) findViewById(R.id.text_gender);
        textAge = (TextView) findViewById(R.id.text_age);
        textConstellation = (TextView) findViewById(R.id.text_constellation);
        layoutConstellation = findViewById(R.id.layout_constellation);
        iconRedPointTip = (ImageView) findViewById(R.id.icon_red_point_tip);
        textSignatureTip = (TextView) findViewById(R.id.text_signature_tip);
        textAccountTitle = (TextView) findViewById(R.id.text_account_title);
        textAccount = (TextView) findViewById(R.id.text_account);

        //标签
        labelFlowContainer = findViewById(R.id.label_flow_container);
        addMyLabelLayout = findViewById(R.id.add_my_label_layout);
        addMyLabelButton = (TextView) findViewById(R.id.add_my_label_btn);
        labelFlowLayout = (LabelLayout) findViewById(R.id.label_flow_layout);
        textLabelTip = (TextView) findViewById(R.id.text_label_tip);

        //修改性别
        textModifyGender = (TextView) findViewById(R.id.text_modify_gender);
        layoutModifyGender = (RelativeLayout) findViewById(R.id.layout_modify_gender);

        layoutModifyGender.setVisibility(View.VISIBLE);

        // Only the avatar row goes through OnSingleClickListener.wrap with 2000; the other rows
        // call onClick directly.
        $(R.id.layout_avatar).setOnClickListener(OnSingleClickListener.wrap(2000, this));
        $(R.id.layout_nickname).setOnClickListener(this);
        $(R.id.layout_area).setOnClickListener(this);
        $(R.id.layout_age).setOnClickListener(this);
        $(R.id.signature_layout).setOnClickListener(this);
        $(R.id.label_layout).setOnClickListener(this);
        $(R.id.layout_profile_background).setOnClickListener(this);

        addMyLabelButton.setOnClickListener(this);

        layoutModifyGender.setOnClickListener(this);

        if (MasterManager.getMaster().getNeedBindMobileOpen()) {
            findViewById(R.id.layout_account).setOnClickListener(this);
        }
    }

    @Override
    protected void onInitData() {
        //初始化头像显示属性
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        //标签
        LabelManager.loadAllLabels();
        updateProfileInfo();

        if (NetworkHelper.isConnected(getContext())) {
            UserApi.queryAccountInfo();
        }

        // Shows the cached gender first; the query below decides whether the row stays visible.
        updateGenderText();
        UserSettingRequest.queryChangeGender();

        handleIntentAction();                       //处理外界传入的action
        refreshProfileInfo();
    }

    /**
     * Fills area, birthday, avatar and gender from the cached master card. An empty area leaves
     * the area text unset and shows the red-point hint. A gender type other than 1 or 2 leaves the
     * gender text unchanged.
     */
    private void updateProfileInfo() {
        UserCard userCard = UserCardLoader.getMasterCard();
        if (TextUtils.isEmpty(userCard.getArea())) {
            iconRedPointTip.setVisibility(View.VISIBLE);
        } else {
            textArea.setText(userCard.getArea());
            iconRedPointTip.setVisibility(View.GONE);
        }

        birthday = DateUtil.parseDate(userCard.getBirthday());
        OrnamentAvatarLoader.loadAvatarWithOptions(userCard.getUserId(), avatarView, avatarOptions);
        if (userCard.getGenderType() == 1) {
            textGender.setText(R.string.common_gender_man);
        } else if (userCard.getGenderType() == 2) {
            textGender.setText(R.string.common_gender_woman);
        }
    }

    /**
     * jump_to_avatar checks the network like the avatar row does. jump_to_record returns silently
     * when OperationGuard.checkSystemCalling is true; otherwise it shows the calling-blocked toast
     * when online or the network toast when offline.
     */
    private void handleIntentAction() {
        String action = this.getIntent().getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("jump_to_avatar")) {
            if (NetworkHelper.isAvailable(this)) {
                pickAvatar();
            } else {
                showToast(R.string.common_network_unavailable);
            }
        } else if (action.equals("jump_to_signature")) {
            editSignature();
        } else if (action.equals("jump_to_record")) {
            if (OperationGuard.checkSystemCalling()) {
                return;
            }

            if (NetworkHelper.isAvailable(this)) {
                showCallingBlockedToast();
            } else {
                showToast(R.string.common_network_unavailable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        registerMessages(messageIds);
        isResumed = true;
        UserCardLoader.loadUserCard(MasterManager.getMasterId(), null, true, true);
    }

    @Override
    protected void onPause() {
        unregisterMessages(40030005);
        unregisterMessages(40030033);
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == 20088 && resultCode == RESULT_OK) {
            if (!NetworkHelper.isAvailable(this)) {
                showToast(R.string.common_network_unavailable);
                return;
            }
            showWaitingDialog(R.string.common_uploading, 15000, new WaitingDialog.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    showToast(R.string.common_upload_failed);
                }
            });
        }

        if (pendingUploadType == 2) {
            BackgroundPicker.handleActivityResult(this, requestCode, resultCode, data);
        } else {
            AvatarUploader.onPickerResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_avatar:
                if (NetworkHelper.isAvailable(this)) {
                    pickAvatar();
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;
            case R.id.layout_nickname:
                editNickname();
                break;
            case R.id.layout_area:
                editArea();
                break;
            case R.id.layout_age:
                    editBirthday();
                break;
            case R.id.layout_account:
                // With a bound phone the row opens account details; without one it opens the bind
                // screen, and the binding reply 40010007 then re-queries account info.
                if (!TextUtils.isEmpty(MasterManager.getMaster().getBindPhone())) {
                    ModifyAccountInfoUI.start(this);
                } else {
                    bindMobile();
                }
                break;
            case R.id.signature_layout:
                editSignature();
                break;
            case R.id.add_my_label_btn:
                MyLabelEditUI.start(getContext());
                break;
            case R.id.label_layout:
                MyLabelEditUI.start(this);
                break;
            case R.id.layout_profile_background:
                if (NetworkHelper.isAvailable(this)) {
                    pickBackground();
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;

            case R.id.layout_modify_gender:
                // The picker starts on the cached gender type. On selection the text changes
                // before the server answers, and the row is disabled so it cannot be sent twice;
                // reply 40500002 enables it again only on failure.
                final GenderPicker genderPicker = new GenderPicker(getContext(), UserCardLoader.getMasterCard().getGenderType());
                genderPicker.setOnGenderSelectedListener(new GenderPicker.OnGenderSelectedListener() {
                    @Override
                    public void onGenderSelected(int gender, String genderStr) {
                        textModifyGender.setText(genderStr);
                        UserSettingRequest.changeGender(gender);
                        layoutModifyGender.setEnabled(false);
                    }
                });
                genderPicker.show(textModifyGender.getRootView());
                break;

        }
    }

    /**
     * Any gender type other than 2, including an unset one, shows the man text.
     */
    private void updateGenderText() {
        if (UserCardLoader.getMasterCard().getGenderType() == 2) {
            textModifyGender.setText(getString(R.string.common_gender_woman));
        } else {
            textModifyGender.setText(getString(R.string.common_gender_man));
        }
    }

    private void pickBackground() {
        // Marks the coming activity result as a background pick for onActivityResult.
        pendingUploadType = 2;
        BackgroundPicker.pick(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        finish();
    }

    /**
     * 显示图片选择　
     */
    private void pickAvatar() {
        // Marks the coming activity result as an avatar pick, so onActivityResult passes it to
        // AvatarUploader.
        pendingUploadType = 1;
        AvatarUploader.launchAvatarPicker(this);
    }

    /**
     * Shows a toast only while a call is active; otherwise does nothing.
     */
    private void showCallingBlockedToast() {
        if (CallManager.isCallActive()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
            return;
        }
    }

    private void editNickname() {
        SetupEditTextUI.launch(this, 2,
                32765, textNickname.getText().toString(), 0);
    }

    private void editArea() {
        // Opens the region dialog at the shown area. A choice updates only the shown text, and
        // both province and city must be non-null. The province name and a space go before the
        // city when needsPrefix is true: province P and city C give "P C", otherwise just "C".
        RegionPickerDialog picker = new RegionPickerDialog(this,
                textArea.getText().toString(), new RegionPickerDialog.OnRegionSelectedListener() {
            @Override
            public void onSelected(Province province, City city) {
                if (city != null & province != null) {
                    String area = city.getName();
                    if (province.needsPrefix()) {
                        area = province.getName() + " " + area;
                    }
                    textArea.setText(area);
                }
            }
        });
        picker.show();
    }

    private void editBirthday() {
        // Opens the picker at the year, month and day of birthday once savedBirthday is set, else
        // at 1995, 1, 1.
        int[] birthdayToDate;
        if (savedBirthday == null) {
            birthdayToDate = new int[]{1995, 1, 1};
        } else {
            birthdayToDate = new int[]{DateUtil.getYear(birthday), DateUtil.getMonth(birthday),
                    DateUtil.getDay(birthday)};
        }

        DialogUtil.showDatePicker(getContext(), getString(R.string.common_set_birthday), birthdayToDate, false, new DialogUtil.OnDatePickListener() {

            @Override
            public void onPicked(int year, int month, int day) {
                birthday = DateUtil.parseDate(year, month, day);
                // The shown age is at least 1: an age of 0 or less from birthdayToAge shows 1.
                if (DateUtil.birthdayToAge(birthday) < 1) {
                    textAge.setText(String.valueOf(1));
                } else {
                    textAge.setText(String.valueOf(DateUtil.birthdayToAge(birthday)));
                }
                agePending = true;
                updateConstellation();
                // Sends a card holding only the master id and the new birthday as an int, with
                // 19950101 as parseInt's second argument; agePending, set just above, makes the
                // 40030001 reply show a toast.
                UserCard userCard = new UserCard(MasterManager.getMasterId());
                userCard.setBirthday(DateUtil.parseInt(birthday, 19950101));
                UserApi.setUserCard(userCard);
            }

        });
    }

    /**
     * Hides the constellation row when ConstellationUtil gives no text for birthday; otherwise
     * shows it in the profile_constellation_content format.
     */
    private void updateConstellation() {
        String constellation = ConstellationUtil.get(birthday);
        if (TextUtils.isEmpty(constellation)) {
            layoutConstellation.setVisibility(View.GONE);
        } else {
            layoutConstellation.setVisibility(View.VISIBLE);
            textConstellation.setText(getString(R.string.profile_constellation_content, constellation));
        }
    }

    private void bindMobile() {
        BindMobileUI.start(this);
    }

    /**
     * The placeholder empty-signature text is turned into an empty editor value, so it is not
     * opened as if it were the user's own signature. A null signature from the card is not handled
     * here.
     */
    private void editSignature() {
        UserCard userCard = UserCardLoader.getMasterCard();
        String signature = userCard.getSignature();
        if (signature.equals(getString(R.string.common_my_empty_signature))) {
            signature = "";
        }
        SetupEditTextUI.launchForResult(this, 1, 32766, signature, MasterManager.getMasterId());
    }


    /**
     * Redraws nickname, signature, age and constellation from the cached card and records birthday
     * as savedBirthday, which editBirthday uses to choose its start date. The signature is
     * rendered with emoji and ellipsized at 190.0; an empty one shows the no-signature text.
     */
    private void refreshProfileInfo() {
        UserCard card = UserCardLoader.getMasterCard();
        savedBirthday = birthday;
        String signature = card.getSignature();
        textNickname.setText(card.getUserName());
        if (!TextUtils.isEmpty(signature)) {
            SpannableStringBuilder signatureBuilder = ParseIOSEmoji.getContainFaceString(
                    this, signature, ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(textSignatureTip, signatureBuilder,
                    190.0F);
        } else {
            textSignatureTip.setText(getString(R.string.profile_my_no_signature_text));
        }
        if (DateUtil.birthdayToAge(birthday) < 1) {
            textAge.setText(String.valueOf(1));
        } else {
            textAge.setText(String.valueOf(DateUtil.birthdayToAge(birthday)));
        }
        updateConstellation();
    }


    /**
     * Does nothing when offline; the account info query is sent only when connected.
     */
    private void refreshUserCard() {
        if (NetworkHelper.isConnected(getContext())) {
            UserApi.queryAccountInfo();
        }
    }

    /**
     * With no labels for the master only the add-label row shows; otherwise the label row and flow
     * show, and the flow is filled with the master's labels.
     */
    private void updateLabelVisibility() {
        int masterId = MasterManager.getMasterId();
        if (!LabelManager.hasUserLabels(masterId)) {
            labelFlowContainer.setVisibility(View.GONE);
            $(R.id.label_layout).setVisibility(View.GONE);
            addMyLabelLayout.setVisibility(View.VISIBLE);
        } else {
            addMyLabelLayout.setVisibility(View.GONE);
            $(R.id.label_layout).setVisibility(View.VISIBLE);
            labelFlowContainer.setVisibility(View.VISIBLE);
            labelFlowLayout.setLabels(masterId);
        }
    }

    /**
     * With labels the tip ends as the alter text, and without them it shows the default tip; the
     * label rows are then updated to match.
     */
    private void updateLabelTip() {
        if (LabelManager.hasUserLabels(MasterManager.getMasterId())) {
            textLabelTip.setText("");
        } else {
            textLabelTip.setText(R.string.profile_my_label_default_tip);
        }

        if (LabelManager.hasUserLabels(MasterManager.getMasterId())) {
            textLabelTip.setText(R.string.common_alter);
        }

        updateLabelVisibility();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ids registered in onResume and handled by handleMessage's switch; an id with no case there
     * falls through and returns false.
     */
    private int[] messageIds = new int[]{
            40030001,
            40030005,
            40030016,
            40010007, 40030002,
            40030033, 40500001,
            40500002, 40030050, 40030052
    };
}
