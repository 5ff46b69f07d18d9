// Stand-in for the MoEngage SDK (not served by the registry): runs queued tasks one at a time.
package com.moengage.core.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void addTaskToQueue(Runnable task) {
        executor.execute(task);
    }
}
