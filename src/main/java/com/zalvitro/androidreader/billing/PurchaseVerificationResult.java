/*
 * Holds the page's answer to a purchase verification. The text arrives URI-encoded, is decoded,
 * and is filled in by Gson by field name. Fields missing from the JSON keep their defaults, so
 * success is false, errorCode is 0 and the strings are null.
 */
package com.zalvitro.androidreader.billing;

import android.net.Uri;

import com.google.gson.Gson;
import com.zalvitro.androidreader.utils.NativeStrings;

// Fields named as in the page's JSON answer
public class PurchaseVerificationResult {
    private long editionId;
    private int errorCode;
    private boolean success, requestFailed;
    private String type, errorStatus, errorThrown, accessKey, url, wrapperZipUrl, articleViewUrl, contentDecryptionKey;

    // Uri.decode: UTF-8, '+' stays literal (decodeURIComponent semantics)
    public static PurchaseVerificationResult createFromEncodedJson(String data) {
        return new Gson().fromJson(Uri.decode(data), PurchaseVerificationResult.class);
    }

    public String getMessageForErrorStatus() {
        // errorStatus "x" looks up "msg.verification.x", and if no text exists the general
        // verification error is used. A null errorStatus gives the key "msg.verification.null".
        String message = NativeStrings.get("msg.verification." + errorStatus);
        return message != null ? message : NativeStrings.get("msg.verification.error");
    }

    public long getEditionId() { return editionId; }
    public String getPurchaseVerificationType() { return type; }
    public boolean verificationSucceeded() { return success; }
    public boolean requestFailedToSend() { return requestFailed; }
    public String getErrorStatus() { return errorStatus; }
    public String getErrorThrown() { return errorThrown; }
    public int getErrorCode() { return errorCode; }
    public boolean hasAccessKey() { return accessKey != null; }
    public String getAccessKey() { return accessKey; }
    public String getUrl() { return url; }
    public String getWrapperZipUrl() { return wrapperZipUrl; }
    public String getArticleViewUrl() { return articleViewUrl; }
    public String getContentDecryptionKey() { return contentDecryptionKey; }
}
