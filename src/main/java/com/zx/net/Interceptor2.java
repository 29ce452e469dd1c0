package com.zx.net;

import java.io.IOException;

public interface Interceptor2 {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
    }
}
