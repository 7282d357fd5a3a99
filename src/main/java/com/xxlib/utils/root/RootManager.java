package com.xxlib.utils.root;

import com.veltevio.spirit.util.BackgroundExecutor;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.LogUtils.Logger;

import java.io.File;

/**
 * Runs commands through the device's su. Where the device has no su, root is refused.
 */
public class RootManager {

    private static final String TAG = "RootManager";
    private static final int CODE_GRANTED = 1005;
    private static final int CODE_REFUSED = 1006;
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/vendor/bin/"};

    private static final RootManager sInstance = new RootManager();

    private volatile boolean rooted;
    private volatile int rootMode;
    private volatile boolean enable = true;
    private volatile boolean useRoot = true;

    public static RootManager getInstance() {
        return sInstance;
    }

    public boolean isRooted() {
        return rooted;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
        if (!rooted) {
            rootMode = 0;
        }
    }

    /**
     * 2 root, 1 shell server, 0 none.
     */
    public int getRootMode() {
        return rootMode;
    }

    private static String suPath() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return dir + "su";
            }
        }
        return null;
    }

    public boolean isRootSupported() {
        return suPath() != null;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setConnectOptions(boolean useRoot, boolean useShell) {
        this.useRoot = useRoot;
    }

    /**
     * Blocking: runs the command as root; granted when su ran it and it exited with 0.
     */
    private RootCommandCallback.RootCommandResult runSu(String cmd, String[] env) {
        String su = suPath();
        if (su == null) {
            return new RootCommandCallback.RootCommandResult(CODE_REFUSED, "no su");
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{su, "-c", cmd}, env);
            String out = FileUtils.readToString(process.getInputStream(), "utf-8");
            int exit = process.waitFor();
            return new RootCommandCallback.RootCommandResult(exit == 0 ? CODE_GRANTED : CODE_REFUSED, out);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return new RootCommandCallback.RootCommandResult(CODE_REFUSED, String.valueOf(e));
        }
    }

    /**
     * Blocking: asks su for root and keeps the answer.
     */
    public void handshake() {
        RootCommandCallback.RootCommandResult result = enable && useRoot ? runSu("id", null)
                : new RootCommandCallback.RootCommandResult(CODE_REFUSED, "disabled");
        rooted = result.getCode() == CODE_GRANTED && result.output.contains("uid=0");
        rootMode = rooted ? 2 : 0;
    }

    public void requestRoot(final RootCommandCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handshake();
                callback.onResult(new RootCommandCallback.RootCommandResult(rooted ? CODE_GRANTED : CODE_REFUSED, ""));
            }
        });
    }

    public void execute(final String cmd, final String[] env, final RootCommandCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RootCommandCallback.RootCommandResult result = runSu(cmd, env);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Blocking: a tap at the screen point through su.
     */
    public void tap(int x, int y) {
        runSu("input tap " + x + " " + y, null);
    }

    public interface RootCommandCallback {
        void onResult(RootCommandResult result);

        class RootCommandResult {
            private final int code;
            private final String output;

            RootCommandResult(int code, String output) {
                this.code = code;
                this.output = output;
            }

            public int getCode() {
                return code;
            }

            @Override
            public String toString() {
                return "code=" + code + ", output=" + output;
            }
        }
    }
}
