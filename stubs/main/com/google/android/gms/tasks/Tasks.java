// Stand-in for Play services' Tasks: await(task) gives the result, or throws an ExecutionException with the task's failure.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class Tasks {
    public static Object await(Future<?> task) throws ExecutionException, InterruptedException {
        // Blocks even on the main thread, where Play services throws.
        return task.get();
    }
}
