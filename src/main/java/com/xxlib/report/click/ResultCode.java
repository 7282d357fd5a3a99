package com.xxlib.report.click;

/**
 * The server's answer to a click report: 0 reported, CODE_HANDLED when the server handled the
 * click itself, -1 when the report failed.
 */
public class ResultCode {
    public static final int CODE_HANDLED = 1;

    private final int code;

    public ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
