package com.veltevio.network;

import com.google.protobuf.ByteString;
import com.proto.message.CommonProto;
import com.protocol.message.PacketProto;
import com.veltevio.user.model.UserInfo;
import com.veltevio.user.model.UserManager;

/**
 * Base of the request classes: wraps a command's body in the packet the server reads, with the
 * logged-in user's uin and login key.
 */
public abstract class ReportBase {

    public static PacketProto.RequestPacket buildPacket(int cmd, byte[] body) {
        PacketProto.RequestPacket.Builder packet = PacketProto.RequestPacket.newBuilder()
                .setCmd(cmd).setBody(ByteString.copyFrom(body));
        UserInfo user = UserManager.getUserInfo();
        if (user.getUin() > 0 && user.getLoginKey() != null) {
            packet.setUin(user.getUin()).setLoginKey(user.getLoginKey());
        }
        return packet.build();
    }

    public static CommonProto.CommandConfig createCommandConfig(String command) {
        return CommonProto.CommandConfig.newBuilder().setCommand(command).build();
    }
}
