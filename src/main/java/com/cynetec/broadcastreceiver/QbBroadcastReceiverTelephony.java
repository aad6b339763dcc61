/*
 * Tracks whether the phone is idle by listening for phone-state and outgoing-call broadcasts and
 * writing an idle flag into the shared QbParameters. start() marks the phone idle first and then
 * registers the receiver, so the flag has a value before any broadcast arrives. An outgoing call
 * clears the flag directly. A phone-state change reads the current call state from
 * TelephonyManager instead of from the intent. stop() unregisters only after a successful start,
 * so calling it twice is harmless.
 */
package com.cynetec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynetec.QbParameters;

public class QbBroadcastReceiverTelephony
{
	private QbParameters mParameters = null;
	
	private Context mContext = null;
	
	private boolean mIsStart = false;
	
	public QbBroadcastReceiverTelephony(QbParameters param)
	{
		mParameters = param;
	}
	
	public boolean start(Context context)
	{
		boolean result = false;
		
		if ((mIsStart == false)
			&& (context != null))
		{
			mParameters.setBroadcastReceiverTelephonyIsIdle(true);
			
			mContext = context;
			
			mIsStart = true;
			
			IntentFilter filter = new IntentFilter();
			
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			
			mContext.registerReceiver(mReceiver, filter);
			
			result = true;
		}
		
		return result;
	}
	
	public void stop()
	{
		if (mIsStart == true)
		{
			mContext.unregisterReceiver(mReceiver);
			
			mContext = null;
			
			mIsStart = false;
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			Log.i("QbBRTelephony", "action = " + action);
			
			// Outgoing calls are not reported by the phone-state query, so the flag is cleared
			// here directly.
			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
			{
				mParameters.setBroadcastReceiverTelephonyIsIdle(false);
			}
			else
			{
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
				if (tm != null)
				{
					int state = tm.getCallState();
					
					Log.i("QbBRTelephony", "state = " + state);
					
					// Ringing and off-hook count as busy; idle and any unknown state count as
					// idle.
					switch (state)
					{
					case TelephonyManager.CALL_STATE_IDLE:
					{
						mParameters.setBroadcastReceiverTelephonyIsIdle(true);
					}
					break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
					{
						mParameters.setBroadcastReceiverTelephonyIsIdle(false);
					}
					break;
					case TelephonyManager.CALL_STATE_RINGING:
					{
						mParameters.setBroadcastReceiverTelephonyIsIdle(false);
					}
					break;
					default:
					{
						mParameters.setBroadcastReceiverTelephonyIsIdle(true);
					}
					break;
					}
				}
			}
		}
	};
}
