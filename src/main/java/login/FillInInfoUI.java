/*
 * Runs the profile step after registration: the user sets a nickname, birthday and gender, and may
 * upload an avatar, before entering the main screen. onInitData fills the fields from UserHolder's
 * user and the master UserCard, and a later 40020007 message refills an empty name or an unset
 * gender. Pressing complete validates the input and sends the nickname for a sensitive-word check.
 * When message 40000016 arrives with an arg1 other than 1020047, requestSaveInfo writes the card
 * through UserApi and waits for 40030001 before opening FrameworkUI. The back key is swallowed, so
 * the only way out is the header's left button, which logs out.
 */
package login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import api.cpp.request.TaskApi;
import api.cpp.request.UserApi;
import api.cpp.request.UserSettingRequest;
import api.net.CommonWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.WebHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.avatar.AvatarUploader;
import common.avatar.OrnamentAvatarLoader;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.settings.AppSettings;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.FrameworkUI;

import java.util.Date;

import login.account.LoginManager;
import login.auth.UserHolder;

public class FillInInfoUI extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private RecyclingImageView avatarImage;
    private EditText nameEdit;
    private EditText birthdayEdit;
    private View constellationLayout;
    private TextView constellationText;
    private RadioGroup genderGroup;
    private RadioButton maleRadio,femaleRadio;
    private Button completeButton;
    /**
     * Null until the user picks a date; validateInput and updateCompleteButton both treat null as
     * incomplete.
     */
    private Date birthday;
    /**
     * onCheckedChanged sets 1 for the male radio and 2 for the female one. It is 0 only before
     * onInitData runs, and saveUserInfo maps 0 to 2.
     */
    private int gender = 0;
    private boolean avatarUploaded = false;

    /**
     * These ids stay registered from onCreate onward. 40030001 is registered in requestSaveInfo,
     * and 40030005 before each avatar upload. Each is unregistered when its handled result arrives
     * (40030001 only on success).
     */
    private int[] messageIds = {
            40020007,
            40000016
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000016:
                // 1020047: the nickname contains a sensitive word
                if(msg.arg1 != 1020047){
                    // requestSaveInfo posts its work through Dispatcher.runOnUiThread, so the
                    // waiting dialog and the save run on the UI thread.
                    requestSaveInfo();
                }else{
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;
            case 40020007:
                // Fills the name only while the field is empty, so this message never overwrites
                // what the user typed.
                if (TextUtils.isEmpty(nameEdit.getText().toString()) && UserHolder.getUser() != null) {
                    String name = UserHolder.getUser().getNickname();
                    if (!TextUtils.isEmpty(name)) {
                        // Nicknames from this path are capped at six characters: the
                        // nine-character "Alexandra" becomes "Alexan", with the cursor placed at
                        // the end.
                        if (name.length() > 6) {
                            nameEdit.setText(name.substring(0, 6));
                            nameEdit.setSelection(name.substring(0, 6).length());
                        } else {
                            nameEdit.setText(name);
                            nameEdit.setSelection(name.length());
                        }
                    }
                }
                UserCard card = UserCardLoader.getMasterCard();
                // A card gender of 1 or 2 is already fixed, and onInitData disabled the radios for
                // it. Only otherwise does the user's gender pick a radio, with any value other
                // than 1 choosing female.
                boolean boo = card.getGenderType() == 1 || card.getGenderType() == 2;
                if (!boo && UserHolder.getUser() != null) {
                    if (UserHolder.getUser().getGender() == 1) {
                        maleRadio.setChecked(true);
                        gender = 1;
                    } else {
                        femaleRadio.setChecked(true);
                        gender = 2;
                    }
                }
                break;
            case 40030001:
                int result = msg.arg1;
                AppLogger.d("recv USER_SET_PROPERTY_RESULT, result:" + result);
                dismissWaitingDialog();
                // On failure the dialog is gone but 40030001 stays registered, so tapping complete
                // again retries the whole check-and-save path.
                if (result != 0) {
                    showToast(R.string.reg_save_failed);
                } else {
                    // After success it stops listening, sends the invite activation with the
                    // default user agent, clears the in-register flag, opens FrameworkUI and
                    // requests the task reward. Finish comes last.
                    unregisterMessages(40030001);
                    CommonWebApi.sendInviteActivation(WebHelper.getDefaultUserAgentString(this));
                    AppSettings.setInRegister(false);
                    startActivity(new Intent(FillInInfoUI.this, FrameworkUI.class));
                    TaskApi.getTaskReward(4, 1);
                    finish();
                }
                break;
            case 40030005:
                int avatarResult = msg.arg1;
                // Unregistered before the result is checked, so every later upload must register
                // again (in loadAvatar or onActivityResult) to receive its own reply.
                unregisterMessages(40030005);
                AppLogger.d("recv USER_UPLOAD_AVATAR_RESULT, result:" + avatarResult);
                if (avatarResult == 0) {
                    showAvatar();
                } else {
                    showToast(R.string.profile_upload_avatar_failed);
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
        setContentView(R.layout.ui_fill_in_info);
        // Only the two long-lived ids are registered here; see messageIds.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.reg_fill_in_info_title);

        avatarImage = (RecyclingImageView) findViewById(R.id.img_upload);
        avatarImage.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);

        birthdayEdit = (EditText) findViewById(R.id.et_birthday);
        constellationLayout = findViewById(R.id.layout_constellation);
        constellationText = (TextView) findViewById(R.id.tv_constellation);
        genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);

        completeButton = (Button) findViewById(R.id.btn_complete);
        // Taps on the root, the scroll content and the header only hide the soft keyboard (see
        // onClick).
        findViewById(R.id.fill_in_info_root_view).setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(this);
        // Enter in the name field moves on to the birthday picker instead of being typed.
        nameEdit.setOnKeyListener(new EnterKeyListener());
        findViewById(R.id.v5_common_header).setOnClickListener(this);
        findViewById(R.id.scrollview_content).setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // Only onTextChanged does work: every edit re-evaluates how the complete button looks.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCompleteButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Changes only the button's background and text color. The button stays clickable, and
     * submit's validateInput enforces the same two conditions with toasts. Because of trim, a name
     * made only of spaces counts as empty.
     */
    private void updateCompleteButton() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim()) || birthday == null) {
            completeButton.setBackground(ContextCompat.getDrawable(this,R.drawable.btn_full_in_complete_default_selector));
            completeButton.setTextColor(ContextCompat.getColor(this,R.color.fill_in_default_text));
        } else {
            completeButton.setBackground(ContextCompat.getDrawable(this,R.drawable.btn_full_in_complete_selector));
            completeButton.setTextColor(ContextCompat.getColor(this,R.color.white));
        }
    }

    @Override
    protected void onInitData() {
        // The local gender shadows the field and holds the user's gender; this.gender is the value
        // saved later.
        UserCard card = UserCardLoader.getMasterCard();
        boolean boo = card.getGenderType() == 1 || card.getGenderType() == 2;
        String userName = "";
        String headUrl = "";
        int gender = 0;
        if (UserHolder.getUser() != null) {
            userName = UserHolder.getUser().getNickname();
            gender = UserHolder.getUser().getGender();
            headUrl = UserHolder.getUser().getAvatarUrl();
        }
        // The user's nickname comes first, and the card's user name is the fallback. Unlike the
        // message path, no six-character cap applies here.
        if (!TextUtils.isEmpty(userName)) {
            nameEdit.setText(userName);
            nameEdit.setSelection(nameEdit.getText().length());
        }else if(!TextUtils.isEmpty(card.getUserName()))
        {
            nameEdit.setText(card.getUserName());
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // A fixed card gender (1 or 2) locks both radios and the group so it can't be changed.
        // Otherwise the user's gender preselects a radio, defaulting to female for anything but 1.
        if (boo) {
            maleRadio.setChecked(card.getGenderType() == 1);
            femaleRadio.setChecked(card.getGenderType() == 2);
            maleRadio.setEnabled(false);
            femaleRadio.setEnabled(false);
            genderGroup.setEnabled(false);
            this.gender = card.getGenderType();
        } else {
            if (gender == 1) {
                maleRadio.setChecked(true);
                this.gender = 1;
            } else {
                femaleRadio.setChecked(true);
                this.gender = 2;
            }
        }
        // A non-empty avatar URL is downloaded and uploaded again as the current avatar.
        if (!TextUtils.isEmpty(headUrl)) {
            loadAvatar(headUrl);
        }
    }

    private void loadAvatar(final String headUrl) {
        // Runs on the HTTP thread because Http.getBitmap downloads synchronously. The bitmap is
        // saved as JPEG at quality 100 to PathUtil.getUploadAvatarPath(). 40030005 is then
        // registered before uploadAvatar starts, so the reply has a listener.
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                StorageUtil.saveImage(Http.getBitmap(headUrl), PathUtil.getUploadAvatarPath(), Bitmap.CompressFormat.JPEG, 100, true);
                registerMessages(40030005);
                AvatarUploader.uploadAvatar();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.d("requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only RESULT_OK is handled. Request code 20088 also registers for the upload result, and
        // every OK result is then passed to AvatarUploader.onPickerResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20088:
                    registerMessages(40030005);
            }
            AvatarUploader.onPickerResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so the screen can't be dismissed with it; the header's left button, which
        // logs out, is the way out.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fill_in_info_root_view:
            case R.id.scrollview_content:
            case R.id.v5_common_header:
                ActivityHelper.hideSoftInput(this);
                break;
            case R.id.img_upload:
                pickAvatar();
                break;
            case R.id.et_birthday:
                showBirthdayPicker();
                break;
            case R.id.btn_complete:
                submit();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == maleRadio.getId()) {
            gender = 1;
        } else if (checkedId == femaleRadio.getId()) {
            gender = 2;
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View button) {
        // Logs out first; disabling the button afterwards stops further taps from repeating the
        // logout.
        LoginManager.logout();
        getHeader().getLeftButton().setEnabled(false);
    }

    /**
     * Handles key events from the name field; returning true for Enter consumes it, so no line is
     * inserted.
     */
    private class EnterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                birthdayEdit.requestFocus();
                showBirthdayPicker();
                return true;
            }
            return false;
        }
    }

    private void showBirthdayPicker() {
        // With no birthday yet the picker opens at 1995-1-1. Otherwise it opens at the chosen
        // date's year, month and day from DateUtil.
        int[] defaultDate = null;
        if (birthday == null) {
            defaultDate = new int[]{1995, 1, 1};
        } else {
            defaultDate = new int[]{DateUtil.getYear(birthday), DateUtil.getMonth(birthday), DateUtil.getDay(birthday)};
        }

        DialogUtil.showDatePicker(getContext(), getString(R.string.common_set_birthday),
                defaultDate,
                false,
                new DialogUtil.OnDatePickListener() {
                    @Override
                    public void onPicked(int year, int month, int day) {
                        // The picked date is stored first so that updateCompleteButton and
                        // showBirthday both see it.
                        birthday = DateUtil.parseDate(year, month, day);
                        updateCompleteButton();
                        showBirthday(birthday);
                    }
                });
    }

    private void showBirthday(Date birthday) {
        // Shown as yyyy-MM-dd, for example 2000-03-07, and then the constellation row is refreshed
        // from the same date.
        String birthdayString = DateUtil.parseString(birthday, "yyyy-MM-dd");
        birthdayEdit.setText(birthdayString);
        updateConstellation();
    }

    private void updateConstellation() {
        String constellation = ConstellationUtil.get(birthday);
        // An empty result from ConstellationUtil hides the whole row instead of showing an empty
        // label.
        if (TextUtils.isEmpty(constellation)) {
            constellationLayout.setVisibility(View.GONE);
        } else {
            constellationLayout.setVisibility(View.VISIBLE);
            constellationText.setText(getString(R.string.profile_constellation_content, constellation));
        }
    }

    private void submit() {
        if (!validateInput()) {
            return;
        }
        // The trimmed name goes to the sensitive-word check only while the user is online. Saving
        // continues from message 40000016 in handleMessage.
        if (MasterManager.isUserOnline()) {
            UserSettingRequest.sendSensitiveWordCheck(0,nameEdit.getText().toString().trim());
        } else {
            showToast(R.string.login_user_not_online);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void requestSaveInfo() {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The waiting dialog has a 15000 ms timeout. 40030001 is registered before
                // saveUserInfo sends the card, so the result has a listener.
                showWaitingDialog(R.string.reg_saving, 15000);
                registerMessages(40030001);
                saveUserInfo();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void saveUserInfo() {
        UserCard card = UserCardLoader.getMasterCard();
        card.setUserName(nameEdit.getText().toString().trim());
        // An unset gender of 0 is saved as 2, the same default the radios fall back to.
        card.setGenderType(gender == 0 ? 2 : gender);
        // 19950101 is passed as DateUtil.parseInt's second argument, matching the picker's
        // 1995-1-1 default. validateInput has already ensured birthday is set.
        card.setBirthday(DateUtil.parseInt(this.birthday, 19950101));
        UserApi.setUserCard(card);
        // setMasterGender receives false only for gender 1; genders 2 and 0 pass true, in line
        // with the card mapping above.
        if (gender == 1) {
            UserSettings.setMasterGender(false);
        } else {
            UserSettings.setMasterGender(true);
        }
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToast(R.string.login_fillin_info_nickname_toast);
            return false;
        }
        if (birthday == null) {
            showToast(R.string.login_fillin_info_age_toast);
            return false;
        }
        return true;
    }

    private void pickAvatar() {
        AvatarUploader.launchAvatarPicker(this);
    }

    /**
     * Called only after an upload result of 0. It hides the header's left icon and loads the
     * avatar by master id through OrnamentAvatarLoader, fully rounded.
     */
    private void showAvatar() {
        getHeader().getLeftIcon().setVisibility(View.GONE);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        ImageOptions options = builder.build();
        OrnamentAvatarLoader.loadAvatarWithPrefetch(MasterManager.getMasterId(), avatarImage, options);
        avatarUploaded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A null context is ignored. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task
     * and clears the activities above it.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FillInInfoUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
