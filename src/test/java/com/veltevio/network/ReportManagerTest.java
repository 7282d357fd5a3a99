/*
 * Sends requests through ReportManager and checks what a ReportCallback receives in each case. The
 * cases are a script-detail reply decoded into a ScriptService.Response and delivered on the main
 * looper, and three failures that the response code tells apart. Replies arrive asynchronously, so
 * each test polls with await until the Recorder holds a response before it asserts anything.
 */
package com.veltevio.network;

import android.os.Looper;

import com.proto.message.ScriptService;
import com.protocol.message.PacketProto;
import com.veltevio.config.ServerUrls;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.network.core.ReportManager;
import com.veltevio.script.model.ScriptRequest;
import com.veltevio.spirit.module.task.request.TaskRequests;
import com.veltevio.spirit.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.veltevio.spirit.testing.TestSupport.waitFor;

/**
 * The one sender: replies decoded by the app's ReplyDecoder, on the main thread, and the
 * failure codes the callers branch on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Before
    public void fresh() throws Exception {
        // Runs before every test, so each test starts from the state TestSupport.fresh() sets up
        // rather than from what an earlier test left behind.
        TestSupport.fresh();
    }

    /** Records what the sender hands back, and on which thread. */
    private static class Recorder extends ReportCallback {
        final List<String> calls = new ArrayList<>();
        NetworkResponse response;
        /**
         * Starts true and is only ever ANDed in end(), so a single success or failure delivered
         * off the main looper leaves it false for good; onError never touches it.
         */
        boolean onMain = true;

        @Override
        public void onSuccess(NetworkResponse response) {
            end("success", response);
        }

        @Override
        public void onFailure(NetworkResponse response) {
            end("failure", response);
        }

        @Override
        public void onError(int code, int realCode) {
            // Only records the codes and stores no response, so await keeps polling until
            // onSuccess or onFailure follows, which is why the transport case sees an error entry
            // before its failure entry.
            calls.add("error " + code + " " + realCode);
        }

        private void end(String call, NetworkResponse response) {
            // Compares the calling thread's looper with the main looper by identity; a callback on
            // a worker thread has a different or null looper.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            calls.add(call);
            this.response = response;
        }
    }

    /**
     * Returns once end() has stored a response, which end() sets after adding to calls, so the
     * recorded call list is in place by then.
     */
    private static void await(Recorder recorder) throws Exception {
        waitFor(() -> recorder.response != null);
    }

    @Test
    public void scriptDetailComesBackDecodedOnTheMainThread() throws Exception {
        Recorder recorder = new Recorder();
        assertTrue(ScriptRequest.requestScriptDetail(1001, recorder));
        await(recorder);
        assertEquals("[success]", recorder.calls.toString());
        assertTrue(recorder.onMain);
        // The cast holds only if the app's reply decoder turned the raw reply for this request
        // into a ScriptService.Response before onSuccess.
        ScriptService.Response reply = (ScriptService.Response) recorder.response.data;
        assertEquals(2, reply.getResponseType());
        assertEquals("示例脚本", reply.getScriptList().getScript(0).getTitle());
    }

    @Test
    public void failureCodesAreTheReplyResult1999Undecodable1998TransportFailure() throws Exception {
        // Task commands need a login; the stand-in answers 1001 (login expired).
        Recorder expired = new Recorder();
        assertTrue(TaskRequests.requestAllTasks(expired));
        await(expired);
        assertEquals("[failure]", expired.calls.toString());
        assertEquals(1001, expired.response.code);

        Recorder undecodable = new Recorder();
        // An empty body sent to the FAQ URL; the test expects a reply that cannot be decoded,
        // reported as onFailure with code 1999 and no onError.
        assertTrue(ReportManager.getInstance().sendRequest(ServerUrls.faqUrl, new byte[0], undecodable));
        await(undecodable);
        assertEquals("[failure]", undecodable.calls.toString());
        assertEquals(1999, undecodable.response.code);

        Recorder transport = new Recorder();
        // A well-formed packet whose command 9999 the server does not serve; the test expects
        // onError(1998, 404) and then onFailure carrying 1998.
        byte[] unknownCommand = PacketProto.RequestPacket.newBuilder().setCmd(9999).build().toByteArray();
        assertTrue(ReportManager.getInstance().sendRequest(ServerUrls.apiUrl, unknownCommand, transport));
        await(transport);
        assertEquals("[error 1998 404, failure]", transport.calls.toString());
        assertEquals(1998, transport.response.code);
    }
}
