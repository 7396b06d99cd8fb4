/* Stand-in for Fotoapparat 1.x's PendingResult (see io.fotoapparat.Fotoapparat): a result the camera thread is making. */
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CompletableFuture;

public class PendingResult<T> {

    private final CompletableFuture<T> future;

    PendingResult(CompletableFuture<T> future) {
        this.future = future;
    }

    /** Calls back on the main thread once the result is there. */
    public void whenAvailable(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        future.thenAccept(result -> main.post(() -> callback.onResult(result)));
    }

    public interface Callback<T> {
        void onResult(T result);
    }
}
