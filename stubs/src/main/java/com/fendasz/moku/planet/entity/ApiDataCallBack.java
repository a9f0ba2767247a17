/* Stand-in for the Moku SDK's data callback: the server's answer to an ApiDataHelper call. */
package com.fendasz.moku.planet.entity;

public interface ApiDataCallBack<T> {
    void success(int code, T data);

    void error(int code, String message);
}
