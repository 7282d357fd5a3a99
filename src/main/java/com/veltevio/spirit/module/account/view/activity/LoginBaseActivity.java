/*
 * Login screen with an account field, a password field and a drop-down list of saved accounts.
 * onCreate loads the last user from UserManager, and setupViews prefills the account, preferring
 * the LAST_USER_ID preference, and adds a placeholder password when that account has a stored
 * signature. The popup list is built once from UserManager's list: picking a row refills both
 * fields and moves the selection dot, and deleting a row removes the account from UserManager and
 * from the popup. When the account and the placeholder are left unchanged, login sends the stored
 * signature instead of the typed text, and LoginManager reports back through onLoginSuccess or
 * onLoginError. The touch listeners, togglePopup and the list actions share the popupShowing flag
 * and the arrow icon.
 */
package com.veltevio.spirit.module.account.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.login.LoginManager.LoginCallback;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.account.view.widget.ResizeLayout;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.veltevio.user.model.UserRankEntry;
import com.xxlib.utils.AccountValidator;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.keyboard.KeyboardUtils;
import com.xxlib.utils.prefs.PreferenceHelper;
import com.fenbevik.support.EngineBroadcastActions;

import java.util.ArrayList;

/**
 * 正常登录界面
 */
public class LoginBaseActivity extends AccountBaseActivity implements LoginCallback {

    @BindView(R.id.activity_login_input_user_id)
    GameInputView mInputUserId;

    @BindView(R.id.activity_login_input_password)
    GameInputView mInputPassword;

    @BindView(R.id.activity_login_scroll_view)
    ScrollView mScrollView;

    @BindView(R.id.activity_login_root)
    ResizeLayout mRoot;

    @BindView(R.id.activity_login_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.login_tips_belows_textview)
    TextView mBottomTextView;

