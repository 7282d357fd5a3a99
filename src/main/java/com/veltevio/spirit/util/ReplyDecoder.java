package com.veltevio.spirit.util;

import com.game.proto.ResponseProto;
import com.google.protobuf.InvalidProtocolBufferException;
import com.veltevio.network.core.handler.ReplyHandler;

public class ReplyDecoder implements ReplyHandler {
    @Override
    public Object decodeReply(int i, ResponseProto.Reply reply) throws InvalidProtocolBufferException {
        // Only reply type 1901 is parsed, as a DataProto.Payload from the body bytes; a malformed
        // body throws and any other type returns null.
        switch (i){
            case 1901:
                return com.game.proto.DataProto.Payload.parseFrom(reply.getBody().getData());
        }
        return null;
    }
}
