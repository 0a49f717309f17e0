/*
 * Checks whether a companion app is installed and launches it with arguments, or sends the user to
 * its store page. isPackageInstalled treats the app as present only if it has a launch intent that
 * resolves to at least one default activity. launchPackage packs the arguments into a single
 * space-separated intent extra.
 */
package net.prideno.condor.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.utils.Array;

import net.prideno.condor.utils.NeighbourAppIdentifier;

import java.util.List;

public class AndroidNeighbourAppIdentifier implements NeighbourAppIdentifier {

	public final Context context;

	public AndroidNeighbourAppIdentifier(Context context) {
		this.context = context;
	}

	@Override
	public boolean isSacrificesInstalled() {
		return isPackageInstalled(context,"net.prideno.sacrifices");
	}

	/**
	 * A non-null launch intent alone is not enough here; the intent must also resolve to an
	 * activity matching MATCH_DEFAULT_ONLY.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		} else {
			List<ResolveInfo> list =
					packageManager.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			return !list.isEmpty();
		}
	}

	@Override
	public void launchSacrifices(String nonce, long score) {
		// For nonce "abc" and score 42, the extra becomes "--from-condor sacrifices-nonce:abc
		// condor-score:42".
		launchPackage(context, "net.prideno.sacrifices", Array.with(
			"sacrifices-nonce:" + nonce,
			"condor-score:" + score
		));
	}

	public static void launchPackage(Context context, String packagename, Array<String> arguments) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
		if (launchIntent != null) {

			// Always add the --from-condor next to other arguments
			Array<String> allArguments = Array.with("--from-condor");
			if (arguments != null) allArguments.addAll(arguments);

			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The receiving app reads the arguments from this extra key, split on the same
			// single-space separator that CondorAndroid uses.
			launchIntent.putExtra("net.prideno.sacrifices.arguments", allArguments.toString(CondorAndroid.ARGUMENTS_EXTRA_SEPARATOR));
			context.startActivity(launchIntent);
		} else {
			//user does not have "packagename" currently installed
			//send user to the GooglePlay app to download the app
			try {
				// The market: scheme opens the Play Store app; if no app handles it, the https
				// store page is tried instead.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
			} catch (ActivityNotFoundException anfe) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
			}
		}
	}
}
