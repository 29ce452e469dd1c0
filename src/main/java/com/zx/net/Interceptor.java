/*
 * One step in the request pipeline: it gets the chain for the remaining steps and returns the
 * response.
 */
package com.zx.net;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
    }
}
