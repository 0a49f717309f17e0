/*
 * Starts CondorAndroid under Robolectric with launch arguments passed as an intent extra, then
 * checks how the shared Condor.app is wired: launch parameters, crash-report settings, file
 * resolver, neighbour finder, notifier, ad manager, fullscreen window and view. Two tests cover
 * returning to the Sacrifices app: a direct launch when its launcher activity is registered,
 * otherwise a store page. Two more check that notify and showInterstitialAd, called from a worker
 * thread, only take effect once the main looper is idled. Each test builds a fresh activity
 * through the start helper and reads Condor.app only after it returns.
 */
package net.prideno.condor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.Array;

import io.sentry.android.core.SentryAndroid;

import net.prideno.condor.Condor;
import net.prideno.condor.services.NetworkPlaces;
import net.prideno.condor.utils.LaunchParametersReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * CondorAndroid started under Robolectric, the Android host. The start (README):
 * mvn -q test -Dtest=CondorAndroidTest#start -Dcondor.arguments="--local --from-sacrifices sacrifices-nonce:42"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CondorAndroidTest {

	/**
	 * The tests build both the Sacrifices launcher component and the store-page intents from this
	 * package name.
	 */
	private static final String SACRIFICES = "net.prideno.sacrifices";

	/**
	 * Only create() is driven, not start or resume; the argument string travels under
	 * CondorAndroid.ARGUMENTS_EXTRA_KEY.
	 */
	private static CondorAndroid start(String arguments) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CondorAndroid.class).putExtra(CondorAndroid.ARGUMENTS_EXTRA_KEY, arguments);
		CondorAndroid activity = Robolectric.buildActivity(CondorAndroid.class, intent).create().get();
		// Runs whatever onCreate posted to the main looper, so Condor.app and its services are in
		// place before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() {
		// Without the condor.arguments property this uses the same string as the command in the
		// class comment.
		String arguments = System.getProperty("condor.arguments", "--local --from-sacrifices sacrifices-nonce:42");
		CondorAndroid activity = start(arguments);
		Condor condor = Condor.app;
		// The places are read again from the parsed parameters, so the crash-report assertion
		// below compares against what these very arguments select.
		NetworkPlaces places = new LaunchParametersReader().initializeNetworkPlaces(condor.launchParameters);
		View view = ((AndroidGraphics) activity.getGraphics()).getView();

		// None of the printed lines is checked; they are a report for the command-line run, and
		// the assertions below do the checking.
		System.out.println("Condor.app launch parameters: " + condor.launchParameters);
		System.out.println("Places: " + (places == NetworkPlaces.Local ? "Local" : places == NetworkPlaces.Preview ? "Preview" : "Production")
				+ " (services " + places.spookyUniverseServices + ", crash reports " + SentryAndroid.options.dsn + ", release " + SentryAndroid.options.release + ")");
		System.out.println("Sacrifices nonce: " + condor.getSacrificesNonce());
		System.out.println("File resolver: " + condor.fileResolver.getClass().getSimpleName());
		System.out.println("Neighbour finder: " + condor.neighbourFinder.getClass().getSimpleName() + ", Sacrifices installed: " + condor.isSacrificesInstalled());
		// Cuts the class name at its first slash, which lambda and hidden class names contain.
		System.out.println("Native notifier: " + condor.nativeNotifier.getClass().getName().replaceAll("/.*", ""));
		// The cast assumes the Android ad manager; any other class fails the test with a
		// ClassCastException before the assertions run.
		System.out.println("Ad manager: " + condor.adManager.getClass().getSimpleName() + ", ad loaded: " + (((AdMobAdManager) condor.adManager).mInterstitialAd != null));
		System.out.println("libGDX: Gdx.app " + Gdx.app.getClass().getSimpleName() + ", listener " + activity.getApplicationListener().getClass().getSimpleName() + ", view " + view.getClass().getSimpleName() + " attached " + (view.getParent() != null));

		// The parameters must equal the argument string split on single spaces, in the same order.
		assertEquals(new Array<>(arguments.split(" ")), condor.launchParameters);
		assertEquals(places.crashReports, SentryAndroid.options.dsn);
		assertNotNull(condor.fileResolver);
		assertSame(activity, ((AndroidNeighbourAppIdentifier) condor.neighbourFinder).context);
		assertNotNull(condor.nativeNotifier);
		assertSame(activity, ((AdMobAdManager) condor.adManager).context);
		// Tests the FLAG_FULLSCREEN bit of the window flags.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Gdx.app must be the activity itself, and its listener must be the same Condor read from
		// Condor.app.
		assertSame(activity, Gdx.app);
		assertSame(condor, activity.getApplicationListener());
		// A parent shows the view was placed into the activity's layout.
		assertNotNull(view.getParent());
	}

	@Test
	public void returnToSacrificesLaunchesItWithNonceAndScore() {
		CondorAndroid activity = start("--from-sacrifices sacrifices-nonce:42");
		// Registering a launcher activity with a MAIN/LAUNCHER filter is what makes
		// isSacrificesInstalled answer true here.
		ComponentName sacrifices = new ComponentName(SACRIFICES, SACRIFICES + ".Launcher");
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addActivityIfNotPresent(sacrifices);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(sacrifices, filter);
		assertTrue(Condor.app.isSacrificesInstalled());

		Condor.app.returnToSacrifices(1234);

		Intent launched = shadowOf(activity).getNextStartedActivity();
		assertEquals(sacrifices, launched.getComponent());
		// The extra carries --from-condor, the nonce from the launch arguments and the score
		// passed in, so 1234 becomes condor-score:1234.
		assertEquals("--from-condor sacrifices-nonce:42 condor-score:1234", launched.getStringExtra("net.prideno.sacrifices.arguments"));
		// Tests the FLAG_ACTIVITY_NEW_TASK bit on the launched intent.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void returnToSacrificesOpensStorePageWhenAbsent() {
		CondorAndroid activity = start("--from-sacrifices sacrifices-nonce:42");
		// This fresh package manager has no Sacrifices activity, so the store path is taken.
		assertFalse(Condor.app.isSacrificesInstalled());
		// With checking on, starting an intent that resolves to no activity throws, so each
		// returnToSacrifices below must match a registered ResolveInfo.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SACRIFICES));
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SACRIFICES));
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addResolveInfoForIntent(web, new ResolveInfo());

		// No store app: the web page
		Condor.app.returnToSacrifices(1);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// With a store app: its market link
		packageManager.addResolveInfoForIntent(market, new ResolveInfo());
		// Once the market intent also resolves, it is chosen over the web page.
		Condor.app.returnToSacrifices(1);
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void notifyShowsToastOnUiThread() throws InterruptedException {
		// An empty argument string is enough for these tests.
		start("");
		// notify runs off the main thread; the toast appears only after the join and the looper
		// idle, which shows it was posted to the UI thread.
		Thread thread = new Thread(() -> Condor.notify("Welcome", true));
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interstitialAdShownOnUiThreadOnceThenErrorLogged() throws InterruptedException {
		start("");
		AdMobAdManager ads = (AdMobAdManager) Condor.app.adManager;
		// An interstitial ad is already loaded once start returns.
		assertNotNull(ads.mInterstitialAd);

		Thread thread = new Thread(Condor.app::showInterstitialAd);
		thread.start();
		thread.join();
		// After the worker's call the ad is still held; only running the main looper shows it and
		// clears mInterstitialAd.
		assertNotNull(ads.mInterstitialAd);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ads.mInterstitialAd);

		// A second call finds no loaded ad.
		Condor.app.showInterstitialAd();
		shadowOf(Looper.getMainLooper()).idle();
		// The not-ready message must be the first log under Condor.LOG_TAG in this test.
		assertEquals("The interstitial ad wasn't ready yet.", ShadowLog.getLogsForTag(Condor.LOG_TAG).get(0).msg);
	}
}
