// Stand-in for Minecraft 1.21.1 ReentrantThreadExecutor (intermediary class_4093): a task queue that the host drains once a tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_4093<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    // Always queued, from any thread, so time passes only when the host runs the tasks.
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // Runs the queued tasks, and those they queue, until none is left.
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
