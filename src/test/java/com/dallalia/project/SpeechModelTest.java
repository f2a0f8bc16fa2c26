/*
 * Exercises SpeechModel's recognition, AMR conversion, file reading and writing, and playback the
 * way the game calls them, reading results from the messages the host records for _PlatformSDK.
 * setUp starts a host, resets what the recognizer will hear, then creates and inits the model and
 * clears events, so each test starts idle and silent. SpeechRecognizer.hear and hearError set what
 * the next session produces, which stopListening delivers once posted work runs. The private
 * fields _sr, _srListener and _mplayer are read by reflection to inspect parameters, drive the
 * listener directly and check the player.
 */
package com.dallalia.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.dallalia.project.speech.SpeechModel;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** SpeechModel called as Unity's Lua does; results read from UnitySendMessage to "_PlatformSDK". */
@RunWith(RobolectricTestRunner.class)
public class SpeechModelTest {
    private AppHost host;
    private SpeechModel speech;

    @Before
    public void setUp() {
        host = AppHost.start();
        // Null resets what the recognizer will hear, so text from an earlier test cannot leak in.
        SpeechRecognizer.hear(null);
        speech = SpeechModel.instance();
        speech.initModel();
        host.clearEvents();
    }

    /**
     * Returns, in order, the payloads of every message sent to _PlatformSDK with the given method
     * name.
     */
    private List<String> sent(String method) {
        List<String> out = new ArrayList<>();
        for (String[] call : host.messages()) {
            if ("_PlatformSDK".equals(call[0]) && method.equals(call[1])) {
                out.add(call[2]);
            }
        }
        return out;
    }

    /** Lets the stand-in microphone record ms of real time, then runs the posted callbacks. */
    private void record(long ms) throws InterruptedException {
        Thread.sleep(ms);
        host.waitMs(0);
    }

    private SpeechRecognizer recognizer() {
        return ReflectionHelpers.getField(speech, "_sr");
    }

    @Test
    public void listeningSendsVolumesThenTheWholeHeardText() throws Exception {
        SpeechRecognizer.hear("今天天气很好，我们去公园");
        assertFalse(speech.isListening());
        // startListening returns 0 when a session starts.
        assertEquals(0, speech.startListening());
        record(300);
        assertTrue(speech.isListening());
        assertFalse(sent("SpeakVolumeChanged").isEmpty());
        // Volume updates arrive while recording, and the first one is above zero.
        assertTrue(Integer.parseInt(sent("SpeakVolumeChanged").get(0)) > 0);
        speech.stopListening();
        host.waitMs(0);
        assertFalse(speech.isListening());
        // The whole heard sentence arrives as a single SucceedListen.
        assertEquals(Collections.singletonList("今天天气很好，我们去公园"), sent("SucceedListen"));
    }

    @Test
    public void restartWhileListeningAndNextSessionStartFromEmptyText() throws Exception {
        assertEquals(0, speech.startListening());
        record(100);
        // A second start during a session cancels the first and returns 0 again. The third session
        // reports only its own text, which shows the sentence is not carried over between
        // sessions.
        assertEquals("a running session is cancelled, not refused", 0, speech.startListening());
        SpeechRecognizer.hear("hello big world");
        speech.stopListening();
        host.waitMs(0);
        SpeechRecognizer.hear("再说一次吧");
        speech.startListening();
        speech.stopListening();
        host.waitMs(0);
        assertEquals(Arrays.asList("hello big world", "再说一次吧"), sent("SucceedListen"));
    }

