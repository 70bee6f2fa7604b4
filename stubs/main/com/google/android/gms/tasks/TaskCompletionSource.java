// Stand-in for Play services' TaskCompletionSource: its task, setResult and setException.
package com.google.android.gms.tasks;

import java.util.concurrent.CompletableFuture;

public final class TaskCompletionSource {
    private final CompletableFuture<Object> task = new CompletableFuture<>();

    public CompletableFuture<Object> getTask() {
        return task;
    }

    public void setResult(Object result) {
        // A second result is ignored here; Play services throws instead.
        task.complete(result);
    }

    public void setException(Exception e) {
        task.completeExceptionally(e);
    }
}
