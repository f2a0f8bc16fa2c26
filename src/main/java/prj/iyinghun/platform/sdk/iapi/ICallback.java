/*
 * Single-method callback receiving a result code and JSON data for every asynchronous SDK call.
 */
package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * Result of an SDK call: a result code and its data (data may be null).
 */
public interface ICallback {
    void onFinished(int code, JSONObject data);
}
