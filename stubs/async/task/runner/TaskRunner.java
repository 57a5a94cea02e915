// Stand-in for a small promise-style task library (async.task.runner, shipped shrunk with the
// app): run(work) runs the work on a background thread; then(callback) hands the result (null
// for a Runnable) to the callback on the main thread once the work is done.
package async.task.runner;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import c.a.g;

public class TaskRunner {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The pending result of one run. */
    public static class Promise {
        private boolean done;
        private g callback;

        synchronized void resolve() {
            done = true;
            deliver();
        }

        public synchronized Promise then(g callback) {
            this.callback = callback;
            deliver();
            return this;
        }

        private void deliver() {
            if (done && callback != null) {
                final g cb = callback;
                callback = null;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.a(null);
                    }
                });
            }
        }
    }

    public Promise run(final Runnable work) {
        final Promise promise = new Promise();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                promise.resolve();
            }
        });
        return promise;
    }
}
