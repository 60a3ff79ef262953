// Stand-in for the host platform's thread pools: a real fixed pool of named daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static ExecutorService newExecutorService(String name, int size) {
        return Executors.newFixedThreadPool(size,
                new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true).build());
    }
}
