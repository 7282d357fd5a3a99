package com.veltevio.runtime;

/**
 * Messages from the float service and the sandbox to the floating ball.
 */
public enum ServiceMessage {
    SCRIPT_STATUS_QUERY_RESULT_NOT_RUNNING,
    VOLUME_CHANGE
}
