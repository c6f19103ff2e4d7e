package b.b.a.b.l;

// Stand-in for Play services' Task: the outcome of an asynchronous call.
public abstract class h<T> {
    /** True when the task finished successfully. */
    public abstract boolean d();

    /** The result of a successful task. */
    public abstract T b();

    /** The failure of an unsuccessful task, or null. */
    public abstract Exception a();
}
