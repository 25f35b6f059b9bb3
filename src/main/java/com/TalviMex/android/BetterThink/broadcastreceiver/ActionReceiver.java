/*
 * Defines a broadcast receiver whose onReceive does nothing with any intent it gets, plus a
 * mutable static action string naming its broadcasts.
 */
package com.TalviMex.android.BetterThink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {
	public static String receiveAction="com.TalviMex.android.BetterThink.broadcastreceiver.action.receive";
	
	@Override
		public void onReceive(Context context, Intent intent) {
		}
	
}
