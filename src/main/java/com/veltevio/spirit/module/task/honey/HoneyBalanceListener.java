/*
 * Receives the honey balance each time HoneyManager loads or sets it.
 */
package com.veltevio.spirit.module.task.honey;

/**
 * 蜂蜜监听同步
 */
public interface HoneyBalanceListener {

    void onBalanceChanged(int balance);
}
