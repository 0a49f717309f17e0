package net.prideno.condor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CondorAndroidUtils {

	/**
	 * Shows the message as a short toast; it is posted to the UI thread, whatever thread calls this.
	 */
	public static void toast(Context context, String message) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
	}
}
