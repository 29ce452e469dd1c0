package cn.jiguang.commons.config;

/** Result of one LocationFetcher run: the fix as formatted text, or why none was had. */
interface LocationCallback {
    void onLocation(String location);

    void onFailure(String reason);
}
