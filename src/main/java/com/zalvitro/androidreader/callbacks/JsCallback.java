/*
 * Runs a page function by its dotted path, such as AppApi.purchase.verify.
 */
package com.zalvitro.androidreader.callbacks;

public interface JsCallback {
    void call(String funcName, String... params);
}
