package com.veltevio.spirit.module.float_view.model;

/**
 * The screen edge the floating ball is docked to.
 */
public enum DockEdge {
    left, top, right, bottom, none
}