    /**
     * Root view of the popup, inflated once in initPopupWindow.
     */
    private ViewGroup popupContainer;
    private LinearLayout userListContainer;
    /**
     * One row per saved account, in UserManager list order, created when the popup is built.
     */
    private ArrayList userItemViews;
    /**
     * Dot of the row currently marked as matching the account field; onUserItemSelected hides it
     * when another row is picked.
     */
    private View selectedDot;
    /**
     * Account whose stored signature may be used for login. It starts as the last user, is
     * replaced on prefill or selection, and becomes null when no saved account has the name.
     */
    private UserRankEntry currentUser;
    private PopupWindow popupWindow;
    /**
     * Tells togglePopup whether to close or open the popup; each place that dismisses the popup
     * resets it together with the arrow.
     */
    private boolean popupShowing = false;
    /**
     * Password text at prefill or at the last pick of a signed account; login sends the stored
     * signature only while the field still equals it.
     */
    private String lastFilledPassword;
    /**
     * Field touched last, so focus can go back to it after the keyboard appears.
     */
    private boolean passwordFocused;
    /**
     * UIN of the user signed in when the screen opened, or 0 if there was none; onLoginSuccess
     * compares it with the new UIN.
     */
    private long lastLoginUin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);


        currentUser = UserManager.getLastUser();

        setupViews();

        // The UIN is recorded before any login so that a change of account can be detected
        // afterwards.
        if (UserManager.getUserInfo() != null) {
            lastLoginUin = UserManager.getUserInfo().getUin();
        }
    }

    private void setupViews() {
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().report(1600);
                LoginBaseActivity.this.onBackPressed();
            }
        });


        mInputUserId.setInputMaxLength(20);
        mInputUserId.setArrowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopup();
            }
        });
        String userId;
        // The account saved under LAST_USER_ID wins; the last user's name is used only when that
        // preference is empty.
        if (!TextUtils.isEmpty(PreferenceHelper.getString("LAST_USER_ID", ""))) {
            userId = PreferenceHelper.getString("LAST_USER_ID", "");
        } else {
            userId = currentUser.name;
        }
        if (!TextUtils.isEmpty(userId)) {
            mInputUserId.setText(userId);
            // The caret is placed after the prefilled text.
            mInputUserId.getEditText().setSelection(userId.length());

        }
        mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mInputPassword.setInputMaxLength(16);

        // When the preference named another account, currentUser switches to the saved entry with
        // that name, which is null if there is none.
        if (!userId.equals(currentUser.name)) {
            currentUser = UserManager.findUser(userId);
        }
        // The password field is set only when an account was prefilled; it gets the placeholder
        // only if currentUser has that exact name and a signature.
        if (!TextUtils.isEmpty(mInputUserId.getText())) {
            // a saved login token is shown as a placeholder password
            if (currentUser != null && userId.equals(currentUser.name) &&
                    !TextUtils.isEmpty(currentUser.signature)) {
                mInputPassword.setText("a8roejesa8");
            } else {
                mInputPassword.setText("");
            }
        }
        // The bottom tip is hidden while the keyboard is up and shown again once the keyboard is
        // hidden.
        mRoot.setSizeChangeListener(new ResizeLayout.SizeChangeListener() {
            @Override
            public void onKeyboardHidden() {
                if (mBottomTextView != null) {
                    mBottomTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onKeyboardShown() {
                if (mBottomTextView != null) {
                    mBottomTextView.setVisibility(View.INVISIBLE);
                }

                if (mScrollView != null) {
                    // After 200 ms the scroll view jumps to its bottom, and focus goes back to
                    // whichever field passwordFocused names.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            if (passwordFocused) {
                                mInputPassword.requestEditFocus();
                            } else {
                                mInputUserId.requestEditFocus();
                            }
                        }
                    }, 200);
                }
            }
        });

        // Letting the scroll view take focus before its children, including in touch mode, means a
        // touch on it pulls focus away from the edit fields.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        // Any touch on the scroll area closes the popup and resets the arrow; returning false
        // leaves normal scrolling intact.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupShowing = false;
                updateArrow(false);
                popupWindow.dismiss();
                v.requestFocusFromTouch();
                return false;
            }
        });
        // Touching either field closes the popup and records which field was touched; returning
        // false lets the field still get the touch.
        mInputPassword.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordFocused = true;
                popupShowing = false;
                updateArrow(false);
                popupWindow.dismiss();
                return false;
            }
        });
        mInputUserId.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordFocused = false;
                popupShowing = false;
                updateArrow(false);
                popupWindow.dismiss();
                return false;
            }
        });
        mInputUserId.requestFocus();

        // The popup must exist before updateArrowVisibility, which calls dismiss on it.
        initPopupWindow();
        updateArrowVisibility();

        // Captured after the prefill, so it holds whatever the prefill put in the password field.
        lastFilledPassword = mInputPassword.getText();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow();
        // Width is the screen width minus common_padding on each side; a 1080 px screen with 24 px
        // padding gives 1032 px.
        popupWindow.setWidth(ScreenUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.common_padding) * 2);
        popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.user_info_list_pop_window_height));
        popupContainer = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.login_popup_user_list, null);
        popupWindow.setContentView(popupContainer);
        popupWindow.setBackgroundDrawable(null);

        userListContainer = (LinearLayout) popupContainer.findViewById(R.id.login_popup_user_content);
        userItemViews = new ArrayList();
        // Rows are created only here, one per saved account; later deletes remove rows, but none
        // are added while the screen lives.
        for (int i = 0; i < UserManager.getUserList().size(); ++i) {
            ViewGroup item = createUserItem(UserManager.getUserList().get(i));
            userItemViews.add(item);
            userListContainer.addView(item);
        }

        popupContainer.findViewById(R.id.login_pop_main).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupShowing = false;
                        updateArrow(false);
                        popupWindow.dismiss();
                    }
                });

        // ACTION_OUTSIDE touches close the popup and are consumed; other touches pass on to the
        // popup content.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupShowing = false;
                    updateArrow(false);
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds one row showing the account name and its last-login label. The name is stored as the
     * tag of the row, the delete button and the main area, and itemClickListener and the delete
     * dialog read it back to find the entry.
     */
    private ViewGroup createUserItem(UserRankEntry item) {
        ViewGroup container = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.login_popup_user_list_item, null);
        ((TextView) container.findViewById(R.id.login_pop_user_name))
                .setText(item.name);
        ((TextView) container.findViewById(R.id.login_pop_recent_login)).setText(StringUtils.format(getString(R.string.login_last_login_game), item.label));

        View dot = container.findViewById(R.id.login_pop_dot);
        // The dot shows when the typed account equals, ignoring case, the entry's name or its
        // headImgUrl; typed "Alice" against name "alice" shows it, and that row's dot becomes
        // selectedDot.
        if (!item.name.toLowerCase().equals(
                mInputUserId.getEditText().getText().toString().toLowerCase()) &&
                (TextUtils.isEmpty(item.headImgUrl) || !item.headImgUrl.toLowerCase().equals(
                        mInputUserId.getEditText().getText().toString().toLowerCase()))) {
            dot.setVisibility(View.INVISIBLE);
        } else {
            dot.setVisibility(View.VISIBLE);
            selectedDot = dot;
        }
        // The row tag lets showDeleteUserDialog find and remove this row with findViewWithTag.
        container.setTag(item.name);

        View btnDelete = container.findViewById(R.id.login_pop_btn_delete);
        btnDelete.setOnClickListener(itemClickListener);
        btnDelete.setTag(item.name);

        container.findViewById(R.id.login_pop_main).setOnClickListener(itemClickListener);
        container.findViewById(R.id.login_pop_main).setTag(item.name);

        return container;
    }

    private void updateArrow(boolean up) {
        if (up) {
            mInputUserId.getArrow().setImageResource(R.drawable.arrow_up);
        } else {
            mInputUserId.getArrow().setImageResource(R.drawable.arrow_down);
        }
    }

    /**
     * With no saved accounts the popup is closed and the arrow hidden; otherwise the arrow shows,
     * pointing down.
     */
    private void updateArrowVisibility() {
        if (UserManager.getUserList().size() <= 0) {
            updateArrow(false);
            popupWindow.dismiss();
            mInputUserId.getArrow().setVisibility(View.GONE);
        } else {
            updateArrow(false);
            mInputUserId.getArrow().setVisibility(View.VISIBLE);
        }
    }

    /**
     * v is a row's main area, whose tag is the account name. For an entry with a signature, the
     * placeholder goes into the password field and into lastFilledPassword, so login will send the
     * signature; without one, the password is cleared and the entry's selected flag is reset.
     */
    private void onUserItemSelected(View v) {
        String name = (String) v.getTag();
        UserRankEntry item = UserManager.findUser(name);

        popupShowing = false;
        updateArrow(false);
        popupWindow.dismiss();

        if (item != null) {
            mInputUserId.setText(item.name);
            mInputUserId.getEditText().setSelection(mInputUserId.getEditText().getText().length());
            if (!TextUtils.isEmpty(item.signature)) {
                mInputPassword.setText("a8roejesa8");
                lastFilledPassword = "a8roejesa8";
            } else {
                mInputPassword.setText("");
                item.selected = false;
            }
        }

        // The picked row's dot is shown and the previous selectedDot hidden, unless the picked dot
        // was already visible.
        View dot = v.findViewById(R.id.login_pop_dot);
        if (dot.getVisibility() != View.VISIBLE) {
            dot.setVisibility(View.VISIBLE);
            if (selectedDot != null) {
                selectedDot.setVisibility(View.INVISIBLE);
            }
            selectedDot = dot;
        }

        // currentUser becomes null when the name is no longer saved, and login then sends the
        // typed password.
        currentUser = item;
    }

    /**
     * Asks before forgetting an account; cancelable is turned off, so the dialog is left through
     * its two buttons.
     */
    private void showDeleteUserDialog(final View v) {
        final UserRankEntry user = UserManager.findUser((String) v.getTag());
        // A name with no saved entry shows an empty string in the message.
        String userName = user != null ? user.name : "";

        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.cancelable = false;
        dialogBuilder.setContent(getString(R.string.delete_account_login_info_content, userName));
        dialogBuilder.setNegativeText(getString(R.string.cancel));
        dialogBuilder.setPositiveText(getString(R.string.common_confirm));
        dialogBuilder.setCallback(new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog, Context context) {
                // On confirm the account leaves UserManager, its row is found by the name tag and
                // removed, and the arrow is recomputed, which hides it once the list is empty.
                UserManager.deleteUser((String) v.getTag());

                userListContainer.removeView(userListContainer.findViewWithTag(v.getTag()));

                updateArrowVisibility();
                dialog.dismiss();
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {
                dialog.dismiss();
            }
        });

        DialogUtils.showDialog(LoginBaseActivity.this, dialogBuilder);
    }

    /**
     * The flag and the arrow change at once, but showing waits 500 ms if a keyboard was just
     * hidden. The popup sits at x 0 just below the account field: a field top of 300 and a height
     * of 120 give y 420.
     */
    private void togglePopup() {
        if (popupShowing) {
            updateArrow(false);
            popupShowing = false;
            popupWindow.dismiss();
        } else {
            updateArrow(true);
            popupShowing = true;
            int delay = 0;
            // Because || short-circuits, the password field's keyboard is hidden only when hiding
            // it from the account field returned false.
            if (KeyboardUtils.hideSoftInput(LoginBaseActivity.this, mInputUserId.getEditText())
                    || KeyboardUtils.hideSoftInput(LoginBaseActivity.this, mInputPassword.getEditText())) {
                delay = 500;
            }
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    View anchor = findViewById(R.id.activity_login_input_user_id);
                    int[] location = new int[2];
                    anchor.getLocationInWindow(location);
                    int x = 0;
                    int y = location[1] + anchor.getHeight();
                    popupWindow.showAtLocation(anchor, Gravity.TOP, x, y);
                }
            }, delay);
        }
    }

    /**
     * Back closes the screen, sends result 2 through LoginManager and hides the keyboard.
     */
    @Override
    public void onBackPressed() {
        finish();
        LoginManager.getInstance().dispatchLoginResult(2);
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Checks run in order and the first failure shows a toast: empty account, an account that is
     * neither a phone number nor a user name, empty password, then a length outside 6 to 16; a
     * 5-character password fails only the last check.
     */
    @OnClick(R.id.activity_login_btn_login)
    public void onClickLoginBtn() {
        StatsReporter.getInstance().report(1601);
        final String username = mInputUserId.getText();
        final String password = mInputPassword.getText();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(R.string.login_error_for_account_empty);
        } else if (!AccountValidator.isPhoneNumber(username) &&
                !AccountValidator.isUserName(username)) {
            ToastUtil.show(R.string.login_error_for_account_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(R.string.login_error_for_password_empty);
        } else if (!(password.length() >= 6 && password.length() <= 16)) {
            ToastUtil.show(getString(R.string.login_error_for_password_error));
        } else {
            // The stored signature is sent only when the current user has a positive timestamp,
            // the typed account equals its name, a signature exists and the password field still
            // holds lastFilledPassword; otherwise loginEncoded gets the typed password.
            if (currentUser != null && currentUser.timestamp > 0 &&
                    username.equals(currentUser.name) &&
                    !TextUtils.isEmpty(currentUser.signature) &&
                    lastFilledPassword.equals(password)) {
                showLoadingOrNoNet(com.veltevio.spirit.module.account.login.LoginManager.login(username, currentUser.signature, this));
            } else {
                showLoadingOrNoNet(com.veltevio.spirit.module.account.login.LoginManager.loginEncoded(username, password, this));
            }
        }
    }

    /**
     * A true result from a login call shows the loading dialog that the login callbacks dismiss;
     * false shows the no-network toast instead.
     */
    private void showLoadingOrNoNet(boolean ret) {
        if (ret) {
            showLoadingDialog();
        } else {
            ToastUtil.show(R.string.common_no_net);
        }
    }

    @OnClick(R.id.activity_login_forget_password)
    public void onClickForgetPassword() {
        StatsReporter.getInstance().report(1603);
        // Opens the phone screen in mode 2; registration below uses mode 1.
        ViewJumpManager.startPhoneRegisterForgetPassword(this, 2);
    }

    @OnClick(R.id.activity_login_register)
    public void onClickRegister() {
        StatsReporter.getInstance().report(1602);
        ViewJumpManager.startPhoneRegisterForgetPassword(this, 1);
    }

    @Override
    public void onLoginSuccess() {
        dismissLoadingDialog();
        ToastUtil.show(R.string.login_success);

        // The engine restarts when the UIN differs from the one at screen start; lastLoginUin 0
        // and a new UIN of 1234 restart it.
        if (lastLoginUin != UserManager.getUserInfo().getUin()) {
            EngineBroadcastActions.getInstance(LoginBaseActivity.this).restartEngine();
        }

        LoginManager.getInstance().dispatchLoginResult(0);
        finish();

    }

    /**
     * Beyond dismissing the loading dialog, only code 1026 is handled.
     */
    @Override
    public void onLoginError(int result) {
        dismissLoadingDialog();

        switch (result) {
            case 1026:
                // the saved token was rejected: forget it for this account
                String typed = mInputUserId.getText();
                // The first entry whose name equals the typed account, ignoring case, and that
                // still has a signature gets it cleared, and the whole list is saved; typed "Bob"
                // clears the entry "bob".
                for (UserRankEntry entry : UserManager.getUserList()) {
                    if (typed.toLowerCase().equals(entry.name.toLowerCase())
                            && !entry.signature.equals("")) {
                        entry.signature = "";
                        UserManager.saveUserList(UserManager.getUserList());
                        break;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shared by every row's delete button and main area: the clicked view's ID picks the action,
     * and its tag carries the account name.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.login_pop_btn_delete) {
                showDeleteUserDialog(v);
            } else if (id == R.id.login_pop_main) {
                onUserItemSelected(v);
            }
        }
    };

}
