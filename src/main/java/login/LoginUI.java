/*
 * Login screen activity where the user enters a phone number or other account with a password, or
 * picks a recent account from an expandable avatar strip, and logs in through LoginController.
 * Server replies arrive as messages registered in onCreate and dispatched in handleMessage, which
 * shows toasts, retries, opens code verification or moves on to FrameworkUI. onInitView relies on
 * hasReturn and canSwitch having been read from the intent in onPreInitView. currentAccount is
 * state shared by the text watchers, avatar taps, refreshAccountView and loginByPassword; a saved
 * password appears only as the login_hide_password placeholder and is decrypted at login time.
 * Soft-keyboard changes collapse the strip and lift the form so the login button stays visible.
 */
package login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;
import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.CustomScrollView;
import cn.velmeria.lmkit.widget.InputMethodRelativeLayout;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.VersionManager;
import common.config.AppConfig;
import common.debug.DebugUI;
import common.model.AccountInfo;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WaitingDialog;

import home.FrameworkUI;

import java.util.List;

import login.account.LoginController;
import login.account.LoginManager;
import login.widget.LayoutHeightHolder;

public class LoginUI extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener,
        InputMethodRelativeLayout.OnSizeSoftChangedListener {
    /**
     * Read once when the class loads; parsePhone prepends it to 11-character entries and
     * refreshAccountView strips it again for display.
     */
    private static final String phonePrefix = AppConfig.getPhonePrefix();
    /**
     * Message ids registered in onCreate and handled in handleMessage. They are unregistered
     * before the verify-code link opens VerifyCodeLoginUI, and registered again in
     * onActivityResult when request code 10 returns.
     */
    private int[] ignoredMessageIds = new int[]{
            40080002, 40000014, 40020008, 40020003, 40010002, 40010005, 40010011, 40020009, 40020010,
            40020011
    };

    /**
     * Runs the height animation of accountList through heightHolder. The end listener sets it back
     * to null, so a non-null running instance means a toggle is still in progress.
     */
    private ObjectAnimator expandAnimator;
    /**
     * Rotates the arrow between 0 and 180 degrees in step with expandAnimator.
     */
    private ObjectAnimator arrowAnimator;
    /**
     * Lifts scrollRoot while the keyboard covers the login button; it is reversed and dropped when
     * the keyboard goes away.
     */
    private ObjectAnimator translateAnimator;

    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private RecyclingImageView avatarView;
    private View arrowView;

    private View clearView;
    private CustomScrollView scrollView;
    private LinearLayout accountList;
    private InputMethodRelativeLayout sizeChangeLayout;
    private ViewGroup scrollRoot;
    private ViewGroup logoView;
    private ViewGroup tipsView;
    private ViewGroup pwdRoot;
    private ViewGroup phoneRoot;
    /**
     * Wraps accountList so an ObjectAnimator can drive its height as an int property.
     */
    private LayoutHeightHolder heightHolder;

    private boolean hasReturn;
    /**
     * Comes from the intent and defaults to true. When false, the avatar, arrow and verify-code
     * link are hidden, and the login button goes through loginByCode.
     */
    private boolean canSwitch;
    /**
     * Natural height of accountList, measured on its first layout. It is 0 until then and is the
     * target height of the expand animation.
     */
    private int contentHeight;
    /**
     * Either 4 or 5 as set by parsePhone, or the type of the stored account shown.
     */
    private int accountType;
    /**
     * Recent account matching the typed text, or null. It decides the avatar, the password
     * placeholder and whether loginByPassword decrypts a stored password.
     */
    private AccountInfo currentAccount;

    private LoginController loginPresenter;
    private SimpleTextWatcher accountWatcher;
    private SimpleTextWatcher passwordWatcher;

    int state = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 returns the chosen account in "extra_current_account"; when it is present,
        // the fields are refilled from it.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            AccountInfo account = (AccountInfo) data.getSerializableExtra("extra_current_account");
            if (account != null) {
                currentAccount = account;
                refreshAccountView();
            }
        }
        if (requestCode == 10) {
            // Restores the message registration that the tv_verify_code click removed before
            // leaving this screen.
            unregisterMessages(ignoredMessageIds);
            registerMessages(ignoredMessageIds);
        }
        // Every result goes to both presenter paths whatever the request code, so the presenter
        // decides which results it acts on.
        loginPresenter.forwardAccountActivityResult(requestCode, resultCode, data);
        loginPresenter.forwardSmsActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000014:
                finish();
                break;
            case 40010002:
                // A reply with arg1 0 and arg2 3 retries the password login after 500 ms on the UI
                // thread, using whatever the fields hold at that moment.
                if (msg.arg1 == 0 && msg.arg2 == 3) {
                    Dispatcher.delayRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginByPassword();
                        }
                    }, 500);
                }
                break;
            case 40010005:
                // As above, arg1 0 alone is enough here to trigger the delayed password login.
                if (msg.arg1 == 0) {
                    Dispatcher.delayRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginByPassword();
                        }
                    }, 500);
                }
                break;
            case 40010011:
                // obj carries the AccountInfo to show, and it may replace a typed account.
                currentAccount = (AccountInfo) msg.obj;
                refreshAccountView();
                break;
            case 40020003:
                // arg1 holds the error code. 1020010 and 1020011 show toasts, and 1020011 also
                // empties the password. 1020058 opens VerifyLoginCodeUI with the parsed phone; for
                // example, "13800000000" is sent as phonePrefix + "13800000000". The waiting
                // dialog is dismissed after every branch.
                if (msg.arg1 == 1020010) {
                    showToast(R.string.login_account_not_exist);
                } else if (msg.arg1 == 1020011) {
                    showToast(R.string.login_incorrect_pwd);
                    passwordInput.setText("");
                } else if (msg.arg1 == 1020058) {
                    String phone = parsePhone(accountInput.getText().toString().trim()).first;
                    VerifyLoginCodeUI.start(this, phone);
                }
                dismissWaitingDialog();
                break;
            case 40020008:
                accountInput.setText("");
                break;
            case 40020009:
                dismissWaitingDialog();
                Intent intent = new Intent(this, FrameworkUI.class);
                // CLEAR_TOP brings back an existing FrameworkUI in the task instead of stacking a
                // new one, and finish removes the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 40020010:
                // obj is a Boolean. True reposts 40020009 to open the home screen, and false falls
                // back to a password login with the current fields.
                boolean isBind = (Boolean) msg.obj;
                if (isBind) {
                    MessageProxy.sendEmptyMessage(40020009);
                } else {
                    loginByPassword();
                }

                break;
            case 40020011:
                dismissWaitingDialog();
                showToast(R.string.login_account_exits);
                break;
            case 40080002:
                VersionManager.checkUpdate();
                break;
        }

        return false;
    }

    /**
     * Opens the screen in switch mode, because canSwitch defaults to true in onPreInitView.
     */
    public static void start(Context context, boolean hasReturn) {
        Intent intent = new Intent(context, LoginUI.class);
        intent.putExtra("extra_has_return", hasReturn);
        context.startActivity(intent);
    }

    /**
     * Passing canSwitch false gives the add-account mode with a fixed title and code login.
     */
    public static void startWithSwitch(Context context, boolean hasReturn, boolean canSwitch) {
        Intent intent = new Intent(context, LoginUI.class);
        intent.putExtra("extra_has_return", hasReturn);
        intent.putExtra("extra_can_switch", canSwitch);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        registerMessages(ignoredMessageIds);
        // An update check also runs again whenever message 40080002 arrives.
        VersionManager.checkUpdate();
    }

    @Override
    protected void onPreInitView() {
        // Created first so that onActivityResult and the login paths always find a presenter.
        loginPresenter = new LoginController(this);

        hasReturn = getIntent().getBooleanExtra("extra_has_return", false);
        canSwitch = getIntent().getBooleanExtra("extra_can_switch", true);
        if (canSwitch) {
            currentAccount = LoginManager.getLatestAccount();
            // The latest account is looked up only in switch mode, and it is dropped when its type
            // is 1, 2, 3 or 7, which leaves the fields empty.
            if (currentAccount != null && (currentAccount.getAccountType() == 2
                    || currentAccount.getAccountType() == 3
                    || currentAccount.getAccountType() == 1
                    || currentAccount.getAccountType() == 7)) {
                currentAccount = null;
            }
        }
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.v5_common_header).setBackgroundResource(R.color.full_transparent);
        // The back icon is shown only when the caller asked for a return path.
        initHeader(hasReturn ? HeaderMode.ICON : HeaderMode.NONE, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleLayout().setVisibility(View.INVISIBLE);

        avatarView = (RecyclingImageView) findViewById(R.id.login_icon);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        logoView = (ViewGroup) findViewById(R.id.login_logo_view);
        sizeChangeLayout = (InputMethodRelativeLayout) findViewById(R.id.login_size_change_view);
        phoneRoot = (ViewGroup) findViewById(R.id.phone_root);
        pwdRoot = (ViewGroup) findViewById(R.id.pwd_root);

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_verify_code).setOnClickListener(this);
        findViewById(R.id.layout_login_scroll_view).setOnClickListener(this);
        // The logo opens DebugUI only while DebugConfig is enabled; otherwise the tap does
        // nothing.
        findViewById(R.id.login_logo_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugConfig.isEnabled()) {
                    getContext().startActivity(new Intent(getContext(), DebugUI.class));
                }
            }
        });
        loginButton.setOnClickListener(this);
        findViewById(R.id.login_root_view).setOnClickListener(this);


        arrowView = $(R.id.arrow);
        if (canSwitch) {
            arrowView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            getHeader().getTitleLayout().setVisibility(View.VISIBLE);
            getHeader().getTitleText().setText("添加或注册账号");
            arrowView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            findViewById(R.id.tv_verify_code).setVisibility(View.GONE);
        }
        boolean hasHistoryAccount = !LoginManager.getRecentNonThirdPartyAccounts().isEmpty();
        // This overrides the earlier visibility: the arrow shows only in switch mode and only when
        // recent non-third-party accounts exist.
        arrowView.setVisibility((hasHistoryAccount && canSwitch) ? View.VISIBLE : View.GONE);
        arrowView.setOnClickListener(this);
        clearView = findViewById(R.id.clear);
        accountList = (LinearLayout) findViewById(R.id.root);
        heightHolder = new LayoutHeightHolder(accountList);
        // The list must be laid out visible once so its full height can be recorded; then it is
        // hidden. The listener removes itself, so only the first layout counts.
        accountList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                accountList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentHeight = accountList.getHeight();
                accountList.setVisibility(View.GONE); //hidden at global layout
            }
        });

        sizeChangeLayout.setOnSizeChangedListener(this);
        scrollView = (CustomScrollView) findViewById(R.id.layout_login_scroll_view);
        // On finger-up the keyboard is hidden. Returning false leaves the touch to the scroll
        // view, so scrolling still works.
        scrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
            }
            return false;
        });
        accountInput.setOnFocusChangeListener(this);
        clearView.setOnClickListener(this);
        accountWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-parses the text, looks up a stored account by the parsed account
                // and type (the result may be null) and refreshes the avatar and password.
                // Clearing the account also clears the password.
                Pair<String, Integer> pair = parsePhone(accountInput.getText().toString().trim());
                // The clear button follows the text only while the field has focus; onFocusChange
                // hides it on blur.
                if (accountInput.hasFocus()) {
                    clearView.setVisibility(TextUtils.isEmpty(accountInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                }

                currentAccount = LoginManager.findAccount(pair.first, pair.second);
                refreshAccountView();

                if (accountInput.getText().toString().trim().length() == 0) {
                    passwordInput.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        };
        accountInput.addTextChangedListener(accountWatcher);

        passwordWatcher = new SimpleTextWatcher() {
            // This flag is false on the first callback, so the initial placeholder setText is
            // never treated as an edit.
            boolean started = false;

            // Clears the placeholder of a saved password once it gets edited
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (started) {
                    // The flag is reset before setText("") so the nested callback from that call
                    // skips the check and then sets the flag again.
                    if (currentAccount != null && start > 0 && getString(R.string.login_hide_password).equals(passwordInput.getText().toString().trim())) {
                        started = false;
                        passwordInput.setText("");
                    }
                }
                started = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        };
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(this);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        tipsView = (ViewGroup) findViewById(R.id.tips);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        scrollRoot = (ViewGroup) findViewById(R.id.scroll_root);
    }

    @Override
    protected void onInitData() {
        // Without a stored account the screen starts in phone mode, with type 4 and the phone
        // hint.
        if (currentAccount != null) {
            refreshAccountView();
        } else {
            accountType = 4;
            accountInput.setHint(R.string.login_input_phone);
        }
        updateLoginButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The login button and its shadow are active only when both fields are non-empty after
     * trimming. The password placeholder counts as non-empty, so a saved account can log in
     * without typing.
     */
    private void updateLoginButton() {
        if (!TextUtils.isEmpty(accountInput.getText().toString().trim())
                && !TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            findViewById(R.id.btn_login_shadow_login).setVisibility(View.VISIBLE);
            loginButton.setEnabled(true);
        } else {
            findViewById(R.id.btn_login_shadow_login).setVisibility(View.INVISIBLE);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Fills the avatar, password and account fields from currentAccount, or resets them when it is
     * null.
     */
    private void refreshAccountView() {
        if (currentAccount != null) {
            loadAvatar(currentAccount.getUserId(), avatarView);
            if (!TextUtils.isEmpty(currentAccount.getPassword())) {
                // Shows the placeholder rather than the stored value; loginByPassword swaps it for
                // the decrypted password.
                passwordInput.setText(R.string.login_hide_password);
            } else {
                passwordInput.setText("");
            }
            accountType = currentAccount.getAccountType();
            switch (accountType) {
                case 4: {
                    String phone = currentAccount.getAccount();
                    // For example, a stored phonePrefix + "13800000000" displays as "13800000000".
                    // parsePhone adds the prefix back at login.
                    if (phone.startsWith(phonePrefix)) {
                        phone = phone.substring(phonePrefix.length());
                    }
                    // The text is set only when it differs. Setting it triggers accountWatcher,
                    // which calls this method again, so an unconditional set would repeat every
                    // time.
                    if (!accountInput.getText().toString().equals(phone)) {
                        accountInput.setText(phone);
                    }
                    accountInput.setHint(R.string.login_input_phone);
                    break;
                }
                default: {
                    if (!accountInput.getText().toString().equals(currentAccount.getAccount())) {
                        accountInput.setText(currentAccount.getAccount());
                    }
                    accountInput.setHint(R.string.login_input_phone);
                    break;
                }
            }
        } else {
            // Id -1 loads either the loader's result for that id or the default logo.
            loadAvatar(-1, avatarView);
            passwordInput.setText("");
        }
    }

    /**
     * Uses the drawable returned by OrnamentAvatarLoader.onResult, rounded to a full circle, and
     * falls back to the login logo when none is returned.
     */
    private void loadAvatar(int imageId, RecyclingImageView image) {
        BitmapDrawable drawable = OrnamentAvatarLoader.onResult(imageId);
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            image.setImageBitmap(ImageHelper.roundedIfNeeded(getResources(), bitmap, builder.build()));
        } else {
            image.setImageResource(R.drawable.login_logo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
                toggleAccountList();
                break;
            case R.id.btn_login:
                // Switch mode logs in with a password; add-account mode checks the account through
                // loginByCode.
                if (canSwitch) {
                    loginByPassword();
                } else {
                    loginByCode();
                }
                break;
            case R.id.btn_register:
                RegisterUI.start(getContext());
                break;
            case R.id.clear:
                accountInput.setText("");
                break;
            case R.id.forget_pwd:
                VerifyCodeLoginUI.start(this);
                break;
            case R.id.layout_login_scroll_view:
            case R.id.login_root_view:
                ActivityHelper.hideSoftInput(this);
                break;
            case R.id.tv_verify_code:
                // Registration is removed before leaving, and onActivityResult restores it for
                // request code 10.
                unregisterMessages(ignoredMessageIds);
                VerifyCodeLoginUI.start(LoginUI.this);
                break;
        }
    }

    /**
     * The avatar strip is built once, on the first toggle; later toggles only animate it. Accounts
     * with user id 0 are skipped.
     */
    private void toggleAccountList() {
        if (accountList.getChildCount() == 0) {
            List<AccountInfo> recentAccounts = LoginManager.getRecentNonThirdPartyAccounts();
            int width = ViewHelper.dp2px(this, 52.5f);
            int margin = ViewHelper.dp2px(this, 16f);
            for (final AccountInfo recentAccount : recentAccounts) {
                if (recentAccount.getUserId() != 0) {
                    final RecyclingImageView avatar = new RecyclingImageView(this);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatar.getLayoutParams();
                    params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    avatar.setLayoutParams(params);
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    // Each avatar carries its AccountInfo in a tag, so a tap selects that account,
                    // refills the fields and logs in at once.
                    avatar.setTag(R.id.tag_login_avatar, recentAccount);
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountInfo account = (AccountInfo) v.getTag(R.id.tag_login_avatar);
                            currentAccount = account;
                            refreshAccountView();
                            loginByPassword();
                        }
                    });
                    ImageOptions.Builder builder = new ImageOptions.Builder();
                    builder.isRounded(true);
                    builder.RoundedType(ImageOptions.RoundedType.Full);
                    builder.onLoadEnd(new ImageOptions.OnLoadEnd() {
                        @Override
                        public void onLoadEnd(int code, int width, int height) {
                            // The logo is set before loading and set again when the load ends with
                            // code -1, so a failed load never leaves a blank view.
                            if (code == -1) {
                                avatar.setImageResource(R.drawable.login_logo);
                            }
                        }
                    });
                    ImageOptions options = builder.build();
                    avatar.setImageResource(R.drawable.login_logo);
                    OrnamentAvatarLoader.loadAvatarWithOptions(recentAccount.getUserId(), avatar, options);
                    accountList.addView(avatar);
                }
            }
        }
        // A hidden list is expanded, and a visible one collapses.
        animateAccountList(isAccountListHidden());
    }

    private boolean isAccountListHidden() {
        // Height 0 also counts as hidden, because the collapse animation leaves the list VISIBLE
        // at height 0.
        return accountList.getVisibility() == View.GONE || accountList.getHeight() == 0;
    }

    private void animateAccountList(final boolean show) {
        // Running animators are ended so they jump to their final values before new ones start
        // from fixed endpoints.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.end();
        }
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.end();
        }
        // Property adapter whose a methods read and write the holder's height, which lets
        // ObjectAnimator.ofInt animate it.
        com.transitionseverywhere.a.b_2<LayoutHeightHolder> resolveProperty = new com.transitionseverywhere.a.b_2<LayoutHeightHolder>() {
            @Override
            public Integer a(LayoutHeightHolder holder) {
                return holder.getHeight();
            }

            @Override
            public void a(LayoutHeightHolder holder, int height) {
                holder.setHeight(height);
            }
        };
        if (show) {
            // The list must be visible before it grows from 0 to contentHeight. Collapsing shrinks
            // it to 0 without changing its visibility.
            accountList.setVisibility(View.VISIBLE);
            expandAnimator = ObjectAnimator.ofInt(heightHolder, resolveProperty, 0, contentHeight);
            arrowAnimator = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 0, 180);
        } else {
            expandAnimator = ObjectAnimator.ofInt(heightHolder, resolveProperty, contentHeight, 0);
            arrowAnimator = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 180, 0);
        }
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expandAnimator = null;
                accountList.clearAnimation();
                // When the list has finished opening, the form behind it is dimmed; when it has
                // closed, the form is restored.
                setMaskAlpha(show);
            }
        });


        arrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                arrowAnimator = null;
            }
        });


        expandAnimator.start();
        arrowAnimator.start();
    }

    private void setMaskAlpha(boolean show) {
        // Shown gives 0.3, which dims the header, avatar and both inputs; hidden gives 1, fully
        // opaque.
        float alpha = show ? 0.3f : 1;
        AppLogger.d("LoginUI", "setMaskShow: alpha  " + alpha);
        getHeader().getHeaderView().setAlpha(alpha);
        avatarView.setAlpha(alpha);
        accountInput.setAlpha(alpha);
        passwordInput.setAlpha(alpha);
    }


    /**
     * Add-account path: checks the inputs, shows a waiting dialog for up to 15000 ms and asks the
     * server about the parsed account and type. On timeout the toast depends on whether any
     * network is connected.
     */
    private void loginByCode() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        Pair<String, Integer> accountPair = parsePhone(accountInput.getText().toString().trim());
        String account = accountPair.first;
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            showToast(R.string.login_please_input_account_or_pwd);
        } else if (TextUtils.isEmpty(account)) {
            showToast(R.string.login_incorrect_pwd);
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.login_please_input_pwd);
        } else {
            showWaitingDialog(R.string.login_tips, 15 * 1000, new WaitingDialog.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    if (NetworkHelper.isConnected(LoginUI.this)) {
                        showToast(R.string.common_network_poor);
                    } else {
                        showToast(R.string.common_network_unavailable);
                    }
                }
            });
            AccountRequest.checkAccountID(accountPair.first
                    , accountPair.second);
        }
    }

    private void loginByPassword() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        // A current chat room is left before the login request is sent.
        if (MasterManager.isNormal()) {
            ChatRoomApi.exitChatRoom();
        }
        Pair<String, Integer> accountPair = parsePhone(accountInput.getText().toString().trim());
        String account = accountPair.first;
        // The type always comes from the typed text here, replacing the stored account's type.
        accountType = accountPair.second;
        String password = passwordInput.getText().toString().trim();
        // Only the unchanged placeholder is replaced by the decrypted stored password; any typed
        // password is sent as typed.
        if (password.equals(getString(R.string.login_hide_password))
                && !TextUtils.isEmpty(currentAccount.getPassword())) {
            password = LoginManager.decryptPassword(currentAccount.getPassword());
        }
        loginPresenter.loginWithAccount(account, password, accountType, true);
    }

    /**
     * Three cases. "13800000000" (11 characters, no "+") gives (phonePrefix + "13800000000", 4).
     * "+4412345" stays unchanged with type 4. "alice" or "" gives type 5. Digits are not checked.
     */
    private Pair<String, Integer> parsePhone(String account) {
        int accountType = 4;
        if (!account.startsWith("+")) {
            if (account.length() == 11) {
                String phone = phonePrefix + account;
                account = phone;
            } else {
                accountType = 5;
            }
        }
        return Pair.create(account, accountType);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event (a soft-keyboard action) passes; hardware key events count only on
        // ACTION_DOWN, so one press acts once.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (v.getId()) {
            case R.id.et_account: {
                // Next on the account field moves focus to the password, and Done on the password
                // field logs in with a password.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                    return true;
                }
                break;
            }
            case R.id.et_pwd: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginByPassword();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered only on the two EditTexts, so the cast holds. On focus the hint is stored in
        // the tag and hidden; on blur it is restored from the tag, which the focus step must have
        // set first.
        EditText editText = (EditText) v;
        if (hasFocus) {
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
        } else {
            editText.setHint(editText.getTag().toString());
        }
        if (v.getId() == R.id.et_account) {
            if (hasFocus) {
                clearView.setVisibility(TextUtils.isEmpty(accountInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSizeChange(boolean visible, int oldW, int oldH) {
        tipsView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            if (!isAccountListHidden()) {
                animateAccountList(false);
            }
            if (expandAnimator != null && expandAnimator.isRunning()) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustButtonPosition();
                    }
                }, expandAnimator.getDuration());
            } else {
                adjustButtonPosition();
            }
        } else {
            if (translateAnimator != null) {
                translateAnimator.reverse();
                translateAnimator = null;
            }
        }
    }

    /**
     * Compares the button's bottom plus 8 dp, in window coordinates, with the bottom of the
     * visible frame. For example, a visible bottom of 1400 and a button bottom of 1500 lifts
     * scrollRoot by -100. It only ever moves upward.
     */
    private void adjustButtonPosition() {
        View decor = getWindow().getDecorView();
        Rect visibleRect = new Rect();
        decor.getWindowVisibleDisplayFrame(visibleRect);
        int[] location = new int[2];
        loginButton.getLocationInWindow(location);
        final int buttonMaxY = location[1] + loginButton.getHeight() + ViewHelper.dp2px(this, 8f);
        if (buttonMaxY > visibleRect.bottom) {
            float tY = visibleRect.bottom - buttonMaxY;
            translateAnimator = ObjectAnimator.ofFloat(scrollRoot, View.TRANSLATION_Y, 0, tY);
            translateAnimator.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watchers are removed so that later text changes do not reach this destroyed screen.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
    }
}
