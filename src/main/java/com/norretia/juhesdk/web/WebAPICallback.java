/*
 * onFailure's code is the HTTP status or a JUHE_RESULT code, with matching text.
 */
package com.norretia.juhesdk.web;

import org.json.JSONObject;

/**
 * Result of one WebAPI request, delivered on the main thread.
 */
public interface WebAPICallback {
    void onSuccess(JSONObject jsonObject);

    void onFailure(int code, String error);
}
