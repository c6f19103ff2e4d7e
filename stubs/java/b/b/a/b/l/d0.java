package b.b.a.b.l;

import java.util.concurrent.Executor;

// Stand-in for Play services' task implementation; every task here is finished when made.
public class d0<T> extends h<T> {
    private final T result;
    private final Exception error;

    /** A finished task: successful when error is null. */
    public d0(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    @Override
    public boolean d() {
        return error == null;
    }

    @Override
    public T b() {
        if (error != null)
            throw new IllegalStateException(error);
        return result;
    }

    @Override
    public Exception a() {
        return error;
    }

    /** The task is already done, so the listener is run through the executor at once. */
    public d0<T> a(Executor executor, final c_2<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(d0.this);
            }
        });
        return this;
    }
}
