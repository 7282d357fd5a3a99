/*
 * Runs the account flows through the real screens: login, one-tap login with the saved-account
 * popup, phone and id registration, forgotten and changed passwords, state listeners and player
 * info. openLogin asks LoginManager for a login and builds the Activity from the Intent it
 * started, routing the login callback's codes into results. start() then follows each next Intent
 * after asserting its target class, so steps must run in the order the screens open each other.
 * Asynchronous results are polled with waitFor.
 */
package com.veltevio.spirit.module.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltevio.config.UserDataPaths;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.activity.LoginBaseActivity;
import com.veltevio.spirit.module.account.view.activity.ModifyPasswordActivity;
import com.veltevio.spirit.module.account.view.activity.PhoneRegister_ForgetPassword_Activity;
import com.veltevio.spirit.module.account.view.activity.SetPasswordActivity;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.CoolPlayer;
import com.veltevio.user.model.CoolPlayerUserManager;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.veltevio.user.model.UserStateListener;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import static com.veltevio.spirit.testing.TestSupport.idle;
import static com.veltevio.spirit.testing.TestSupport.newId;
import static com.veltevio.spirit.testing.TestSupport.nextStarted;
import static com.veltevio.spirit.testing.TestSupport.register;
import static com.veltevio.spirit.testing.TestSupport.type;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, run through the screens against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Static so that it keeps increasing across tests; it keeps newPhone numbers distinct even
     * when two calls read the same nanoTime.
     */
    private static int seq;
    /**
     * Receives the codes passed to the login callback that openLogin registers; the tests treat 0
     * as a successful login and an empty list as no callback at all.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void loginWithPassword() throws Exception {
        String id = newId();
        register(id, "secret11");
        // Logs out after registering, so the login below has to reach the server with the typed
        // password.
        UserManager.clearLoginState();

        LoginBaseActivity login = openLogin();
        type(login, R.id.activity_login_input_user_id, id);
        type(login, R.id.activity_login_input_password, "secret11");
        click(login, R.id.activity_login_btn_login);

        waitFor(() -> results.contains(0));
        assertTrue(UserManager.isLoggedIn());
        assertEquals(id, UserManager.getUserInfo().getUserName());
        // A successful login stores the account under LAST_USER_ID, which later prefills the id
        // field.
        assertEquals(id, PreferenceHelper.getString("LAST_USER_ID", ""));
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenCatchesEmptyIdAndShortPasswordAndShowsRefusals() throws Exception {
        String id = newId();
        register(id, "secret11");
        UserManager.clearLoginState();
        // Removes the locally saved entry as well, so the screen shows no saved account and the
        // typed values are all it has.
        UserManager.deleteUser(id);

        LoginBaseActivity login = openLogin();
        // An empty id is refused on the screen with a toast, before any request is sent.
        type(login, R.id.activity_login_input_user_id, "");
        click(login, R.id.activity_login_btn_login);
        assertEquals(login.getString(R.string.login_error_for_account_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.activity_login_input_user_id, id);
        // A five-character password is refused on the screen with the password-error toast, and no
        // login happens.
        type(login, R.id.activity_login_input_password, "12345");
        click(login, R.id.activity_login_btn_login);
        assertEquals(login.getString(R.string.login_error_for_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());

        type(login, R.id.activity_login_input_password, "wrong999");
        click(login, R.id.activity_login_btn_login);
        // An eight-character wrong password passes the screen's checks and reaches the server, so
        // the refusal toast is polled for.
        waitFor(() -> "账号或密码有误，请重新填写".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());
        // A refused login never invokes the callback and leaves the screen open.
        assertTrue(results.isEmpty());
    }

    @Test
    public void oneTapLoginWithSavedAccountAndThePopupSelectsAndDeletes() throws Exception {
        String first = newId();
        String second = newId();
        register(first, "secret11");
        register(second, "secret22");
        long uin = UserManager.getUserInfo().getUin();
        UserManager.clearLoginState();

        LoginBaseActivity oneTap = openLogin();
        // The most recently registered account is prefilled, and the login is clicked without
        // typing a password, so it relies on what was saved for that account.
        assertEquals(second, input(oneTap, R.id.activity_login_input_user_id).getText());
        click(oneTap, R.id.activity_login_btn_login);
        waitFor(() -> results.contains(0));
        assertEquals(uin, UserManager.getUserInfo().getUin());

        // Clears UserManager's static userList, which is read again from storage the next time it
        // is needed, as it would be after a restart.
        TestSupport.setStatic(UserManager.class, "userList", null); // a restart reads the saved list
        LoginBaseActivity login = openLogin();
        GameInputView userId = input(login, R.id.activity_login_input_user_id);
        assertEquals(second, userId.getText());
        userId.getArrow().performClick();
        // Gives the popup 500 ms of simulated time to show after the arrow is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        for (String account : new String[]{first, second}) {
            // Each saved account's row, found by its tag, shows its last login as a date and time
            // of the form yyyy-MM-dd HH:mm, for example 2000-01-02 03:04.
            assertTrue(((TextView) popup.getContentView().findViewWithTag(account).findViewById(R.id.login_pop_recent_login))
                    .getText().toString().matches("上次登录：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }

        // Selecting a row puts that account in the id field and closes the popup.
        popup.getContentView().findViewWithTag(first).findViewById(R.id.login_pop_main).performClick();
        idle();
        assertEquals(first, userId.getText());
        assertFalse(popup.isShowing());

        userId.getArrow().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        popup.getContentView().findViewWithTag(first).findViewById(R.id.login_pop_btn_delete).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Deletion happens only after the confirm dialog's positive button is clicked; afterwards
        // the account is gone from UserManager and from the popup, and one account remains.
        dialog.findViewById(R.id.common_dialog_btn_pos).performClick();
        idle();
        assertNull(UserManager.findUser(first));
        assertNull(popup.getContentView().findViewWithTag(first));
        assertEquals(1, UserManager.getUserList().size());
    }

    @Test
    public void phoneRegister() throws Exception {
        final String phone = newPhone();
        LoginBaseActivity login = openLogin();
        click(login, R.id.activity_login_register);
        PhoneRegister_ForgetPassword_Activity verify = start(PhoneRegister_ForgetPassword_Activity.class);
        TextView getCode = requestCode(verify, phone);
        String countdown = getCode.getText().toString();
        // The countdown text reads 120 or 119 depending on whether one tick has already passed by
        // the time it is read.
        assertTrue(countdown.equals(verify.getString(R.string.account_phone_verification_code_countdown, 120))
                || countdown.equals(verify.getString(R.string.account_phone_verification_code_countdown, 119)));
        // 121 simulated seconds run the 120-second countdown out, so the get-code button is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(getCode.isEnabled());

        // The code that the server issued for this phone number, read back from StandInServer so
        // the form can be completed.
        type(verify, R.id.activity_phone_register_verified_code, String.valueOf(StandInServer.smsCode(phone)));
        click(verify, R.id.activity_phone_register_btn_next);
        SetPasswordActivity set = start(SetPasswordActivity.class);
        type(set, R.id.activity_set_password_password, "secret11");
        type(set, R.id.activity_set_password_password_again, "secret11");
        click(set, R.id.activity_set_password_submit);

        waitFor(() -> results.contains(0));
        assertEquals(phone, UserManager.getUserInfo().getUserName());
        assertEquals(phone, PreferenceHelper.getString("LAST_USER_ID", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void userIdRegister() throws Exception {
        String id = newId();
        register(id, "secret11");

        assertTrue(UserManager.getUserInfo().getUin() > 0);
        assertEquals(id, PreferenceHelper.getString("LAST_USER_ID", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgetPassword() throws Exception {
        String phone = newPhone();
        registerByPhone(openLogin(), phone, "secret11");
        UserManager.clearLoginState();

        LoginBaseActivity login = openLogin();
        click(login, R.id.activity_login_forget_password);
        PhoneRegister_ForgetPassword_Activity verify = start(PhoneRegister_ForgetPassword_Activity.class);
        // While it is on, Robolectric throws if the span's click starts an Activity that cannot be
        // resolved; it is switched off again before the next screens open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TextView tips = verify.findViewById(R.id.activity_phone_register_tips);
        ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        SetPasswordActivity set = requestAndVerifyCode(verify, phone);
        // Moving on to set the password finishes the verification screen.
        assertTrue(verify.isFinishing());
        type(set, R.id.activity_set_password_password, "newpass22");
        type(set, R.id.activity_set_password_password_again, "newpass22");
        click(set, R.id.activity_set_password_submit);

        waitFor(set::isFinishing);
        // After the reset, the saved entry for this phone has an empty signature; logging in again
        // with the new password then has to succeed.
        assertEquals("", UserManager.findUser(phone).signature);
        loginAgain(phone, "newpass22");
    }

    @Test
    public void modifyPassword() throws Exception {
        String id = newId();
        register(id, "secret11");

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_password);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
        type(modify, R.id.activity_modify_password_old_password, "secret11");
        type(modify, R.id.activity_modify_password_new_password, "newpass22");
        type(modify, R.id.activity_modify_password_new_password_again, "newpass22");
        click(modify, R.id.activity_modify_password_btn_done);

        waitFor(modify::isFinishing);
        // Changing the password logs the user out, so the new password is checked by logging in
        // again.
        assertFalse(UserManager.isLoggedIn());
        loginAgain(id, "newpass22");
    }

    @Test
    public void loginAndLogoutReachStateListeners() throws Exception {
        final List<Integer> states = new ArrayList<Integer>();
        LoginManager.getInstance().addListener(new UserStateListener() {
            @Override
            public void onUserStateChanged(int state) {
                states.add(state);
            }
        });

        String id = newId();
        register(id, "secret11");
        // The test expects state 1 after a login and state 2 after a logout.
        waitFor(() -> states.contains(1));
        // The logged-in uin is stored under last_login_uid; -1 as the default would make the
        // assertion fail if nothing had been stored.
        assertEquals(UserManager.getUserInfo().getUin(), PreferenceHelper.getLong("last_login_uid", -1L));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView account = (TextView) setting.findViewById(R.id.setting_account);
        assertEquals(id, account.getText().toString());
        click(setting, R.id.setting_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_pos).performClick();
        waitFor(() -> states.contains(2));
        assertFalse(UserManager.isLoggedIn());
        assertEquals(setting.getString(R.string.click_to_login), account.getText().toString());
    }

    @Test
    public void playerInfoRefreshesAndCaches() throws Exception {
        final File cache = new File(UserDataPaths.coolUserFile);
        register(newId(), "secret11");
        final CoolPlayer player = CoolPlayerUserManager.getInstance().getPlayer();
        // Player info loads asynchronously, so the test waits for a level name and for the cache
        // file on disk.
        waitFor(() -> !player.levelName.isEmpty() && cache.exists());

        String levelName = player.levelName;
        assertEquals(0, player.vipTime);
        player.reset();
        player.vipTime = 99;
        // After reset and a changed vipTime, loading the cache restores both vipTime 0 and the
        // earlier level name, so the cache held those values.
        CoolPlayerUserManager.getInstance().loadCache();
        assertEquals(0, player.vipTime);
        assertEquals(levelName, player.levelName);

        // With a login key the server does not accept, refreshing the player logs the user out.
        UserManager.getUserInfo().setLoginKey("expired");
        CoolPlayerUserManager.getInstance().refreshPlayer(null);
        waitFor(() -> !UserManager.isLoggedIn());
    }

    // ---- the screens, as a user drives them ----

    private void registerByPhone(LoginBaseActivity login, final String phone, String password) throws Exception {
        click(login, R.id.activity_login_register);
        PhoneRegister_ForgetPassword_Activity verify = start(PhoneRegister_ForgetPassword_Activity.class);
        SetPasswordActivity set = requestAndVerifyCode(verify, phone);
        type(set, R.id.activity_set_password_password, password);
        type(set, R.id.activity_set_password_password_again, password);
        click(set, R.id.activity_set_password_submit);
        // Polls until the new phone account is the logged-in user, then expects MainActivity to
        // open.
        waitFor(() -> UserManager.isLoggedIn() && phone.equals(UserManager.getUserInfo().getUserName()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private SetPasswordActivity requestAndVerifyCode(PhoneRegister_ForgetPassword_Activity verify, String phone)
            throws Exception {
        requestCode(verify, phone);
        type(verify, R.id.activity_phone_register_verified_code, String.valueOf(StandInServer.smsCode(phone)));
        click(verify, R.id.activity_phone_register_btn_next);
        return start(SetPasswordActivity.class);
    }

    private TextView requestCode(PhoneRegister_ForgetPassword_Activity verify, String phone) throws Exception {
        type(verify, R.id.activity_phone_register_phone_num, phone);
        final TextView getCode = (TextView) input(verify, R.id.activity_phone_register_verified_code)
                .findViewById(R.id.widget_game_input_right_text);
        getCode.performClick();
        // The button is disabled once the code request starts the countdown, and that is what is
        // waited for.
        waitFor(() -> !getCode.isEnabled());
        return getCode;
    }

    private void loginAgain(String account, String password) throws Exception {
        LoginBaseActivity login = start(LoginBaseActivity.class);
        type(login, R.id.activity_login_input_user_id, account);
        type(login, R.id.activity_login_input_password, password);
        click(login, R.id.activity_login_btn_login);
        waitFor(login::isFinishing);
        assertEquals(account, UserManager.getUserInfo().getUserName());
        assertTrue(UserManager.isLoggedIn());
    }

    private LoginBaseActivity openLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // loginWithCallback starts the login Activity from the application context; the test then
        // builds the Activity itself from that Intent so it can drive its views.
        LoginManager.getInstance().loginWithCallback(app, results::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginBaseActivity.class, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> type) throws Exception {
        Intent intent = nextStarted();
        // Fails fast if the next Intent is for a different screen than the flow expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static GameInputView input(Activity activity, int id) {
        return (GameInputView) activity.findViewById(id);
    }

    private static void click(Activity activity, int id) {
        TestSupport.click(activity.findViewById(id));
    }

    private static String newPhone() {
        // An 11-digit number: 139 followed by 8 zero-padded digits. For example, nanoTime/1000 =
        // 123456789012 with seq 1 gives 123456789013 % 100000000 = 56789013, so the number is
        // 13956789013.
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + (++seq)) % 100000000L);
    }
}
