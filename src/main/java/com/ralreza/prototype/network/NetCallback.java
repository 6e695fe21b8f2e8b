/*
 * NetModel calls this on its worker thread; onSuccess receives the reply's code, msg and data, and
 * the path as cacheKey.
 */
package com.ralreza.prototype.network;

public interface NetCallback {

    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}
