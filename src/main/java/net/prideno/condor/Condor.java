/*
 * Runs the game as a libGDX application listener: it owns the shared drawing resources, assets,
 * settings, translations and current screen, and saves scores and achievements to local files. The
 * constructor publishes the instance and sets up JSON; create then builds render resources, loads
 * startup assets, queues the remaining assets and shows a splash screen. When the splash tasks
 * end, a runnable loads saved scores and achievements, initializes services and opens the main
 * screen. Screen changes are posted to the render thread: the old screen fades out and the new one
 * fades in. Each finished game updates the scoreboard, both save files, the services and
 * achievement checks.
 */
package net.prideno.condor;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;

import net.prideno.condor.assets.Assets;
import net.prideno.condor.i18n.SupportedLanguage;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.services.CondorAchievement;
import net.prideno.condor.services.CondorServicesHandler;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.ui.AspectRatio;
import net.prideno.condor.ui.screen.CondorScreen;
import net.prideno.condor.ui.screen.FadingStageScreen;
import net.prideno.condor.ui.screen.SplashScreen;
import net.prideno.condor.utils.AdManager;
import net.prideno.condor.utils.AssetLoadingTask;
import net.prideno.condor.utils.DualFileHandleResolver;
import net.prideno.condor.utils.LaunchParametersReader;
import net.prideno.condor.utils.NativeNotifier;
import net.prideno.condor.utils.NeighbourAppIdentifier;
import net.prideno.condor.utils.StageScreen;

public class Condor implements ApplicationListener {

	/**
	 * Both save paths are resolved through fileResolver.external, so they name files in external
	 * storage rather than bundled assets.
	 */
	public static final String CondorAchievementsFileName = "data/condor_achievements.txt";
	public static final String CondorScoresFileName = "data/condor_scoring.txt";

	public static final String LOG_TAG = "CONDOR";
	
	/** Current application instance. */
	public static Condor app;
	
	/**
	 * Parsed on demand for network places in create and for the neighbour app nonce in
	 * getSacrificesNonce.
	 */
	public final Array<String> launchParameters;
	public final boolean dev;
	public final String  version;
	public final Json json;
	public final CondorScoreBoard scoreBoard;
	/**
	 * Stays null until the splash completion runnable has run, so gameEnded may only be called
	 * once the main screen is shown.
	 */
	public CondorAchievement.Data achievementsData;
	public CondorSettings settings;
	public InputMultiplexer inputProcessor;
	public SpriteBatch batch;
	public ShapeRenderer shapeRenderer;
	public BitmapFont font;
	public Assets assets;
	/**
	 * Replaced only by setScreenWithFadeIn, which disposes the previous screen; null until the
	 * first posted switch runs.
	 */
	public StageScreen screen;
	public Translations i18n;
	/**
	 * This field and neighbourFinder and adManager are never assigned here; every use checks for
	 * null, so each feature is optional for the platform launcher.
	 */
	public NativeNotifier nativeNotifier;
	/**
	 * create only builds a default resolver when this is still null, so a launcher can assign its
	 * own before create runs.
	 */
	public DualFileHandleResolver fileResolver;
	public NeighbourAppIdentifier neighbourFinder;
	public CondorServicesHandler servicesHandler;
	public AdManager adManager;
	
	// Lifecycle
	
	public Condor(boolean dev, String version, Array<String> launchParameters) {
		this.dev = dev;
		this.version = version;
		this.launchParameters = launchParameters;
		
		// Set in the constructor so the static notify helper can reach the instance even before
		// create.
		app = this;
		
		json = new Json(JsonWriter.OutputType.minimal);
		// Ignoring unknown fields lets save files that hold fields the data class lacks still load
		// instead of throwing.
		json.setIgnoreUnknownFields(true);
		
		// Keeps at most 4 best entries for scores and for falls.
		scoreBoard = new CondorScoreBoard(4);
	}
	
