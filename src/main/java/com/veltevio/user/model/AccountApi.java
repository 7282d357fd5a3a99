package com.veltevio.user.model;

import com.proto.message.ProtocolMessage;
import com.veltevio.config.ServerUrls;
import com.veltevio.network.ReportBase;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * Account requests (command 2001, one op each); the reply's data is a LoginResult. False when
 * nothing was sent.
 */
public class AccountApi extends ReportBase {

    public static boolean login(String account, String encodedPassword, ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(1).setAccount(account)
                .setPassword(encodedPassword), callback);
    }

    /**
     * Asks for the account's salt only.
     */
    public static boolean loginWithEncodedPassword(String account, String password, ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(2).setAccount(account), callback);
    }

    public static boolean getUserInfo(ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(3), callback);
    }

    /**
     * userId "" registers by phone and code; phone and code "" register by user id.
     */
    public static boolean register(String userId, String password, String phone, String smsCode, ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(4).setAccount(userId).setPassword(password)
                .setPhone(phone).setSmsCode(smsCode), callback);
    }

    /**
     * fromSign: by phone and code; else by the login key and the old password.
     */
    public static boolean changePassword(String newPwd, String oldPwd, String phone, String smsCode, boolean fromSign,
            ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(5).setPassword(newPwd).setOldPassword(oldPwd)
                .setPhone(phone).setSmsCode(smsCode).setFromSign(fromSign), callback);
    }

    /**
     * reason 101 register, 103 reset password.
     */
    public static boolean requestSmsCode(String phone, int reason, ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(6).setPhone(phone).setReason(reason), callback);
    }

    public static boolean verifySmsCode(String phone, String code, int reason, ReportCallback callback) {
        return send(ProtocolMessage.AccountRequest.newBuilder().setOp(7).setPhone(phone).setSmsCode(code)
                .setReason(reason), callback);
    }

    private static boolean send(ProtocolMessage.AccountRequest.Builder request, ReportCallback callback) {
        return ReportManager.getInstance().sendRequest(ServerUrls.accountUrl,
                buildPacket(2001, request.build().toByteArray()).toByteArray(), callback);
    }
}
