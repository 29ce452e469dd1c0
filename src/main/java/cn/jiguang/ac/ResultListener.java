package cn.jiguang.ac;

// Told of the first result of a runner (ac/PacedExecutor).
public interface ResultListener<T> {
    void onResult(T result);
}
