package com.veltevio.spirit.module.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltevio.config.UserDataPaths;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.activity.GPRegisterActivity;
import com.veltevio.spirit.module.account.view.activity.LoginBaseActivity;
import com.veltevio.spirit.module.account.view.activity.ModifyPasswordActivity;
import com.veltevio.spirit.module.account.view.activity.PhoneRegister_ForgetPassword_Activity;
import com.veltevio.spirit.module.account.view.activity.SetPasswordActivity;
import com.veltevio.spirit.module.account.view.widget.GameInputView;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.CoolPlayer;
import com.veltevio.user.model.CoolPlayerUserManager;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.veltevio.user.model.UserStateListener;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of issue 7, run through the screens against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static int seq;
    private final List<Integer> results = new ArrayList<Integer>();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The app's statics outlive a test's Application: start each test from an empty cache. */
    @Before
    public void freshCaches() throws Exception {
        setStatic(UserManager.class, "userInfo", null);
        setStatic(UserManager.class, "userList", null);
        setStatic(CoolPlayerUserManager.class, "instance", null);
    }

    @Test
    public void loginWithPassword() throws Exception {
        String id = newId();
        registerById(id, "secret11");
        UserManager.clearLoginState();

        LoginBaseActivity login = openLogin();
        type(login, R.id.activity_login_input_user_id, id);
        type(login, R.id.activity_login_input_password, "secret11");
        click(login, R.id.activity_login_btn_login);

        waitFor(() -> results.contains(0));
        assertTrue(UserManager.isLoggedIn());
        assertEquals(id, UserManager.getUserInfo().getUserName());
        assertEquals(id, PreferenceHelper.getString("LAST_USER_ID", ""));
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginShowsMessage() throws Exception {
        String id = newId();
        registerById(id, "secret11");
        UserManager.clearLoginState();
        UserManager.deleteUser(id);

        LoginBaseActivity login = openLogin();
        type(login, R.id.activity_login_input_user_id, id);
        type(login, R.id.activity_login_input_password, "wrong999");
        click(login, R.id.activity_login_btn_login);

        waitFor(() -> "账号或密码有误，请重新填写".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginScreenCatchesEmptyIdAndShortPassword() throws Exception {
        LoginBaseActivity login = openLogin();
        type(login, R.id.activity_login_input_user_id, "");
        click(login, R.id.activity_login_btn_login);
        assertEquals(login.getString(R.string.login_error_for_account_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.activity_login_input_user_id, newId());
        type(login, R.id.activity_login_input_password, "12345");
        click(login, R.id.activity_login_btn_login);
        assertEquals(login.getString(R.string.login_error_for_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void oneTapLoginWithSavedAccount() throws Exception {
        String id = newId();
        registerById(id, "secret11");
        long uin = UserManager.getUserInfo().getUin();
        UserManager.clearLoginState();

        LoginBaseActivity login = openLogin();
        assertEquals(id, input(login, R.id.activity_login_input_user_id).getText());
        click(login, R.id.activity_login_btn_login);

        waitFor(() -> results.contains(0));
        assertEquals(uin, UserManager.getUserInfo().getUin());
    }

    @Test
    public void savedAccountsPopupSelectsAndDeletes() throws Exception {
        String first = newId();
        String second = newId();
        registerById(first, "secret11");
        registerById(second, "secret22");

        LoginBaseActivity login = openLogin();
        GameInputView userId = input(login, R.id.activity_login_input_user_id);
        assertEquals(second, userId.getText());
        userId.getArrow().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewWithTag(first).findViewById(R.id.login_pop_main).performClick();
        idle();
        assertEquals(first, userId.getText());
        assertFalse(popup.isShowing());

        userId.getArrow().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        popup.getContentView().findViewWithTag(first).findViewById(R.id.login_pop_btn_delete).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        PhoneRegister_ForgetPassword_Activity verify = start(login, PhoneRegister_ForgetPassword_Activity.class);
        TextView getCode = requestCode(verify, phone);
        String countdown = getCode.getText().toString();
        assertTrue(countdown.equals(verify.getString(R.string.account_phone_verification_code_countdown, 120))
                || countdown.equals(verify.getString(R.string.account_phone_verification_code_countdown, 119)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(getCode.isEnabled());

        type(verify, R.id.activity_phone_register_verified_code, String.valueOf(StandInServer.smsCode(phone)));
        click(verify, R.id.activity_phone_register_btn_next);
        SetPasswordActivity set = start(verify, SetPasswordActivity.class);
        type(set, R.id.activity_set_password_password, "secret11");
        type(set, R.id.activity_set_password_password_again, "secret11");
        click(set, R.id.activity_set_password_submit);

        waitFor(() -> results.contains(0));
        assertEquals(phone, UserManager.getUserInfo().getUserName());
        assertEquals(phone, PreferenceHelper.getString("LAST_USER_ID", ""));
        assertEquals(MainActivity.class.getName(), nextStarted(set).getComponent().getClassName());
    }

    @Test
    public void userIdRegister() throws Exception {
        String id = newId();
        GPRegisterActivity register = registerById(id, "secret11");

        assertTrue(UserManager.getUserInfo().getUin() > 0);
        assertEquals(id, PreferenceHelper.getString("LAST_USER_ID", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgetPassword() throws Exception {
        String phone = newPhone();
        registerByPhone(openLogin(), phone, "secret11");
        UserManager.clearLoginState();

        LoginBaseActivity login = openLogin();
        click(login, R.id.activity_login_forget_password);
        PhoneRegister_ForgetPassword_Activity verify = start(login, PhoneRegister_ForgetPassword_Activity.class);
        SetPasswordActivity set = requestAndVerifyCode(verify, phone);
        assertTrue(verify.isFinishing());
        type(set, R.id.activity_set_password_password, "newpass22");
        type(set, R.id.activity_set_password_password_again, "newpass22");
        click(set, R.id.activity_set_password_submit);

        waitFor(set::isFinishing);
        assertEquals("", UserManager.findUser(phone).signature);
        loginAgain(set, phone, "newpass22");
    }

    @Test
    public void modifyPassword() throws Exception {
        String id = newId();
        registerById(id, "secret11");

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_password);
        ModifyPasswordActivity modify = start(setting, ModifyPasswordActivity.class);
        type(modify, R.id.activity_modify_password_old_password, "secret11");
        type(modify, R.id.activity_modify_password_new_password, "newpass22");
        type(modify, R.id.activity_modify_password_new_password_again, "newpass22");
        click(modify, R.id.activity_modify_password_btn_done);

        waitFor(modify::isFinishing);
        assertFalse(UserManager.isLoggedIn());
        loginAgain(modify, id, "newpass22");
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
        registerById(id, "secret11");
        waitFor(() -> states.contains(1));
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
        cache.delete();
        registerById(newId(), "secret11");
        final CoolPlayer player = CoolPlayerUserManager.getInstance().getPlayer();
        waitFor(() -> !player.levelName.isEmpty() && cache.exists());

        String levelName = player.levelName;
        assertEquals(0, player.vipTime);
        player.reset();
        player.vipTime = 99;
        CoolPlayerUserManager.getInstance().loadCache();
        assertEquals(0, player.vipTime);
        assertEquals(levelName, player.levelName);

        UserManager.getUserInfo().setLoginKey("expired");
        CoolPlayerUserManager.getInstance().refreshPlayer(null);
        waitFor(() -> !UserManager.isLoggedIn());
    }

    // ---- the screens, as a user drives them ----

    private GPRegisterActivity registerById(final String id, String password) throws Exception {
        GPRegisterActivity register = Robolectric.buildActivity(GPRegisterActivity.class).setup().get();
        type(register, R.id.activity_gp_register_user_id, id);
        type(register, R.id.activity_gp_register_password, password);
        type(register, R.id.activity_gp_register_password_again, password);
        click(register, R.id.activity_gp_register_btn_register);
        waitFor(() -> UserManager.isLoggedIn() && id.equals(UserManager.getUserInfo().getUserName()));
        return register;
    }

    private void registerByPhone(LoginBaseActivity login, final String phone, String password) throws Exception {
        click(login, R.id.activity_login_register);
        PhoneRegister_ForgetPassword_Activity verify = start(login, PhoneRegister_ForgetPassword_Activity.class);
        SetPasswordActivity set = requestAndVerifyCode(verify, phone);
        type(set, R.id.activity_set_password_password, password);
        type(set, R.id.activity_set_password_password_again, password);
        click(set, R.id.activity_set_password_submit);
        waitFor(() -> UserManager.isLoggedIn() && phone.equals(UserManager.getUserInfo().getUserName()));
        assertEquals(MainActivity.class.getName(), nextStarted(set).getComponent().getClassName());
    }

    private SetPasswordActivity requestAndVerifyCode(PhoneRegister_ForgetPassword_Activity verify, String phone)
            throws Exception {
        requestCode(verify, phone);
        type(verify, R.id.activity_phone_register_verified_code, String.valueOf(StandInServer.smsCode(phone)));
        click(verify, R.id.activity_phone_register_btn_next);
        return start(verify, SetPasswordActivity.class);
    }

    private TextView requestCode(PhoneRegister_ForgetPassword_Activity verify, String phone) throws Exception {
        type(verify, R.id.activity_phone_register_phone_num, phone);
        final TextView getCode = (TextView) input(verify, R.id.activity_phone_register_verified_code)
                .findViewById(R.id.widget_game_input_right_text);
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        return getCode;
    }

    private void loginAgain(Activity from, String account, String password) throws Exception {
        LoginBaseActivity login = start(from, LoginBaseActivity.class);
        type(login, R.id.activity_login_input_user_id, account);
        type(login, R.id.activity_login_input_password, password);
        click(login, R.id.activity_login_btn_login);
        waitFor(login::isFinishing);
        assertEquals(account, UserManager.getUserInfo().getUserName());
        assertTrue(UserManager.isLoggedIn());
    }

    private LoginBaseActivity openLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().loginWithCallback(app, results::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginBaseActivity.class, intent).setup().get();
    }

    private <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent nextStarted(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static GameInputView input(Activity activity, int id) {
        return (GameInputView) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        input(activity, id).getEditText().setText(text);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    private static String newId() {
        return "u" + Long.toString(System.nanoTime() % 1000000000L, 36) + (++seq);
    }

    private static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + (++seq)) % 100000000L);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
