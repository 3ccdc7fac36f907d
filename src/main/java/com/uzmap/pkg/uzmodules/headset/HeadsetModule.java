/*
 * Exposes headset plugging, silent ringer mode and per-stream volume to the script layer through
 * jsmethod_ entry points. The two listener methods each create a broadcast receiver on their first
 * call and register it on the module context. Each later broadcast is reported as a {"state":
 * boolean} object through callback. setVolume and getVolume map a type string to an AudioManager
 * stream and work in fractions of that stream's maximum volume. onClean unregisters whichever
 * receivers exist and nulls them, so a later listener call registers again.
 */
package com.uzmap.pkg.uzmodules.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadsetModule extends UZModule {
	
	public static final String HEAD_SET_ACTION = "android.intent.action.HEADSET_PLUG";
	
	public static final String HEAD_SET_ACTION_IMMEDIATELY = "android.media.AUDIO_BECOMING_NOISY";

	private HeadsetPlugReceiver mReceiver;

	private BroadcastReceiver mRingerReceiver;

	public HeadsetModule(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_addHeadphonePluggedListener(final UZModuleContext uzContext) {
		// Defaults to true; false still registers the receiver but suppresses every callback.
		final boolean enable = uzContext.optBoolean("enable", true);
		// Only the first call registers, so a later call with a different context or enable flag
		// has no effect until onClean runs.
		if (mReceiver == null) {
			registerHeadsetPlugReceiver();
			mReceiver.setOnHeadsetPluggedListener(new OnHeadsetPluggedListener() {
				@Override
				public void onPlugged(boolean plugged) {
					if (enable) {
						callback(uzContext, plugged);
					}
				}
			});
		}
	}
	
	public void jsmethod_ringerModeSilentListener(final UZModuleContext uzContext) {
		if (mRingerReceiver == null) {
			mRingerReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Any ringer mode change fires a callback: true only for silent, and a missing
					// extra (-1) reports false.
					callback(uzContext, intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1) == AudioManager.RINGER_MODE_SILENT);
				}
			};
			context().registerReceiver(mRingerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		}
	}
	
	public void jsmethod_setVolume(final UZModuleContext moduleContext) {
		String type = moduleContext.optString("type", "SYSTEM");
		// Expected as a fraction of the stream maximum, from 0 to 1.
		float volume = (float)moduleContext.optDouble("volume");
		AudioManager audioManager = (AudioManager)context().getSystemService(Context.AUDIO_SERVICE);
		// Any unrecognised type string falls back to the system stream.
		int streamType = AudioManager.STREAM_SYSTEM;
		if (type.equals("VOICE_CALL")) {
			streamType = AudioManager.STREAM_VOICE_CALL;
		} else if (type.equals("RING")) {
			streamType = AudioManager.STREAM_RING;
		} else if (type.equals("MUSIC")) {
			streamType = AudioManager.STREAM_MUSIC;
		} else if (type.equals("ALARM")) {
			streamType = AudioManager.STREAM_ALARM;
		}
		// The result is truncated; for example, a maximum of 15 and a volume of 0.5 give 7.5,
		// which sets 7. Flags of 0 show no volume UI.
		audioManager.setStreamVolume(streamType, (int)(audioManager.getStreamMaxVolume(streamType) * volume), 0);
	}
	
	public void jsmethod_getVolume(final UZModuleContext moduleContext) {
		String type = moduleContext.optString("type", "SYSTEM");
		AudioManager audioManager = (AudioManager)context().getSystemService(Context.AUDIO_SERVICE);
		int streamType = AudioManager.STREAM_SYSTEM;
		if (type.equals("VOICE_CALL")) {
			streamType = AudioManager.STREAM_VOICE_CALL;
		} else if (type.equals("RING")) {
			streamType = AudioManager.STREAM_RING;
		} else if (type.equals("MUSIC")) {
			streamType = AudioManager.STREAM_MUSIC;
		} else if (type.equals("ALARM")) {
			streamType = AudioManager.STREAM_ALARM;
		}
		int max = audioManager.getStreamMaxVolume(streamType);
		int volume = audioManager.getStreamVolume(streamType);
		getVolumnCallBack(moduleContext, volume, max);
	}

	public void callback(UZModuleContext uzContext, boolean plugged) {

		JSONObject ret = new JSONObject();
		try {
			ret.put("state", plugged);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// false keeps the script callback alive, so each later broadcast can report through the
		// same context.
		uzContext.success(ret, false);
	}
	
	private void getVolumnCallBack(UZModuleContext moduleContext, int volume, int max) {
		JSONObject ret = new JSONObject();
		try {
			//限定浮点数保留一位
			DecimalFormat df = new DecimalFormat("#0.0");
			// Reported as a one-decimal string; for example, 7 of 15 gives 0.466…, formatted as
			// "0.5".
			String volumeStr = df.format(volume * 1.0 / max);
			ret.put("volume", volumeStr);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void registerHeadsetPlugReceiver() {
		mReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HEAD_SET_ACTION);
		context().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onClean() {
		super.onClean();
		if (mReceiver != null) {
			context().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mRingerReceiver != null) {
			context().unregisterReceiver(mRingerReceiver);
			mRingerReceiver = null;
		}
	}

	public class HeadsetPlugReceiver extends BroadcastReceiver {

		/**
		 * Set right after registration; until then onReceive ignores broadcasts.
		 */
		private OnHeadsetPluggedListener mListener;

		public void setOnHeadsetPluggedListener(OnHeadsetPluggedListener listener) {
			mListener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener != null && intent.hasExtra("state")) {
				// State 0 means unplugged and 1 means plugged; any other value is ignored.
				if (intent.getIntExtra("state", 0) == 0) {
					mListener.onPlugged(false);
				} else if (intent.getIntExtra("state", 0) == 1) {
					mListener.onPlugged(true);
				}
			}
		}
	}

	public interface OnHeadsetPluggedListener {
		void onPlugged(boolean plugged);
	}
}
