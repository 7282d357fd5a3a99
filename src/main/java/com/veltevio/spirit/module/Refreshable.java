package com.veltevio.spirit.module;

public interface Refreshable {
    void refresh();
}
