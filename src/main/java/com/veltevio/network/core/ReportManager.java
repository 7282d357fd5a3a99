package com.veltevio.network.core;

import android.os.Handler;
import android.os.Looper;

import com.game.proto.ResponseProto;
import com.veltevio.network.core.handler.ReplyHandler;
import com.veltevio.spirit.util.BackgroundExecutor;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posts a request body to a server URL on a background thread and hands the decoded reply to the
 * callback on the main thread.
 */
public class ReportManager {
    private static ReportManager instance;

    private final List<ReplyHandler> replyHandlers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void addReplyHandler(ReplyHandler handler) {
        replyHandlers.add(handler);
    }

    public boolean sendRequest(String url, byte[] body, ReportCallback callback) {
        return sendRequest(url, body, callback, null);
    }

    /**
     * False when there is no connected network: nothing is sent and the callback is not called.
     */
    public boolean sendRequest(final String url, final byte[] body, final ReportCallback callback, final String command) {
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
            return false;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, post(url, body, command, callback));
            }
        });
        return true;
    }

    private NetworkResponse post(String url, byte[] body, String command, final ReportCallback callback) {
        NetworkResponse response = new NetworkResponse();
        byte[] bytes;
        int status = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-protobuf");
            if (command != null) {
                conn.setRequestProperty("X-Command", command);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            bytes = buffer.toByteArray();
        } catch (Exception e) {
            final int realCode = status;
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(1998, realCode);
                    }
                });
            }
            response.code = 1998;
            response.message = e.getMessage();
            return response;
        }
        try {
            ResponseProto.Reply reply = ResponseProto.Reply.parseFrom(bytes);
            for (ReplyHandler handler : replyHandlers) {
                response.data = handler.decodeReply(reply.getType(), reply);
                if (response.data != null) {
                    break;
                }
            }
            response.message = reply.getMessage();
            if (reply.getResult() != 0) {
                response.code = reply.getResult();
            } else if (response.data == null) {
                response.code = 1999;
            }
        } catch (Exception e) {
            response.code = 1999;
            response.message = e.getMessage();
        }
        return response;
    }

    private void deliver(final ReportCallback callback, final NetworkResponse response) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response.code == 0) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }
        });
    }
}
