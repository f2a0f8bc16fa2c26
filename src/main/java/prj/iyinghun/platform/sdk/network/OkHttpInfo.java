/*
 * Holds the two per-request options that OkHttpClientInstance.send reads. The setters return this
 * so they can be chained, as in new OkHttpInfo().setRetryNum(2).setTime(15). A new instance has
 * both values at 0: no retry, and the client's own timeout.
 */
package prj.iyinghun.platform.sdk.network;

/**
 * Per-request options: how often a failed request is retried, and its timeout in seconds (0 keeps
 * the client's).
 */
public class OkHttpInfo {
    private int retryNum;
    private int time;

    public OkHttpInfo setRetryNum(int retryNum) {
        this.retryNum = retryNum;
        return this;
    }

    public OkHttpInfo setTime(int time) {
        this.time = time;
        return this;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public int getTime() {
        return time;
    }
}
