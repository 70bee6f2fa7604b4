// Stand-in for Play services' TaskCompletionSource: a is its task, b(x) sets the result, a(e) the exception.
package p2;

import java.util.concurrent.CompletableFuture;

public final class i_2 {
    public final CompletableFuture<Object> a = new CompletableFuture<>();

    public void b(Object result) {
        a.complete(result);
    }

    public void a(Exception e) {
        a.completeExceptionally(e);
    }
}
