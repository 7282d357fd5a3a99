package com.veltevio.script.model.event;

/**
 * Posted when a page reports that the script's paid state changed.
 */
public class ScriptStateChangedEvent {
}
