// Stand-in for the back end's account server (command 2001) and its SMS gateway: accounts with
// salts and password hashes, login keys, and the SMS codes it "sends" (tests read them back).
package com.veltevio.stub;

import com.proto.message.ProtocolMessage;
import com.xxlib.utils.PasswordEncoder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

class AccountState {
    private static class Account {
        long uin;
        String userName;
        String salt;
        String hash;
        String phone = "";
        String nickName;
        String loginKey;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<Long, Account> byUin = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private long nextUin = 10001;

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized boolean isLoggedIn(long uin, String loginKey) {
        Account account = byUin.get(uin);
        return account != null && account.loginKey != null && account.loginKey.equals(loginKey);
    }

    /**
     * loggedInUin: the packet's uin when its login key matches, else 0.
     */
    synchronized ProtocolMessage.LoginResult handle(byte[] data, long loggedInUin) throws Exception {
        ProtocolMessage.AccountRequest request = ProtocolMessage.AccountRequest.parseFrom(data);
        ProtocolMessage.LoginResult.Builder result = ProtocolMessage.LoginResult.newBuilder();
        String phone = request.getPhone();
        Account account;
        switch (request.getOp()) {
            case 6: // SMS code
            case 7: // verify SMS code
                if (request.getReason() == 101 && byName.containsKey(phone)) {
                    return fail(result, 1003, "手机号已注册");
                }
                if (request.getReason() == 103 && !byName.containsKey(phone)) {
                    return fail(result, 1028, "手机号未注册");
                }
                if (request.getOp() == 7) {
                    return codeMatches(phone, request.getReason(), request.getSmsCode())
                            ? result.setResultCode(0).build() : fail(result, 1002, "验证码错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "/" + request.getReason(), code);
                lastCodes.put(phone, code);
                return result.setResultCode(0).build();
            case 4: // register
                String name = request.getAccount();
                if (!phone.isEmpty()) {
                    if (!codeMatches(phone, 101, request.getSmsCode())) {
                        return fail(result, 1002, "验证码错误");
                    }
                    if (byName.containsKey(phone)) {
                        return fail(result, 1003, "手机号已注册");
                    }
                    if (name.isEmpty()) {
                        name = phone;
                    }
                }
                if (name.isEmpty() || byName.containsKey(name)) {
                    return fail(result, 1001, "账号已存在");
                }
                account = new Account();
                account.uin = nextUin++;
                account.userName = name;
                account.nickName = name;
                account.salt = token(4);
                account.hash = PasswordEncoder.encode(account.salt + request.getPassword());
                account.phone = phone;
                account.loginKey = token(16);
                byName.put(name, account);
                if (!phone.isEmpty()) {
                    byName.put(phone, account);
                }
                byUin.put(account.uin, account);
                return result.setResultCode(0).setRegisterInfo(ProtocolMessage.RegisterInfo.newBuilder()
                        .setUserProfile(profile(account))).build();
            case 2: // salt
                account = byName.get(request.getAccount());
                if (account == null) {
                    // auth_info stays empty: its salt reads "".
                    return fail(result, 1028, "账号不存在");
                }
                return result.setResultCode(0).setAuthInfo(ProtocolMessage.UserProfile.newBuilder()
                        .setSalt(account.salt)).build();
            case 1: // login with hash(salt + password)
                account = byName.get(request.getAccount());
                if (account == null) {
                    return fail(result, 1028, "账号不存在");
                }
                if (!account.hash.equals(request.getPassword())) {
                    return fail(result, 1026, "密码错误");
                }
                account.loginKey = token(16);
                return result.setResultCode(0).setAuthInfo(profile(account)).build();
            case 3: // user info
                account = byUin.get(loggedInUin);
                if (account == null) {
                    return fail(result, 1004, "登录已失效");
                }
                return result.setResultCode(0).setStatusCode(14).setUserInfo(ProtocolMessage.UserInfo.newBuilder()
                        .setUin(account.uin).setUserName(account.userName).setNickName(account.nickName)
                        .setPhone(account.phone)).build();
            case 5: // change password
                if (request.getFromSign()) {
                    account = byName.get(phone);
                    if (account == null) {
                        return fail(result, 1028, "手机号未注册");
                    }
                    if (!codeMatches(phone, 103, request.getSmsCode())) {
                        return fail(result, 1002, "验证码错误");
                    }
                } else {
                    account = byUin.get(loggedInUin);
                    if (account == null) {
                        return fail(result, 1004, "登录已失效");
                    }
                    if (!account.hash.equals(PasswordEncoder.encode(account.salt + request.getOldPassword()))) {
                        return fail(result, 1026, "原密码错误");
                    }
                }
                account.hash = PasswordEncoder.encode(account.salt + request.getPassword());
                account.loginKey = null;
                return result.setResultCode(0).build();
            default:
                return fail(result, 1, "未知操作");
        }
    }

    private boolean codeMatches(String phone, int reason, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone + "/" + reason));
    }

    private static ProtocolMessage.LoginResult fail(ProtocolMessage.LoginResult.Builder result, int code, String message) {
        return result.setResultCode(code).setMessage(message).build();
    }

    private static ProtocolMessage.UserProfile profile(Account account) {
        return ProtocolMessage.UserProfile.newBuilder().setUin(account.uin).setUserName(account.userName)
                .setSalt(account.salt).setLoginKey(account.loginKey).build();
    }

    private String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
