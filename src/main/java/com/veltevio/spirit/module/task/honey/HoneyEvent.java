package com.veltevio.spirit.module.task.honey;

/**
 * The honey counts of the user. Action 1001 is a fetched balance, 1002 a failed fetch.
 */
public class HoneyEvent {
    private int action;
    private int current;
    private int total;

    public HoneyEvent setAction(int action) {
        this.action = action;
        return this;
    }

    public HoneyEvent setCurrent(int current) {
        this.current = current;
        return this;
    }

    public HoneyEvent setTotal(int total) {
        this.total = total;
        return this;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
