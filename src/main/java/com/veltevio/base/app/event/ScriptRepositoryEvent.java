package com.veltevio.base.app.event;

/**
 * Tells the game library that the script repository changed.
 */
public class ScriptRepositoryEvent {
}
