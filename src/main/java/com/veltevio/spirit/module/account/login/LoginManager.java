/*
 * Signs a user in against the account API and then loads the profile, reporting the outcome
 * through LoginCallback. login sends account and password; on result code 0 with auth info it
 * stores the password, saves the session, records the account as the last user, and chains into
 * requestUserInfo, whose success is what finally triggers onLoginSuccess. loginEncoded first asks
 * the server for a salt, then feeds the salted encoding of the stored password into login, so it
 * takes two requests before the profile request. Refusals go through showLoginError, transport
 * failures through handleLoginFailure, and a null callback is accepted on every path.
 */
package com.veltevio.spirit.module.account.login;

import com.proto.message.ProtocolMessage;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.user.model.AccountApi;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.PasswordEncoder;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

public class LoginManager {

    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginError(int retCode);
    }

    /**
     * Returns AccountApi.login's boolean unchanged; the presenters in this code treat a false
     * return from the same API as a request that was not sent and clean up themselves, so callers
     * should check it.
     */
    public static boolean login(String account, final String password, final LoginCallback callback) {
        return AccountApi.login(account, password, new ReportCallback() {
            @Override
            public void onProgress(int now, int total) {
            }

            @Override
            public void onSuccess(NetworkResponse response) {
                ProtocolMessage.LoginResult result = (ProtocolMessage.LoginResult) response.data;
                if (result.getResultCode() == 0) {
                    // A zero result code without auth info counts as a failure: nothing is saved,
                    // the no-network toast is shown and code 1004 goes to the callback.
                    if (result.getAuthInfo() == null) {
                        handleLoginFailure(callback, 1004);
                        return;
                    }

                    // The password is stored exactly as passed in; when reached from loginEncoded
                    // it is already the salted encoding.
                    UserManager.getUserInfo().setEncodePwd(password);
                    UserManager.saveUser(result.getAuthInfo(), account);
                    PreferenceHelper.putString("LAST_USER_ID", account);

                    // onLoginSuccess is not called here; it comes only after the profile request
                    // succeeds, and this path always shows the no-network toast if that request
                    // fails.
                    requestUserInfoWithToast(callback);
                } else {
                    // Any nonzero code both shows its mapped toast and is passed unchanged to
                    // onLoginError.
                    showLoginError(result.getResultCode(), account);
                    if (callback != null) {
                        callback.onLoginError(result.getResultCode());
                    }
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                Logger.log("LoginManager", "requestLogin, result.mErrorCode = " + response.code);
                handleLoginFailure(callback, response.code);
            }
        });
    }

    /**
     * Shared failure path: it always shows the generic no-network toast, whatever errorCode is,
     * then forwards the code; used for transport failures, missing auth info and a missing salt.
     */
    private static void handleLoginFailure(LoginCallback callback, int errorCode) {
        ToastUtil.show(AppUtils.getContext(), R.string.common_no_net);
        if (callback != null) {
            callback.onLoginError(errorCode);
        }
    }

    /**
     * Fetches the signed-in user's profile; showToast only controls the no-network toast, while
     * the callback receives an error on every failure path, including a request that getUserInfo
     * refuses to issue.
     */
    public static void requestUserInfo(final LoginCallback callback, final boolean showToast) {
        if (!AccountApi.getUserInfo(new ReportCallback() {
            @Override
            public void onProgress(int now, int total) {
            }

            @Override
            public void onSuccess(NetworkResponse response) {
                ProtocolMessage.LoginResult result = (ProtocolMessage.LoginResult) response.data;
                // Success needs both result code 0 and status code 14; any other status, even with
                // code 0, is reported with the result code, so code 0 with status 13 reaches
                // onLoginError(0).
                if (result.getResultCode() == 0 && result.getStatusCode() == 14) {
                    ProtocolMessage.UserInfo userInfo = result.getUserInfo();
                    // If the profile is absent despite a successful status, nothing is saved and
                    // neither callback method is called.
                    if (userInfo != null) {
                        UserManager.saveUserInfo(userInfo);
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                        // The user-model class of the same simple name is notified with state 1
                        // only after the profile is saved and the callback has run.
                        com.veltevio.user.model.LoginManager.getInstance().notifyLoginState(1);
                    }
                } else {
                    Logger.log("LoginManager", "requestUserInfo "
                            + "result.mErrorCode" + response.code);
                    if (showToast) {
                        ToastUtil.show(AppUtils.getContext(), R.string.common_no_net);
                    }
                    if (callback != null) {
                        callback.onLoginError(result.getResultCode());
                    }
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                Logger.log("LoginManager", "requestUserInfo onFailure "
                        + "result.mErrorCode" + response.code);
                if (showToast) {
                    ToastUtil.show(AppUtils.getContext(), R.string.common_no_net);
                }
                if (callback != null) {
                    callback.onLoginError(response.code);
                }
            }
        })) {
            // A false return from getUserInfo is handled here as a failure with code 1005.
            if (showToast) {
                ToastUtil.show(AppUtils.getContext(), R.string.common_no_net);
            }
            if (callback != null) {
                callback.onLoginError(1005);
            }
        }
    }

    private static void requestUserInfoWithToast(final LoginCallback callback) {
        requestUserInfo(callback, true);
    }

    /**
     * Two-step login from a stored encoded password: the first request returns a salt in the auth
     * info, and login is then called with PasswordEncoder.encode(salt + encodePwd). The callback's
     * success or error comes from that second login, not from this request.
     */
    public static boolean loginEncoded(final String account, final String encodePwd, final LoginCallback callback) {
        return AccountApi.loginWithEncodedPassword(account, encodePwd, new ReportCallback() {
            @Override
            public void onProgress(int now, int total) {
            }

            @Override
            public void onSuccess(NetworkResponse result) {
                ProtocolMessage.LoginResult loginResult = (ProtocolMessage.LoginResult) result.data;
                // A refused salt request is reported as login reports a refusal.
                if (loginResult.getResultCode() != 0) {
                    showLoginError(loginResult.getResultCode(), account);
                    if (callback != null) {
                        callback.onLoginError(loginResult.getResultCode());
                    }
                    return;
                }
                String salt = loginResult.getAuthInfo().getSalt();

                // A null salt with code 0 takes the no-network failure path with code 1005 instead
                // of a login attempt; with salt "ab" and encodePwd "x" the string encoded is
                // "abx".
                if (salt != null) {
                    String password = PasswordEncoder.encode(salt + encodePwd);
                    login(account, password, callback);
                } else {
                    handleLoginFailure(callback, 1005);
                }
            }

            @Override
            public void onFailure(NetworkResponse result) {
                handleLoginFailure(callback, result.code);
            }
        });
    }

    /**
     * Maps a server result code to a toast; only 1026, which clears the stored salt for the
     * account, and 1028, which clears the login state, also change stored data. 1034 shows
     * nothing, 1998 and 1999 share the no-network message, and any unlisted code shows a generic
     * failure text with the code appended, so 1040 ends in "(1040)".
     */
    private static void showLoginError(final int errorCode, final String account) {
        switch (errorCode) {
            case 1001:
                ToastUtil.show("用户名已存在");
                break;
            case 1002:
                ToastUtil.show("验证码有误，请重新填写");
                break;
            case 1003:
                ToastUtil.show("该手机号码已被绑定");
                break;
            case 1004:
                ToastUtil.show("登录状态失效，请重新登录");
                break;
            case 1005:
                ToastUtil.show("昵称含有非法字符，请重新填写");
                break;
            case 1006:
                ToastUtil.show("昵称重复，请重新填写");
                break;
            case 1026:
                UserManager.getUserInfo().setSalt(account, "");
                ToastUtil.show("账号或密码有误，请重新填写");
                break;
            case 1027:
                ToastUtil.show("验证码有误，请重新填写");
                break;
            case 1028:
                UserManager.clearLoginState();
                ToastUtil.show("账号不存在，请重新填写");
                break;
            case 1029:
                ToastUtil.show("账号已被冻结，请联系客服");
                break;
            case 1030:
                ToastUtil.show("登录被限制，请联系客服");
                break;
            case 1031:
                ToastUtil.show("账号有误，请联系客服");
                break;
            case 1032:
                ToastUtil.show("登录状态已过期，请重新登录");
                break;
            case 1033:
                ToastUtil.show("设备被限制登录，请联系客服");
                break;
            case 1034:
                break;
            case 1998:
            case 1999:
                ToastUtil.show(AppUtils.getContext(), R.string.common_no_net);
                break;
            default:
                ToastUtil.show("登录失败(" + errorCode + ")");
                break;
        }
    }
}