    @Test
    public void partialResultsBeforeTheEndOfSpeechStayInTheSentence() {
        RecognizerListener listener = ReflectionHelpers.getField(speech, "_srListener");
        // A partial result before onEndOfSpeech is kept and joined with the final one, so
        // SucceedListen carries both pieces as one sentence.
        listener.onBeginOfSpeech();
        listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"今天\"}]}]}"), false);
        listener.onEndOfSpeech();
        listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"天气很好\"}]}]}"), true);
        assertEquals(Collections.singletonList("今天天气很好"), sent("SucceedListen"));
    }

    @Test
    public void cancelListeningGivesNoResult() throws Exception {
        SpeechRecognizer.hear("不要发出去");
        speech.startListening();
        record(200);
        // Cancelling stops listening at once, and even after more time passes no result message of
        // either kind is sent.
        speech.cancelListening();
        assertFalse(speech.isListening());
        record(200);
        assertTrue(sent("SucceedListen").isEmpty());
        assertTrue(sent("FailedListen").isEmpty());
    }

    @Test
    public void recognizerErrorSendsFailedListenWithItsDescription() {
        // FailedListen carries the error's description, not its code.
        SpeechRecognizer.hearError(20001, "网络连接失败");
        speech.startListening();
        speech.stopListening();
        host.waitMs(0);
        assertEquals(Collections.singletonList("网络连接失败"), sent("FailedListen"));
        assertTrue(sent("SucceedListen").isEmpty());
    }

    @Test
    public void updateParamAppliesItsValuesOnTheMainThreadAndDefaultsTheRest() throws Exception {
        String[] keys = {"language", "accent", "sample_rate", "speech_timeout", "timeout", "vad_bos", "vad_eos", "asr_ptt"};
        String[] defaults = {"zh_cn", "mandarin", "8000", "15000", "10000", "4000", "1000", "1"};
        // The recording path is set at init, under a speech directory, and must survive every
        // updateParam.
        String pcmPath = recognizer().getParameter("asr_audio_path");
        assertTrue(pcmPath.endsWith("/speech/record.pcm"));

        // Truncated JSON returns false.
        assertFalse(speech.updateParam("{\"LANGUAGE\":"));
        boolean[] parsed = new boolean[1];
        // Called off the main thread as the game would call it. It returns true once parsing
        // succeeds, but the new values are applied only when the main looper runs. The upper-case
        // keys map to recognizer keys, e.g. KEY_SPEECH_TIMEOUT to speech_timeout and NET_TIMEOUT
        // to timeout.
        Thread unity = new Thread(() -> parsed[0] = speech.updateParam("{\"LANGUAGE\":\"en_us\",\"ACCENT\":\"cantonese\","
                + "\"SAMPLE_RATE\":\"8000\",\"KEY_SPEECH_TIMEOUT\":\"6000\",\"NET_TIMEOUT\":\"5000\",\"VAD_BOS\":\"3000\","
                + "\"VAD_EOS\":\"2000\",\"ASR_PTT\":\"0\"}"));
        unity.start();
        unity.join();
        assertTrue(parsed[0]);
        assertEquals("applied on the main thread, not yet", "zh_cn", recognizer().getParameter("language"));
        host.waitMs(0);
        String[] set = {"en_us", "cantonese", "8000", "6000", "5000", "3000", "2000", "0"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], set[i], recognizer().getParameter(keys[i]));
        }

        // An empty object resets every key to its default rather than keeping the previous values,
        // while the audio path stays the same.
        assertTrue(speech.updateParam("{}"));
        host.waitMs(0);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], defaults[i], recognizer().getParameter(keys[i]));
        }
        assertEquals(pcmPath, recognizer().getParameter("asr_audio_path"));
    }

    @Test
    public void convertLastListenWritesTheRecordingAsAmrToReadAndSave() throws Exception {
        speech.startListening();
        record(300);
        SpeechRecognizer.hear("clip");
        speech.stopListening();
        host.waitMs(0);
        File pcm = new File(recognizer().getParameter("asr_audio_path"));
        // At least 3200 bytes of PCM ensures the clip has ten or more frames.
        assertTrue(pcm.length() >= 3200);

        assertTrue(speech.convertLastListen());
        byte[] amr = speech.readLastListen();
        assertEquals("#!AMR\n", new String(amr, 0, 6, StandardCharsets.US_ASCII));
        // For example, 3200 bytes of PCM give 10 frames, so 6 + 320 = 326 bytes; any remainder
        // under 320 bytes is dropped by the integer division.
        assertEquals("one 32-byte frame per 320 bytes of PCM", 6 + pcm.length() / 320 * 32, amr.length);
        assertEquals(0x3C, amr[6]);

        File dir = host.activity.getFilesDir();
        // These nested directories do not exist yet, so a successful save shows saveLastListen
        // creates them.
        String saved = new File(dir, "clips/a/last.amr").getPath();
        assertTrue(speech.saveLastListen(saved));
        assertArrayEquals(amr, speech.readAMR(saved));
        String copy = new File(dir, "clips/b/copy.amr").getPath();
        assertTrue(speech.saveAMR(Arrays.copyOf(amr, 38), copy));
        assertArrayEquals(Arrays.copyOf(amr, 38), speech.readAMR(copy));
        // A file that does not exist reads as null.
        assertNull(speech.readAMR(new File(dir, "clips/none.amr").getPath()));
        // Counts this process's open file descriptors. If 50 reads add fewer than 25, readAMR does
        // not leave each file open.
        int fds = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            speech.readAMR(saved);
        }
        assertTrue("readAMR closes the file", new File("/proc/self/fd").list().length < fds + 25);

        assertTrue(pcm.delete());
        // Once the PCM file is gone, conversion returns false.
        assertFalse(speech.convertLastListen());
    }

    @Test
    public void playbackReportsTheEndOfTheClipOrItsFailure() throws Exception {
        speech.startListening();
        record(200);
        SpeechRecognizer.hear("clip");
        speech.stopListening();
        speech.convertLastListen();
        // Each 32-byte frame lasts 20 ms, so a 326-byte clip lasts (326-6)/32*20 = 200 ms.
        long durationMs = (speech.readLastListen().length - 6) / 32 * 20;
        host.clearEvents();

        speech.playLastListen();
        // Nothing is reported 20 ms before the clip ends; by 20 ms after, exactly one
        // SucceedPlayAMR has arrived.
        host.waitMs(durationMs - 20);
        assertTrue("not before the clip ends", sent("SucceedPlayAMR").isEmpty());
        host.waitMs(40);
        assertEquals(1, sent("SucceedPlayAMR").size());

        File bad = new File(host.activity.getFilesDir(), "bad.amr");
        assertTrue(speech.saveAMR("not a clip".getBytes(StandardCharsets.US_ASCII), bad.getPath()));
        host.clearEvents();
        boolean started = speech.playAMR(bad.getPath());
        host.waitMs(100);
        // Bytes that are not AMR may be refused up front or fail during playback. Either outcome
        // is accepted, but a success never is.
        assertTrue("FailedPlayAMR or false", !started || sent("FailedPlayAMR").size() == 1);
        assertTrue(sent("SucceedPlayAMR").isEmpty());
    }

    @Test
    public void muteKeepsTheVolumeAndVolumeWhileMutedIsOnlyStored() {
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(speech, "_mplayer"));
        // The player starts at full volume.
        assertEquals(1.0f, player.getLeftVolume(), 0f);
        speech.playerSetVolume(0.5f);
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        speech.playerSetMute(true);
        assertEquals(0f, player.getLeftVolume(), 0f);
        // Setting the volume while muted only stores it; unmuting applies the stored 0.3 to both
        // channels.
        speech.playerSetVolume(0.3f);
        assertEquals(0f, player.getRightVolume(), 0f);
        speech.playerSetMute(false);
        assertEquals(0.3f, player.getLeftVolume(), 0f);
        assertEquals(0.3f, player.getRightVolume(), 0f);
    }

    @Test
    public void destroyModelReleasesThePlayerAndTheNextInstanceIsInitAgain() {
        MediaPlayer player = ReflectionHelpers.getField(speech, "_mplayer");
        // destroyModel moves the player to END and drops the instance, so instance() builds a new
        // one that needs initModel again.
        speech.destroyModel();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        SpeechModel next = SpeechModel.instance();
        assertNotSame(speech, next);
        next.initModel();
        SpeechRecognizer.hear("again");
        next.startListening();
        next.stopListening();
        host.waitMs(0);
        assertEquals(Collections.singletonList("again"), sent("SucceedListen"));
    }
}
