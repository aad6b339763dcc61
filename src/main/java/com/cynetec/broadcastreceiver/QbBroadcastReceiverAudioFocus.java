/*
 * Holds Android audio focus for music playback for a shared QbParameters object, and writes into
 * it whether focus is held and the last focus-change code. start() runs only when the parameters'
 * enable flag is set; it fetches the AudioManager and requests focus at once, and stop() gives
 * focus back. The listener records every focus change. requestAudioFocusAtFocusLoss gets focus
 * back after a permanent loss by abandoning and then requesting, because requestAudioFocus refuses
 * while mIsRequestAudioFocus is still set.
 */
package com.cynetec.broadcastreceiver;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.cynetec.QbParameters;

public class QbBroadcastReceiverAudioFocus
{
	private static final String TAG = "QbBRAudioFocus";

	private QbParameters mParameters = null;

	private Context mContext = null;

	private AudioManager mAudioManager = null;

	/**
	 * Guards start() so that a second call returns false without fetching the service again.
	 */
	private boolean mIsStart = false;

	/**
	 * True from a successful request until abandonAudioFocus; a loss reported by the listener
	 * leaves it true.
	 */
	private boolean mIsRequestAudioFocus = false;
	
	public QbBroadcastReceiverAudioFocus(QbParameters param)
	{
		mParameters = param;
	}
	
	public boolean start(Context context)
	{
		boolean result = false;
		
		// Nothing changes unless the receiver is not yet started, the context is non-null and the
		// enable flag is on.
		if ((mIsStart == false)
			&& (context != null)
			&& (mParameters.getBroadcastReceiverAudioFocusEnable() == true))
		{
			mContext = context;
			
			mIsStart = true;
			
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			
			// start returns true even when this request fails; the is-gain flag then stays false.
			requestAudioFocus();
			
			result = true;
		}
		
		return result;
	}
	
	public void stop()
	{
		abandonAudioFocus();
		
		mAudioManager = null;

		mContext = null;

		mIsStart = false;
	}
	
	public boolean requestAudioFocus()
	{
		boolean result = false;
		
		if ((mAudioManager != null) 
			&& (mIsRequestAudioFocus == false))
		{
			// Any result other than AUDIOFOCUS_REQUEST_FAILED, such as granted, counts as holding
			// focus.
			int res = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
			Log.i(TAG, "request=" + res);
			
			if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
			{
				mParameters.setBroadcastReceiverAudioFocusIsGain(false);
			}
			else
			{
				// Drops the stored focus-change code so that an earlier AUDIOFOCUS_LOSS no longer
				// matches in requestAudioFocusAtFocusLoss.
				mParameters.remove("broadcastreceiver_audio_focus_focus_change");
				
				mParameters.setBroadcastReceiverAudioFocusIsGain(true);
				
				mIsRequestAudioFocus = true;
				
				result = true;
			}
		}
		
		return result;
	}
	
	public void abandonAudioFocus()
	{
		if (mIsRequestAudioFocus == true)
		{
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			
			mParameters.setBroadcastReceiverAudioFocusIsGain(false);
			
			mIsRequestAudioFocus = false;
		}
	}
	
	/**
	 * Acts only on a permanent AUDIOFOCUS_LOSS; transient losses are left for the system to
	 * restore.
	 */
	public void requestAudioFocusAtFocusLoss()
	{
		if ((mIsRequestAudioFocus == true)
			&& (mParameters.getBroadcastReceiverAudioFocusFocusChange() == AudioManager.AUDIOFOCUS_LOSS))
		{
			abandonAudioFocus();
			
			requestAudioFocus();
		}
	}
	
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			Log.i(TAG, "focusChange=" + focusChange);

			// The raw code is stored before the switch. Only AUDIOFOCUS_GAIN sets is-gain true;
			// every loss variant and any unknown code set it false.
			mParameters.setBroadcastReceiverAudioFocusFocusChange(focusChange);
			
			switch (focusChange)
			{
			case AudioManager.AUDIOFOCUS_GAIN:
			{
				mParameters.setBroadcastReceiverAudioFocusIsGain(true);
			}
			break;
			case AudioManager.AUDIOFOCUS_LOSS:
			{
				mParameters.setBroadcastReceiverAudioFocusIsGain(false);
			}
			break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			{
				mParameters.setBroadcastReceiverAudioFocusIsGain(false);
			}
			break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			{
				mParameters.setBroadcastReceiverAudioFocusIsGain(false);
			}
			break;
			default:
			{
				mParameters.setBroadcastReceiverAudioFocusIsGain(false);
			}
			break;
			}
		}
	};
}
