package com.veltevio.spirit.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's shared pool for background work (cached threads, daemon).
 */
public class BackgroundExecutor implements Executor {

    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "background");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static BackgroundExecutor getInstance() {
        return sInstance;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
