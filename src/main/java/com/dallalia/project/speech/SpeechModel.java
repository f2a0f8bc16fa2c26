/*
 * Wraps a speech recognizer and an Android MediaPlayer in a lazily created singleton that reports
 * back to the Unity side. initModel must run first: it binds to the current Unity activity,
 * creates the recognizer, its listener, the player and the record files, and applies default
 * parameters, and most other methods dereference those objects. Recognized text, microphone volume
 * and playback completion or failure all reach the Unity object "_PlatformSDK" through
 * UnitySendMessage. The recognizer saves its raw audio as PCM at _pcmPath, convertLastListen
 * encodes that to AMR at _amrPath, and the AMR file can then be read, copied or played.
 * destroyModel releases everything and clears the singleton, so the next instance() builds a
 * fresh, uninitialized one.
 */
package com.dallalia.project.speech;

import android.content.Context;
import android.media.AmrInputStream;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.dallalia.project.unitylog.UnityLogModel;
import com.dallalia.project.util.MainThreadHandler;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.speech.util.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechModel {

	private final static String TAG = "SpeechModel";
	/**
	 * Created on the first instance() call and set back to null by destroyModel.
	 */
	private static SpeechModel _instance = null;
	private Context _context;

	// 以下 cs 开头的字段用于与客户端交互
	private String _csObjectName = "_PlatformSDK";
	private String _csSucceedListenMethodName = "SucceedListen";
	private String _csFailedListenMethodName = "FailedListen";
	private String _csSucceedPlayAMRMethodName = "SucceedPlayAMR";
	private String _csFailedPlayAMRMethodName = "FailedPlayAMR";

	/**
	 * Both paths are filled in by initModel, and _pcmPath is also handed to the recognizer as its
	 * audio save path.
	 */
	private String _pcmPath = "";
	private String _amrPath = "";
	/**
	 * Holds the text of the current session; it is cleared at onBeginOfSpeech and extended on each
	 * onResult.
	 */
	private String _text = "";

	// for speech
	private SpeechRecognizer _sr = null;
	private RecognizerListener _srListener = null;
	// for play
	private MediaPlayer _mplayer = null;
	/**
	 * Kept apart from the player so that unmuting restores the last volume: set 0.5, mute gives
	 * (0, 0), unmute gives (0.5, 0.5).
	 */
	private boolean _playerMute = false;
	private float _playerVolume = 1.0f;

	public static SpeechModel instance() {
		if (_instance == null) {
			_instance = new SpeechModel();
		}
		return _instance;
	}

	/**
	 * Reads UnityPlayer.currentActivity, so it must run after the Unity activity exists.
	 */
	public void initModel() {
		multiLog("initModel");

		_context = UnityPlayer.currentActivity;

		// The utility is created before createRecognizer, which builds on it.
		SpeechUtility.createUtility(_context, "appid=YOUR_IFLYTEK_APP_ID");
		_sr = SpeechRecognizer.createRecognizer(_context, null);
		_srListener = new RecognizerListener() {
			@Override
			public void onVolumeChanged(int volume, byte[] data) {
				csSpeakVolumeChanged(volume);
			}

			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				// Each partial result is parsed from JSON to plain text and appended, and the
				// whole text goes to Unity only when isLast is set, so Unity gets one message per
				// session.
				String text = JsonParser.parseIatResult(result.getResultString());
				_text += text;
				if (isLast) {
					csSucceedListen(_text);
				}
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}

			@Override
			public void onError(SpeechError speechError) {
				// Unity receives only the error's description string.
				csFailedListen(speechError.getErrorDescription());
			}

			@Override
			public void onEndOfSpeech() {
				multiLog("EndOfSpeech");
				// Partial results that arrived during speech are kept; the final ones append to them.
			}

			@Override
			public void onBeginOfSpeech() {
				multiLog("BeginOfSpeech");
				// Clearing here keeps text from an earlier session out of the new result.
				_text = "";
			}
		};

		_mplayer = new MediaPlayer();
		// The player starts unmuted at full volume; the mute flag is set first so that setVolume
		// takes effect at once.
		playerSetMute(false);
		playerSetVolume(1.0f);
		_mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				csSucceedPlayAMR();
			}
		});
		_mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				csFailedPlayAMR();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and Unity gets only FailedPlayAMR.
				return true;
			}
		});

		// Both record files go in a "speech" subdirectory that the setters create.
		String fileDirPath = getSaveDir().getAbsolutePath();
		String pcmPath = fileDirPath + "/speech/record.pcm";
		setPcmPath(pcmPath);
		String amrPath = fileDirPath + "/speech/record.amr";
		setAmrPath(amrPath);

		// An empty object applies every default, and this has to follow setPcmPath because it
		// passes _pcmPath to the recognizer.
		updateParamInternal(new JSONObject());

		multiLog("finished initModel");
	}

	/**
	 * Prefers the app's external files directory when storage is mounted, and falls back to
	 * internal storage when it is not mounted or that call returns null.
	 */
	private File getSaveDir() {
		String state = Environment.getExternalStorageState();
		File saveDir = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			saveDir = _context.getExternalFilesDir(null);
		}
		if (saveDir == null) {
			saveDir = _context.getFilesDir();
		}
		return saveDir;
	}

	/**
	 * Afterwards, calls other than instance() need a new initModel, because _sr and _mplayer are
	 * null.
	 */
	public void destroyModel() {
		multiLog("destroyModel");
		_context = null;
		_srListener = null;
		_sr.destroy();
		_sr = null;
		_mplayer.reset();
		_mplayer.release();
		_mplayer = null;
		_instance = null;
	}

	/**
	 * Creates missing parent directories and an empty file. IO failures are only printed, and the
	 * path is kept anyway. A new path reaches the recognizer only on the next parameter update.
	 */
	public void setPcmPath(String path) {
		_pcmPath = path;
		File f = new File(_pcmPath);
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setAmrPath(String path) {
		_amrPath = path;
		File f = new File(_amrPath);
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A running session is cancelled first so the new one can start, and the recognizer's return
	 * code is passed through.
	 */
	public int startListening() {
		multiLog("startListening");
		if (_sr.isListening()) {
			_sr.cancel();
		}
		return _sr.startListening(_srListener);
	}

	public boolean isListening() {
		return _sr.isListening();
	}

	/**
	 * Each of these two acts only while a session is running; stop ends recording and keeps the
	 * session going, while cancel drops it.
	 */
	public void stopListening() {
		multiLog("stopListening");
		if (_sr.isListening()) {
			_sr.stopListening();
		}
	}

	public void cancelListening() {
		multiLog("cancelListening");
		if (_sr.isListening()) {
			_sr.cancel();
		}
	}

	/**
	 * Encodes whatever PCM the last session saved and returns false on any IO failure.
	 */
	public boolean convertLastListen() {
		try {
			pcm2amr(_pcmPath, _amrPath);
		} catch (IOException e) {
			e.printStackTrace();
			multiLog("failed to convertLastSpeak:" + e.toString());
			return false;
		}
		multiLog("succeed to convertLastSpeak");
		return true;
	}

	/**
	 * Copies the current AMR bytes to another path and returns false if either the read or the
	 * write fails.
	 */
	public boolean saveLastListen(String amrPath) {
		boolean res = false;
		byte[] byteArr = readLastListen();
		if (byteArr != null) {
			res = saveAMR(byteArr, amrPath);
		}
		if (!res) {
			multiLog("failed to saveLastListen");
		}
		return res;
	}

	public byte[] readLastListen() {
		return readAMR(_amrPath);
	}

	public byte[] readAMR(String amrPath) {
		// Reads in 10240-byte chunks into a growable buffer, and offset stays 0, so each read
		// refills temp from its start. A missing file raises FileNotFoundException, so it yields
		// null.
		byte[] temp = new byte[10240];
		ByteArrayBuffer buffer = new ByteArrayBuffer(10240);
		try {
			File inf = new File(amrPath);
			FileInputStream infs = new FileInputStream(inf);

			int offset = 0;
			int count = 0;
			while ((count = infs.read(temp, offset, 10240)) > 0) {
				buffer.append(temp, 0, count);
			}
			infs.close();
		} catch (IOException e) {
			e.printStackTrace();
			multiLog(String.format("failed to readAMR:%s", e.toString()));
			return null;
		}
		return buffer.toByteArray();
	}

	public boolean saveAMR(byte[] byteArr, String amrPath) {
		boolean res = true;
		try {
			File outf = new File(amrPath);
			// FileOutputStream truncates an existing file, so the old contents are replaced.
			outf.getParentFile().mkdirs();
			outf.createNewFile();

			FileOutputStream outfs = new FileOutputStream(outf);
			outfs.write(byteArr);
			outfs.close();
		} catch (IOException e) {
			e.printStackTrace();
			multiLog(String.format("failed to saveAMR:%s", e.toString()));
			res = false;
		}
		return res;
	}

	public boolean playAMR(String amrPath) {
		boolean success = true;
		try {
			// reset returns the player to idle so setDataSource is legal whatever state it was in,
			// and prepare loads the file synchronously. The result covers only the start;
			// completion or failure later arrives through the listeners.
			_mplayer.reset();
			_mplayer.setDataSource(amrPath);
			_mplayer.prepare();
			_mplayer.start();
			_mplayer.setLooping(false);
		} catch (IllegalStateException e) {
			success = false;
			e.printStackTrace();
			multiLog(e.toString());
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
			multiLog(String.format("failed to playAMR:%s", e.toString()));
		}
		return success;
	}

	public void playLastListen() {
		playAMR(_amrPath);
	}

	public void playerSetMute(boolean mute) {
		_playerMute = mute;
		if (mute) {
			_mplayer.setVolume(0, 0);
		} else {
			_mplayer.setVolume(_playerVolume, _playerVolume);
		}
	}

	public void playerSetVolume(final float vol) {
		_playerVolume = vol;
		if (!_playerMute) {
			_mplayer.setVolume(vol, vol);
		}
	}

	/**
	 * Parses on the caller's thread, so bad JSON returns false at once, and applies the values on
	 * the main thread. A true result means only that the update was posted.
	 */
	public boolean updateParam(String jsonStr) {
		boolean result = false;
		try {
			final JSONObject obj = new JSONObject(jsonStr);
			MainThreadHandler.instance().post(new Runnable() {
				public void run() {
					updateParamInternal(obj);
				}
			});
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Every call sets all eight options, and keys absent from obj fall back to the defaults below:
	 * {"VAD_EOS":"2000"} sets vad_eos to 2000 and resets the rest.
	 */
	private void updateParamInternal(JSONObject obj) {
		// 语言
		_sr.setParameter("language", obj.optString("LANGUAGE", "zh_cn"));
		// 口音
		_sr.setParameter("accent", obj.optString("ACCENT", "mandarin"));
		// 采样率: 8000 by default, the rate of the PCM that AmrInputStream (AMR-NB) encodes
		_sr.setParameter("sample_rate", obj.optString("SAMPLE_RATE", "8000"));
		// 设置录音超时时间
		_sr.setParameter("speech_timeout", obj.optString("KEY_SPEECH_TIMEOUT", "15000"));
		// 设置网络连接超时时间
		_sr.setParameter("timeout", obj.optString("NET_TIMEOUT", "10000"));
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		_sr.setParameter("vad_bos", obj.optString("VAD_BOS", "4000"));
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		_sr.setParameter("vad_eos", obj.optString("VAD_EOS", "1000"));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		_sr.setParameter("asr_ptt", obj.optString("ASR_PTT", "1"));
		// 设置音频保存路径
		_sr.setParameter("asr_audio_path", _pcmPath);
	}

	/**
	 * AmrInputStream encodes the PCM read through it to AMR-NB, which is copied in 1024-byte
	 * blocks until read returns -1.
	 */
	private void pcm2amr(String pcmPath, String amrPath) throws IOException {
		InputStream inStream = new FileInputStream(pcmPath);
		AmrInputStream aStream = new AmrInputStream(inStream);

		File file = new File(amrPath);
		file.createNewFile();
		OutputStream out = new FileOutputStream(file);

		byte[] buffer = new byte[1024];

		// # ! AMR \n
		out.write(35);
		out.write(33);
		out.write(65);
		out.write(77);
		out.write(82);
		out.write(10);
		int len;

		while ((len = aStream.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		out.close();
		aStream.close();
	}

	/**
	 * Sends each message both to logcat and to the Unity log model.
	 */
	private void multiLog(String log) {
		androidLog(log);
		UnityLogModel.instance().log(log);
	}

	private void androidLog(String log) {
		Log.i(TAG, log);
	}

	private void csSucceedListen(String text) {
		UnityPlayer.UnitySendMessage(_csObjectName, _csSucceedListenMethodName, text);
	}

	private void csFailedListen(String err) {
		UnityPlayer.UnitySendMessage(_csObjectName, _csFailedListenMethodName, err);
	}

	private void csSucceedPlayAMR() {
		UnityPlayer.UnitySendMessage(_csObjectName, _csSucceedPlayAMRMethodName, "");
	}

	private void csFailedPlayAMR() {
		UnityPlayer.UnitySendMessage(_csObjectName, _csFailedPlayAMRMethodName, "");
	}

	private void csSpeakVolumeChanged(int vol) {
		// The volume is sent as a decimal string because UnitySendMessage carries only strings.
		UnityPlayer.UnitySendMessage(_csObjectName, "SpeakVolumeChanged", "" + vol);
	}
}
