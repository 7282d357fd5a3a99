package com.veltevio.network.core.handler;

import com.game.proto.ResponseProto;
import com.google.protobuf.InvalidProtocolBufferException;

public interface ReplyHandler {
    /**
     * The reply's body as its message, or null when the type is not this handler's.
     */
    Object decodeReply(int type, ResponseProto.Reply reply) throws InvalidProtocolBufferException;
}
