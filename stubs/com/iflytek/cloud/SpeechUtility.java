// Stand-in for the iFlytek MSC SDK's SpeechUtility: the app only creates it once with its app id;
// nothing is contacted.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    /**
     * Returns a new utility; the context and the "appid=..." parameters are not used.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        // Starts no speech service, unlike the iFlytek SDK, whose createUtility initialises its
        // speech services with the given appid.
        return new SpeechUtility();
    }
}
