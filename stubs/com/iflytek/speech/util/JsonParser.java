// Stand-in for the JsonParser helper shipped with the iFlytek dictation samples: turns one
// dictation result ({"ws":[{"cw":[{"w":...}]}, ...]}) into its text.
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Concatenates the best candidate (cw[0].w) of every word in ws. Returns "" for null or
     * malformed JSON.
     */
    public static String parseIatResult(String json) {
        if (json == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // Drops the words already read; the iFlytek sample's parser instead returns the text
            // it gathered before the error.
            return "";
        }
        return text.toString();
    }
}
