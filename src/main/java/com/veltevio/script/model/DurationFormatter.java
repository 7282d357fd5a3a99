package com.veltevio.script.model;

/**
 * Formats minutes as "N天N小时N分钟"; zero leading parts are left out, so 0 gives "0分钟".
 */
public class DurationFormatter {

    public static CharSequence formatDuration(long minutes) {
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            builder.append(hours).append("小时");
        }
        return builder.append(minutes % 60).append("分钟");
    }
}
