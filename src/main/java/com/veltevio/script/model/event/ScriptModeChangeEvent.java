package com.veltevio.script.model.event;

/**
 * Posted on the EventBus when the script runtime mode has changed.
 */
public class ScriptModeChangeEvent {
}
