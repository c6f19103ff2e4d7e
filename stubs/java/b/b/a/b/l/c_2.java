package b.b.a.b.l;

// Stand-in for Play services' OnCompleteListener.
public interface c_2<T> {
    void a(h<T> task);
}
