package cn.jiguang.ac;

// Told of the first result of a runner (ac/p).
public interface a<T> {
    void a(T result);
}
