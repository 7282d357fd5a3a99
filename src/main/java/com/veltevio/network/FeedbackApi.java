package com.veltevio.network;

import com.proto.message.FeedbackProto;
import com.veltevio.config.ServerUrls;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;

/**
 * Sends a feedback entry (command 2401); the reply's data is a FeedbackProto.FeedbackResult.
 */
public class FeedbackApi extends ReportBase {

    /**
     * attachPath: no caller sends an attachment (always null).
     */
    public static boolean sendFeedback(FeedbackProto.FeedbackType type, String content, String contact, int contactType,
            String packageName, String attachPath, ReportCallback callback) {
        FeedbackProto.Feedback feedback = FeedbackProto.Feedback.newBuilder().setType(type).setContent(content)
                .setContact(contact).setContactType(contactType).setPackageName(packageName).build();
        return ReportManager.getInstance().sendRequest(ServerUrls.feedbackUrl,
                buildPacket(2401, feedback.toByteArray()).toByteArray(), callback);
    }
}
