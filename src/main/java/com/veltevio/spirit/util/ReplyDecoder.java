/*
 * Maps the type of a network reply to the protobuf message class that its body bytes encode, and
 * parses the body as that class. It serves as the network layer's ReplyHandler. Callers receive an
 * untyped Object and must cast it to the class that matches the type they sent.
 */
package com.veltevio.spirit.util;

import com.game.proto.ResponseProto;
import com.proto.message.FeedbackProto;
import com.proto.message.ProtocolMessage;
import com.proto.message.ScriptService;
import com.proto.model.UpdateProto;
import com.protocol.api.ApiProto;
import com.protocol.message.HoneyTaskService;
import com.protocol.message.TaskProto;
import com.protocol.model.player.PlayerInfoResponse;
import com.google.protobuf.InvalidProtocolBufferException;
import com.veltevio.network.core.handler.ReplyHandler;

public class ReplyDecoder implements ReplyHandler {
    @Override
    public Object decodeReply(int type, ResponseProto.Reply reply) throws InvalidProtocolBufferException {
        // Each reply type (= the request's command) is parsed from the body bytes; a malformed
        // body throws and an unknown type returns null.
        switch (type){
            case 1901:
                return com.game.proto.DataProto.Payload.parseFrom(reply.getBody().getData());
            case 1214:
                return HoneyTaskService.TaskMessage.parseFrom(reply.getBody().getData());
            case 1215:
                return TaskProto.RecommendTaskRes.parseFrom(reply.getBody().getData());
            case 2001:
                return ProtocolMessage.LoginResult.parseFrom(reply.getBody().getData());
            case 2002:
                return PlayerInfoResponse.parseFrom(reply.getBody().getData());
            case 2101:
                return ScriptService.Response.parseFrom(reply.getBody().getData());
            case 2201:
                return ApiProto.ApiResponse.parseFrom(reply.getBody().getData());
            case 2202:
                // Written with the full package because two different classes named Protocol are
                // used: com.protocol.message.Protocol here and com.proto.message.Protocol for type
                // 2501.
                return com.protocol.message.Protocol.BannerDetailResponse.parseFrom(reply.getBody().getData());
            case 2301:
                return UpdateProto.UpdateResponse.parseFrom(reply.getBody().getData());
            case 2401:
                return FeedbackProto.FeedbackResult.parseFrom(reply.getBody().getData());
            case 2501:
                return com.proto.message.Protocol.ModuleDataListResponse.parseFrom(reply.getBody().getData());
        }
        return null;
    }
}