	@Override
	public void create() {
		settings = new CondorSettings();
		
		inputProcessor = new InputMultiplexer();
		
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		// Auto shape type lets callers call begin() without naming a shape type.
		shapeRenderer.setAutoShapeType(true);
		
		font = new BitmapFont();
		font.setColor(Color.YELLOW);
		
		// The multiplexer is installed once here; each screen's stage is added to it when that
		// screen opens.
		Gdx.input.setInputProcessor(inputProcessor);
		
		Graphics g = Gdx.graphics;
		// Aspect ratio is computed before any asset or screen is created, and recomputed in
		// resize.
		AspectRatio.update(g.getWidth(), g.getHeight(), g.getDensity());
		
		if (fileResolver == null) {
			fileResolver = new DualFileHandleResolver(new InternalFileHandleResolver(), new LocalFileHandleResolver());
		}
		assets = new Assets(new AssetManager(fileResolver));
		
		SupportedLanguage language = SupportedLanguage.of(settings.getLanguage());
		assets.loadStartup(language);
		// updateToEnd blocks until the startup assets, including translations and the skin, are
		// loaded, because the splash screen and i18n need them immediately.
		assets.updateToEnd();
		
		info("Start Condor " + launchParameters);
		
		i18n = new Translations(assets.translations(), language);
		// Only queues the remaining assets; the AssetLoadingTask run by the splash screen advances
		// the loading.
		assets.loadEverything();
		
		servicesHandler = new CondorServicesHandler(settings, dev, getVersion(), new LaunchParametersReader().initializeNetworkPlaces(launchParameters));
		
		// Order matters: scores must be loaded before services are initialized with the
		// scoreboard, and the main screen opens last.
		final Runnable tasksEnded = new Runnable() {
			@Override
			public void run() {

				// Read scores first
				scoreBoard.load(readCondorScores());
				
				// Read achievements data
				achievementsData = readAchievements();
				if (achievementsData == null) {
					achievementsData = new CondorAchievement.Data();
				}
				// A null handler evaluates achievements without submitting any, unlike the check
				// in gameEnded.
				CondorAchievement.check(achievementsData, null);
				
				// Then initialize services
				servicesHandler.initialize(scoreBoard);
				
				// And only then switch screens
				switchScreen(new CondorScreen(Condor.this, assets.skin()));
			}
		};
		
		// We show a splash screen and load assets
		switchScreen(new SplashScreen(this, assets.skin(), new AssetLoadingTask(assets), tasksEnded));
	}

