// Stand-in for the iFlytek MSC SDK's SpeechRecognizer (cloud dictation): records the microphone
// for real (PCM saved to "asr_audio_path", volume reported while listening), but the recognized
// words are whatever the host announced through hear() / hearError(); no service is contacted.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {

    private static final String TAG = "SpeechRecognizer";

    private static final int DEFAULT_SAMPLE_RATE = 16000;
    /** Returned (and reported through onError) when the microphone can't be started. */
    private static final int ERROR_AUDIO_RECORD = 20006;
    /** Returned by startListening while a session is already running; no callback is made. */
    private static final int ERROR_BUSY = 20017;
    /** Reported by stopListening when the host gave no words. */
    private static final int ERROR_NO_SPEECH = 10118;
    private static final String NO_SPEECH_DESCRIPTION = "没有听到说话";
    private static final int MAX_CHUNK_CHARS = 4;

    private static final Object HEARD_LOCK = new Object();
    private static String heardWords;
    private static SpeechError heardError;

    private final Map<String, String> params = new HashMap<String, String>();
    private Session session;

    private SpeechRecognizer() {
    }

    /**
     * Returns a new recognizer. A non-null listener gets onInit(0) on the main thread.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Keeps the value (a null value removes the key). Returns false only for a null key.
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
        return true;
    }

    /**
     * Host-only: the value last set for key, or null.
     */
    public String getParameter(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    /**
     * Host-only: the words the user "says" in the next session, delivered as results when that
     * session is stopped. Replaces any earlier words or error.
     */
    public static void hear(String words) {
        synchronized (HEARD_LOCK) {
            heardWords = words;
            heardError = null;
        }
    }

    /**
     * Host-only: the next stopped session ends with onError(code, description) instead of results.
     * Replaces any earlier words or error.
     */
    public static void hearError(int code, String description) {
        synchronized (HEARD_LOCK) {
            heardWords = null;
            heardError = new SpeechError(code, description);
        }
    }

    /**
     * Posts onBeginOfSpeech, then starts the microphone and a thread that saves the PCM to
     * "asr_audio_path" and posts onVolumeChanged for each chunk. Returns 0 when recording started,
     * ERROR_AUDIO_RECORD (also posted as onError) when the microphone can't start, ERROR_BUSY when
     * a session is already running.
     */
    public synchronized int startListening(final RecognizerListener listener) {
        if (session != null) {
            return ERROR_BUSY;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });

        int sampleRate = sampleRate();
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = 2 * sampleRate;
        }

        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord not recording");
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "failed to start recording", e);
            if (recorder != null) {
                recorder.release();
            }
            final SpeechError error = new SpeechError(ERROR_AUDIO_RECORD, "录音启动失败");
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return ERROR_AUDIO_RECORD;
        }

        Session s = new Session(recorder, openAudioFile(getParameter("asr_audio_path")), listener,
                sampleRate);
        session = s;
        s.start();
        return 0;
    }

    public synchronized boolean isListening() {
        return session != null;
    }

    /**
     * Stops recording, posts onEndOfSpeech, then posts what the host gave: the heard words as
     * onResult calls (the last with isLast true), the error set by hearError, or error 10118 when
     * nothing was heard. The heard words or error are consumed. Does nothing when not listening.
     */
    public void stopListening() {
        final Session s;
        synchronized (this) {
            s = session;
            session = null;
        }
        if (s == null) {
            return;
        }
        s.finish();
        final RecognizerListener listener = s.listener;
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });

        String words;
        SpeechError error;
        synchronized (HEARD_LOCK) {
            words = heardWords;
            error = heardError;
            heardWords = null;
            heardError = null;
        }
        if (error == null && (words == null || words.trim().isEmpty())) {
            error = new SpeechError(ERROR_NO_SPEECH, NO_SPEECH_DESCRIPTION);
        }
        if (error != null) {
            final SpeechError reported = error;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(reported);
                }
            });
            return;
        }
        List<String> chunks = splitWords(words);
        for (int i = 0; i < chunks.size(); i++) {
            final boolean isLast = i == chunks.size() - 1;
            final RecognizerResult result = new RecognizerResult(
                    resultJson(i + 1, isLast, chunks.get(i)));
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result, isLast);
                }
            });
        }
    }

    /**
     * Stops recording without results or error; volume reports not yet delivered are dropped.
     * The host's heard words or error stay for the next stopped session.
     */
    public void cancel() {
        final Session s;
        synchronized (this) {
            s = session;
            session = null;
        }
        if (s == null) {
            return;
        }
        s.cancelled = true;
        s.finish();
    }

    /**
     * Releases the recognizer: a running session is cancelled as by cancel().
     */
    public void destroy() {
        cancel();
    }

    private int sampleRate() {
        String value = getParameter("sample_rate");
        if (value != null) {
            try {
                int rate = Integer.parseInt(value.trim());
                if (rate > 0) {
                    return rate;
                }
            } catch (NumberFormatException e) {
                // fall through to the default
            }
        }
        return DEFAULT_SAMPLE_RATE;
    }

    /**
     * Creates the parent directories and truncates the file. Returns null (audio not saved) when
     * there is no path or it can't be opened.
     */
    private static FileOutputStream openAudioFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return new FileOutputStream(file, false);
        } catch (IOException e) {
            Log.w(TAG, "can't save audio to " + path, e);
            return null;
        }
    }

    /**
     * One chunk per word when the text has whitespace (the whitespace stays with the word before
     * it), otherwise chunks of up to MAX_CHUNK_CHARS characters. The chunks join back to the text.
     */
    private static List<String> splitWords(String words) {
        boolean byWord = false;
        for (int i = 0; i < words.length(); i++) {
            if (Character.isWhitespace(words.charAt(i))) {
                byWord = true;
                break;
            }
        }
        List<String> chunks = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        int letters = 0;
        boolean afterSpace = false;
        int i = 0;
        while (i < words.length()) {
            int cp = words.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isWhitespace(cp)) {
                current.appendCodePoint(cp);
                afterSpace = true;
                continue;
            }
            boolean split = byWord ? afterSpace && letters > 0 : letters == MAX_CHUNK_CHARS;
            if (split) {
                chunks.add(current.toString());
                current.setLength(0);
                letters = 0;
            }
            current.appendCodePoint(cp);
            letters++;
            afterSpace = false;
        }
        if (current.length() > 0) {
            chunks.add(current.toString());
        }
        return chunks;
    }

    private static String resultJson(int sn, boolean isLast, String word) {
        return "{\"sn\":" + sn + ",\"ls\":" + isLast + ",\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,"
                + "\"cw\":[{\"sc\":0.0,\"w\":" + JSONObject.quote(word) + "}]}]}";
    }

    /**
     * 0..30 from the RMS of 16-bit little-endian samples: 30 dB (re one step) or less is 0, 90 dB
     * (full scale) is 30.
     */
    private static int volumeOf(byte[] data) {
        int samples = data.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms);
        int volume = (int) Math.round((db - 30) / 2);
        return Math.max(0, Math.min(30, volume));
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * One recording: the thread reads chunks of 100 ms, never faster than real time (a recorder
     * that answers at once, as under a test, doesn't flood the file or the main thread).
     */
    private static final class Session implements Runnable {

        final AudioRecord recorder;
        final RecognizerListener listener;
        final int bytesPerSecond;
        final int chunkBytes;
        final Thread thread;
        FileOutputStream out;
        volatile boolean running = true;
        volatile boolean cancelled;

        Session(AudioRecord recorder, FileOutputStream out, RecognizerListener listener,
                int sampleRate) {
            this.recorder = recorder;
            this.out = out;
            this.listener = listener;
            this.bytesPerSecond = sampleRate * 2;
            this.chunkBytes = Math.max(2, sampleRate / 10 * 2);
            this.thread = new Thread(this, "SpeechRecognizer-record");
        }

        void start() {
            thread.start();
        }

        /**
         * Ends the loop, stops the recorder, waits for the thread and releases the recorder.
         */
        void finish() {
            running = false;
            thread.interrupt();
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "failed to stop recording", e);
            }
            boolean interrupted = false;
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            recorder.release();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[chunkBytes];
            long startNanos = System.nanoTime();
            long total = 0;
            try {
                // The loop runs until finish(). This stub never ends a session on its own after
                // silence, unlike the iFlytek SDK, which stops recording by itself at its
                // end-of-speech timeout.
                while (running) {
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        Log.w(TAG, "AudioRecord.read failed: " + n);
                        break;
                    }
                    if (n > 0) {
                        final byte[] chunk = Arrays.copyOf(buffer, n);
                        save(chunk);
                        final int volume = volumeOf(chunk);
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    listener.onVolumeChanged(volume, chunk);
                                }
                            }
                        });
                        total += n;
                    }
                    long dueMillis = total * 1000 / bytesPerSecond;
                    long elapsedMillis = (System.nanoTime() - startNanos) / 1000000;
                    long wait = n > 0 ? dueMillis - elapsedMillis : 10;
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            } catch (InterruptedException e) {
                // finish() asked the loop to end
            } finally {
                closeOut();
            }
        }

        private void save(byte[] chunk) {
            if (out == null) {
                return;
            }
            try {
                out.write(chunk);
            } catch (IOException e) {
                Log.w(TAG, "failed to save audio", e);
                closeOut();
            }
        }

        private void closeOut() {
            if (out == null) {
                return;
            }
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "failed to close audio file", e);
            }
            out = null;
        }
    }
}
