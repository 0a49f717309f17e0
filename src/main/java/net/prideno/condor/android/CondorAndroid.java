/*
 * Android entry activity that turns launch arguments into game settings, sets up crash reporting
 * and starts the libGDX game with Android services plugged in. The arguments come from one intent
 * extra split on spaces. The resulting list feeds both LaunchParametersReader, which supplies the
 * crash-report endpoint, and the Condor constructor. The platform hooks are assigned on Condor
 * before initializeForView hands it to libGDX.
 */
package net.prideno.condor.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;

import io.sentry.android.core.SentryAndroid;

import net.prideno.condor.Condor;
import net.prideno.condor.services.NetworkPlaces;
import net.prideno.condor.utils.DualFileHandleResolver;
import net.prideno.condor.utils.LaunchParametersReader;

public class CondorAndroid extends AndroidApplication {

	public static final String ARGUMENTS_EXTRA_KEY = "net.prideno.arguments";
	/**
	 * Splitting on a single space means argument values cannot contain spaces, and a double space
	 * yields an empty entry: "a  b" becomes ["a", "", "b"].
	 */
	public static final String ARGUMENTS_EXTRA_SEPARATOR = " ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extra present, args is null and the game gets an empty list instead of a null
		// one.
		String[] args = getIntent().getStringExtra(ARGUMENTS_EXTRA_KEY) == null ? null : getIntent().getStringExtra(ARGUMENTS_EXTRA_KEY).split(ARGUMENTS_EXTRA_SEPARATOR);
		Array<String> namedArgList = args == null ? new Array<>() : new Array<>(args);

		// Read arguments
		LaunchParametersReader paramsReader = new LaunchParametersReader();
		// This must come before the Sentry setup because the DSN is read from places.
		NetworkPlaces places = paramsReader.initializeNetworkPlaces(namedArgList);

		// Sentry
		SentryAndroid.init(this.getContext(), options -> {
			options.setDsn(places.crashReports);
			// The same version literal is passed to Condor below.
			options.setRelease("1.5.9.113");

			// These switches turn off session tracking, server names, trace sampling, client
			// reports, interaction breadcrumbs, module lists and screen tracking.
			options.setEnableAutoSessionTracking(false);
			options.setAttachServerName(false);
			options.setTraceSampling(false);
			options.setSendClientReports(false);
			options.setEnableUserInteractionBreadcrumbs(false);
			options.setSendModules(false);
			options.setEnableScreenTracking(false);
		});

		// Configuring the game
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		cfg.useImmersiveMode = true;
		// Lets up to 128 sounds play at the same time.
		cfg.maxSimultaneousSounds = 128;

		// Instantiating Condor
		Condor condor = new Condor(false, "1.5.9.113", namedArgList);
		// Combines libGDX's internal resolver (packaged assets) and local resolver (app-private
		// storage); DualFileHandleResolver decides which one answers.
		condor.fileResolver = new DualFileHandleResolver(new InternalFileHandleResolver(), new LocalFileHandleResolver());
		condor.neighbourFinder = new AndroidNeighbourAppIdentifier(this);
		// The level is ignored; every native notification becomes a toast.
		condor.nativeNotifier = (message, level) -> CondorAndroidUtils.toast(CondorAndroid.this, message);
		// Passing the Activity here satisfies the cast in AdMobAdManager.
		condor.adManager = new AdMobAdManager(this.getContext());

		// Go
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the status bar along with the title bar requested on the line above.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		View view = initializeForView(condor, cfg);
		// Android rejects requestWindowFeature once content is set, so the window setup above must
		// stay before setContentView.
		setContentView(view, createLayoutParams());
	}
}