	@Override
	public final void render() {
		render(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void resize(int width, int height) {
		AspectRatio.update(width, height, Gdx.graphics.getDensity());
		
		// Lifecycle calls can arrive before the first posted screen switch has run, hence the null
		// checks here and in pause and resume.
		if (screen != null) screen.resize(width, height);
	}

	@Override
	public void pause() {
		if (screen != null) screen.pause();
	}

	@Override
	public void resume() {
		if (screen != null) screen.resume();
	}

	@Override
	public void dispose() {
		if (screen != null) screen.dispose();
		
		batch.dispose();
		font.dispose();
		shapeRenderer.dispose();
		assets.dispose();
	}
	
	// Gameplay
	
	public String getAppPath() {
		return "Spooky Games/Condor";
	}
	
	public String getTitle() {
		return "condor";
	}
	
	public String getPrettyTitle() {
		return "Condor";
	}
	
	public String getVersion() {
		return version;
	}
	
	public boolean isMobile() {
		switch (Gdx.app.getType()) {
			case Android:
			case iOS:
				return true;
			default:
				return false;
		}
	}
	
	public boolean isRelease() {
		return !dev;
	}
	
	public SpriteBatch getBatch() {
		return batch;
	}
	
	public BitmapFont getFont() {
		return font;
	}
	
	public ShapeRenderer getShapeRenderer() {
		return shapeRenderer;
	}
	
	public InputMultiplexer getInputProcessor() {
		return inputProcessor;
	}
	
	public CondorServicesHandler getServicesHandler() {
		return servicesHandler;
	}
	
	public CondorSettings getSettings() {
		return settings;
	}
	
	public void render(float delta) {
		if (screen != null) screen.render(delta);
	}
	
	public void switchScreen(final StageScreen newScreen) {
		// Posting defers the swap to the render thread after the current frame, so a screen is
		// never disposed in the middle of its own render.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				setScreen(newScreen);
			}
		});
	}
	
	public void setScreen(StageScreen newScreen) {
		setScreenWithFade(newScreen);
	}
	
	public final void setScreenWithFade(final StageScreen newScreen) {
		final StageScreen exitingScreen = getScreen();
		if (exitingScreen == null) {
			setScreenWithFadeIn(newScreen);
		} else {
			if (exitingScreen instanceof FadingStageScreen) {
				FadingStageScreen faderScreen = (FadingStageScreen) exitingScreen;
				// The old screen fades out over 0.3 seconds and the new screen is only installed
				// from the completion callback.
				faderScreen.fadeOut(0.3f, new Runnable() {
					@Override
					public void run() {
						setScreenWithFadeIn(newScreen);
					}
				});
			} else {
				error("Exiting screen cannot support fade-out!");
				setScreenWithFadeIn(newScreen);
			}
		}
	}
	
	public final void setScreenWithFadeIn(StageScreen newScreen) {
		info("Open " + newScreen.getClass().getSimpleName());
		
		// Reinstalls the multiplexer in case another input processor was set since create.
		Gdx.input.setInputProcessor(getInputProcessor());

		if (screen != null) {
			// The old stage leaves the multiplexer and loses touch focus before disposal, so no
			// pending touch events reach a disposed stage.
			inputProcessor.removeProcessor(screen.getStage());
			screen.getStage().cancelTouchFocus();
			screen.dispose();
		}
		screen = newScreen;
		screen.show();
		// Index 0 gives the new stage first chance at every input event ahead of other processors.
		inputProcessor.addProcessor(0, screen.getStage());

		// The new screen is sized to the current window, since a resize may have happened while it
		// was being built.
		screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		if (newScreen instanceof FadingStageScreen) {
			FadingStageScreen faderScreen = (FadingStageScreen) newScreen;
			faderScreen.fadeIn(0.2f);
		} else {
			error("Entering screen cannot support fade-in!");
		}
	}
	
	public StageScreen getScreen() {
		return this.screen;
	}
	
	public void toast(String message, boolean important) {
		if (nativeNotifier != null) {
			// The boolean picks between the two notification levels; with no notifier the message
			// is dropped.
			nativeNotifier.notify(message, important ? NativeNotifier.NotificationLevel.IMPORTANT : NativeNotifier.NotificationLevel.NOT_IMPORTANT);
		}
	}
	
	public CondorScoreBoard getScoreBoard() {
		return scoreBoard;
	}
	
	/**
	 * Does nothing unless both a neighbour finder and a nonce from the launch parameters exist;
	 * otherwise it launches the other app with the value and exits.
	 */
	public void returnToSacrifices(long returnValue) {
		if (neighbourFinder != null) {
			String nonce = getSacrificesNonce();
			if (nonce != null) {
				neighbourFinder.launchSacrifices(nonce, returnValue);
				exit();
			}
		}
	}
	
	public boolean isSacrificesInstalled() {
		return neighbourFinder != null && neighbourFinder.isSacrificesInstalled();
	}
	
	public String getSacrificesNonce() {
		return new LaunchParametersReader().getSacrificesNonce(launchParameters);
	}
	
	public void changeLanguage() {
		SupportedLanguage current = SupportedLanguage.of(settings.getLanguage());
		// Cycles to the language after the one stored in settings.
		SupportedLanguage next = current.next();
		
		assets.reloadTranslation(next);
		// Blocks until the new translation is loaded so the Translations built next see it.
		assets.updateToEnd();
		
		// Update global localization object
		i18n = new Translations(assets.translations(), next);
		
		// Also update settings and services language
		settings.setLanguage(next.key);
		servicesHandler.setSpookyUniverseClientLanguage(next);
		
		info("Change language: " + next);
	}
	
	// Achievements
	
	public void gameEnded(long timestamp, long score, long fallWhenLanding, int level, Array<Stunt> triggeredStunts, String killedByCause) {
		// The new score is saved to disk and submitted before achievements are updated, saved and
		// checked; each newly obtained achievement is then submitted through the handler.
		scoreBoard.addScore(timestamp, score, fallWhenLanding);
		writeCondorScores(scoreBoard.getRawValues());
		servicesHandler.submitScores(score, fallWhenLanding);
		achievementsData.update(level, triggeredStunts, killedByCause);
		writeAchievements(achievementsData);
		CondorAchievement.check(achievementsData, new CondorAchievement.AchievementObtainedHandler() {
			@Override
			public void achievementObtained(CondorAchievement achievement) {
				servicesHandler.submitAchievement(achievement);
			}
		});
	}
	
	public final void writeAchievements(CondorAchievement.Data achievements) {
		FileHandle file = fileResolver.external(CondorAchievementsFileName);
		try {
			// The false flag overwrites the file instead of appending to it.
			file.writeString(json.prettyPrint(achievements), false, "UTF-8");
		} catch (SerializationException e) {
			error("Unable to save Condor achievements " + file.name() + " (" + e.getCause().getMessage() + ")");
		}
	}
	
	public final CondorAchievement.Data readAchievements() {
		FileHandle file = fileResolver.external(CondorAchievementsFileName);
		
		if (file.exists()) {
			try {
				// Returns null when the file is missing or cannot be parsed; create then
				// substitutes fresh achievement data.
				return json.fromJson(CondorAchievement.Data.class, file);
			} catch (SerializationException e) {
				error("Unable to load Condor achievements " + file.name() + " (" + e.getCause().getMessage() + ")");
			}
		}
		
		return null;
	}
	
	public final void writeCondorScores(long[][] scores) {
		FileHandle file = fileResolver.external(CondorScoresFileName);
		try {
			file.writeString(json.prettyPrint(scores), false, "UTF-8");
		} catch (SerializationException e) {
			error("Unable to save Condor scores " + file.name() + " (" + e.getCause().getMessage() + ")");
		}
	}
	
	public final long[][] readCondorScores() {
		FileHandle file = fileResolver.external(CondorScoresFileName);
		
		if (file.exists()) {
			try {
				// A null result makes scoreBoard.load return at once, leaving the scoreboard as it
				// was.
				return json.fromJson(long[][].class, file);
			} catch (SerializationException e) {
				error("Unable to load Condor scores " + file.name() + " (" + e.getCause().getMessage() + ")");
			}
		}
		
		return null;
	}

	// Exit and advertisement

	public void exit() {
		info("Exit");
		Gdx.app.exit();
	}
	
	public boolean hasInterstitialAds() {
		// Interstitial ads exist only when a launcher assigned an ad manager.
		return adManager != null;
	}
	
	public void showInterstitialAd() {
		if (hasInterstitialAds()) {
			adManager.showInterstitialAd();
		}
	}
	
	// Logging
	
	public static void info(String message) {
		Gdx.app.log(LOG_TAG, message);
	}
	
	public static void debug(String message) {
		Gdx.app.debug(LOG_TAG, message);
	}
	
	public static void error(String message) {
		Gdx.app.error(LOG_TAG, message);
	}
	
	public static void error(String message, Throwable exception) {
		Gdx.app.error(LOG_TAG, message, exception);
	}
	
	/** Displays a notification through the native notifier of the current application, if any. **/
	public static void notify(String message, boolean important) {
		// A null instance, as before construction, drops the message silently.
		if (app == null) return;
		
		app.toast(message, important);
	}
}
