/* Stand-in for Twitter Kit's Result (see README: Twitter sign-in). */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    public final Object response;

    public Result(T data, Object response) {
        this.data = data;
        this.response = response;
    }
}
