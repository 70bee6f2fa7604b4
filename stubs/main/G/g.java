// Stand-in for Play services' Tasks: a(task) is await, the result or an ExecutionException with the task's failure.
package G;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class g {
    public static Object a(Future<?> task) throws ExecutionException, InterruptedException {
        return task.get();
    }
}
