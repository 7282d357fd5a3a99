package com.fenbevik.engine;

import com.xxlib.utils.LogUtils.Logger;

/**
 * Turns engine event codes into readable names for log lines only; nothing here branches on the
 * names.
 */
public class LogEngineCallbackUtil {
    private static final String TAG = "LogEngineCallbackUtil";
    public static void logPlayCallback(int event, int arg1, String arg2){
        // arg1 must stay an int to match %d; an unlisted event still logs, with the default name.
        Logger.log(TAG, String.format("ScriptEngineRunner TEnginePlayCallback:event=%d,name=%s,arg1=%d,arg2=%s", event, getPlayCallbackName(event), arg1, arg2));
    }
    public static void logInitCallback(int event, int arg1, String arg2){
        Logger.log(TAG, String.format("ScriptEngineRunner TEngineInitCallback:event=%d,name=%s,arg1=%d,arg2=%s", event, getInitCallbackName(event), arg1, arg2));
    }

    /**
     * Init events are the contiguous codes 0 to 13; any other value gives
     * "init_callback_default_unknow".
     */
    protected static String getInitCallbackName(int event){
        String r;
        switch(event){
            case 0: r= "EVENT_NETWORK_ERR"; break;
            case 1: r="EVENT_DIRTY_DATA_ERR"; break;
            case 2: r="EVENT_XXUNITYCS_ERR";break;
            case 3: r="EVENT_FILE_NOT_FOUND";break;
            case 4: r="EVENT_VERFIY_SUCCESSFULLY";break;
            case 5: r="EVENT_SCRIPT_TYPE_ERR";break;
            case 6: r="EVENT_RE_INIT_ERR";break;
            case 7: r="EVENT_SCRIPT_VERITY_ERR";break;
            case 8: r="EVENT_SHOULD_PAY_BUT_DO_NOTHING";break;
            case 9: r="EVENT_TIMEOUT_AND_TAKEN_OFF";break;
            case 10: r="EVENT_ENGINE_HAD_BEEN_CLOSED";break;
            case 11: r="EVENT_XXTOUCHASSIST_ERR";break;
            case 12: r="EVENT_SCRIPT_FORBID";break;
            case 13: r="EVENT_INIT_SHELL_ERROR";break;
            default: r="init_callback_default_unknow";
        }
        return r;
    }

    /**
     * Play events are 0 to 9 plus 50, so 10 to 49 and anything else fall to the default name.
     */
    protected static String getPlayCallbackName(int event){
        String r;
        switch(event){
            case 0: r= "EVENT_NO_SCRIPT_BINDED_ERR"; break;
            case 1: r="EVENT_SCRIPT_LOADING_ERR"; break;
            case 2: r="EVENT_SCRIPT_PLAY_ERR";break;
            case 3: r="EVENT_SCRIPT_PLAY_START";break;
            case 4: r="EVENT_SCRIPT_PLAY_END（正常播放完毕）";break;
            case 5: r="EVENT_SCRIPT_PLAY_STOP_BY_API（用户触发停止）";break;
            case 6: r="EVENT_SCRIPT_PLAY_RESTART";break;
            case 7: r="EVENT_RUNTIME_HAD_BEEN_CLOSED";break;
            case 8: r="EVENT_SCRIPT_PLAY_STOP_BY_LUA（脚本内部or脚本ui，触发的停止)";break;
            case 9: r="EVENT_SCRIPT_PLAY_ON_RUNAPP";break;
            case 50: r="EVENT_SCRIPT_PLAY_STOP_BY_HEARTBREAK";break;
            default: r="play_callback_default_unknow";
        }
        return r;
    }
}
