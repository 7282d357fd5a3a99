/*
 * Subclasses ScriptService2 with no changes, so this module gets its own service class that
 * inherits all of that behaviour.
 */
package com.veltevio.spirit.module.float_view.model;

import com.veltevio.runtime.ScriptService2;

public class SpiritFloatViewService extends ScriptService2 {
}
