// Stand-in for the iFlytek MSC SDK's RecognizerResult: one partial dictation result as JSON text.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
