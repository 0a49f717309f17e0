/*
 * Starts the real desktop game on a thread of its own and drives it like a player. Preferences and
 * records go to a temporary folder, and the neighbour-app finder only records what it is asked to
 * launch. Keys and clicks are posted to the render thread and awaited there, while the test thread
 * polls the game's state. The tests share one game and run in name order: the keyboard test first,
 * then the run test, and last the z-prefixed test, after which the game exits.
 */
package net.prideno.condor.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;

import net.prideno.condor.Condor;
import net.prideno.condor.CondorGame;
import net.prideno.condor.services.CondorLeaderboard;
import net.prideno.condor.services.LeaderboardEntry;
import net.prideno.condor.services.NetworkPlaces;
import net.prideno.condor.services.spooky.SpookyUserHighscore;
import net.prideno.condor.ui.Actors;
import net.prideno.condor.ui.panel.CreditsPanel;
import net.prideno.condor.ui.panel.LeaderboardPanel;
import net.prideno.condor.ui.panel.ScoreboardPanel;
import net.prideno.condor.ui.panel.SettingsPanel;
import net.prideno.condor.ui.screen.CondorScreen;
import net.prideno.condor.utils.DualFileHandleResolver;
import net.prideno.condor.utils.NeighbourAppIdentifier;
import net.prideno.condor.utils.ScreenshotFactory;

/**
 * The desktop game in a real window (run under Xvfb where there is no display), started as
 * CondorDesktop starts it, with its files and preferences in a temporary folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CondorDesktopTest {

	/**
	 * Holds the preferences and every file that the second resolver maps by name, such as the
	 * scores file.
	 */
	static File folder;
	static Condor condor;
	static Thread loop;
	static String launchedNonce;
	/**
	 * Stays -1 until launchSacrifices is called, so a value of -1 means the neighbour app was
	 * never launched.
	 */
	static long launchedScore = -1;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("condor-desktop").toFile();
		Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
		cfg.setTitle("Condor");
		cfg.setWindowedMode(540, 960);
		cfg.setPreferencesConfig(folder.getPath() + "/prefs/", FileType.Absolute);

		condor = new Condor(false, "1.5.9.113", new Array<>(new String[] { "--local" }));
		// Names that the second resolver handles become absolute paths inside the temporary
		// folder, which is where the test later looks for the scores file.
		condor.fileResolver = new DualFileHandleResolver(new InternalFileHandleResolver(), name -> Gdx.files.absolute(folder.getPath() + "/" + name));
		// The neighbour app always counts as installed, and launching it only stores the nonce and
		// score for the last test to check.
		condor.neighbourFinder = new NeighbourAppIdentifier() {
			@Override
			public boolean isSacrificesInstalled() {
				return true;
			}

			@Override
			public void launchSacrifices(String nonce, long score) {
				launchedNonce = nonce;
				launchedScore = score;
			}
		};
		// The Lwjgl3Application constructor runs the main loop until the game exits, so it gets
		// its own thread, and loop.isAlive() tells whether the game is still running.
		loop = new Thread(() -> new Lwjgl3Application(condor, cfg));
		loop.start();
		// Setup ends only once a CondorScreen holds a game, because every test starts from
		// screen().game.
		waitFor("the game", () -> condor.screen instanceof CondorScreen && screen().game != null);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The z-prefixed test may already have made the game exit, in which case there is nothing
		// to stop.
		if (loop.isAlive()) {
			Gdx.app.exit();
			loop.join(10000);
		}
	}

	static CondorScreen screen() {
		return (CondorScreen) condor.screen;
	}

	/** Runs on the render thread and waits for the result. */
	static <T> T render(Callable<T> call) throws Exception {
		// FutureTask is a Runnable, so it can be posted. get rethrows a failure of the call
		// wrapped in an ExecutionException and gives up after 20 seconds.
		FutureTask<T> task = new FutureTask<>(call);
		Gdx.app.postRunnable(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	static void key(int keycode) throws Exception {
		// The non-short-circuit | makes keyUp run even when keyDown returns true, so a key is
		// never left held down.
		render(() -> Gdx.input.getInputProcessor().keyDown(keycode) | Gdx.input.getInputProcessor().keyUp(keycode));
	}

	static void click(Callable<Actor> actor) throws Exception {
		render(() -> {
			// The actor is looked up on the render thread too, so the field is read after any
			// earlier UI change has taken effect.
			Actors.click(actor.call());
			return null;
		});
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Waits at most two minutes, and fails at once if the game thread has died.
		long end = System.currentTimeMillis() + 120000;
		while (!condition.call()) {
			assertTrue("waiting for " + what, System.currentTimeMillis() < end && loop.isAlive());
			Thread.sleep(100);
		}
	}

	/** Holds left until the faller dies against the cliff. */
	static void crash() throws Exception {
		// The key stays down over many frames until the loss; it is released only afterwards.
		render(() -> Gdx.input.getInputProcessor().keyDown(Keys.LEFT));
		waitFor("a death", () -> screen().game.isLost());
		render(() -> Gdx.input.getInputProcessor().keyUp(Keys.LEFT));
	}

	@Test
	public void runEndsInTheScoreBoardAndTheRecords() throws Exception {
		CondorGame game = screen().game;
		assertEquals(NetworkPlaces.Local.spookyUniverseServices, condor.servicesHandler.servicesUrl);
		crash();
		// There may be no death animation; if there is one, it must be a cliff fall.
		assertTrue(game.deathAnimation == null || game.deathAnimation.startsWith("Falling_Cliff_"));

		waitFor("the score board", () -> screen().menuFrame.isVisible() && screen().menuFrame.panelStack.size > 0);
		assertTrue(screen().menuFrame.panelStack.first() instanceof ScoreboardPanel);
		assertTrue(new File(folder, Condor.CondorScoresFileName).exists());
		// This run's row, and the player's own row online, are marked as the player's
		ScoreboardPanel board = (ScoreboardPanel) screen().menuFrame.panelStack.first();
		Skin skin = screen().menuFrame.getSkin();
		// In the score table, the first row (this run) uses the player's background and the second
		// row the others' background.
		assertSame(skin.getDrawable("condor-rank-slot-me"), ((Table) board.scoresTable.getChildren().get(0)).getBackground());
		assertSame(skin.getDrawable("condor-rank-slot-others"), ((Table) board.scoresTable.getChildren().get(1)).getBackground());
		// Built on the render thread because the panel creates actors. Player id "me" has rank 2
		// and "other" has rank 1, so the rows are expected at children 1 and 2.
		LeaderboardPanel leaderboard = render(() -> {
			LeaderboardPanel panel = new LeaderboardPanel(skin, screen().menuFrame, condor, "me",
					Array.with(highscore("other", 1), highscore("me", 2)), new Array<LeaderboardEntry>());
			panel.setCurrentLeaderboard(condor.i18n, CondorLeaderboard.Score);
			return panel;
		});
		assertSame(skin.getDrawable("condor-rank-slot-others"), ((Table) leaderboard.getChildren().get(1)).getBackground());
		assertSame(skin.getDrawable("condor-rank-slot-me"), ((Table) leaderboard.getChildren().get(2)).getBackground());
		// One finished run has been counted in the achievements data.
		assertEquals(1, condor.achievementsData.runs);

		// Settings, then credits from settings, then back.
		click(() -> screen().menuFrame.settingsButton);
		assertTrue(render(() -> screen().menuFrame.panelStack.peek() instanceof SettingsPanel));
		click(() -> ((SettingsPanel) screen().menuFrame.panelStack.peek()).creditsButton);
		assertTrue(render(() -> screen().menuFrame.panelStack.peek() instanceof CreditsPanel));
		click(() -> screen().menuFrame.closeButton);
		// The first close leaves the credits and the second leaves the settings.
		click(() -> screen().menuFrame.closeButton);

		// Language: the next one is loaded, saved and shown.
		String language = condor.i18n.language.name;
		click(() -> screen().menuFrame.languageButton);
		// click waits for the render thread, so the language is already switched when it is read
		// here.
		assertNotEquals(language, condor.i18n.language.name);
		assertEquals(condor.i18n.language.key, condor.settings.getLanguage());
		assertEquals(condor.i18n.language.name, render(() -> screen().menuFrame.languageButton.getText().toString()));

		click(() -> screen().menuFrame.restartButton);
		// The same CondorGame object is played again after the restart.
		waitFor("the restart", () -> !game.isLost() && !screen().menuFrame.isVisible());

		// The next loss shows its own score board alone, also under the settings toggle
		crash();
		waitFor("the next score board", () -> screen().menuFrame.isVisible() && screen().menuFrame.panelStack.peek() instanceof ScoreboardPanel
				&& screen().menuFrame.panelStack.peek() != board);
		// Opening and then closing the settings must leave only the new score board on the stack.
		click(() -> screen().menuFrame.settingsButton);
		click(() -> screen().menuFrame.settingsButton);
		assertEquals(1, (int) render(() -> screen().menuFrame.panelStack.size));
		assertNotSame(board, screen().menuFrame.panelStack.first());
		click(() -> screen().menuFrame.restartButton);
		waitFor("the restart", () -> !game.isLost() && !screen().menuFrame.isVisible());
	}

	static LeaderboardEntry highscore(String id, long rank) {
		// The ids are written unquoted into the JSON, and the score is 100 minus the rank, so rank
		// 1 scores 99 and rank 2 scores 98.
		return new SpookyUserHighscore(new JsonReader().parse("{userId:" + id + ",userName:" + id + ",rank:" + rank + ",score:" + (100 - rank)
				+ ",timestamp:\"2026-01-01T00:00:00Z\"}"));
	}

	@Test
	public void keyboardCommands() throws Exception {
		CondorGame game = screen().game;
		// Each flag is saved and its key is pressed twice, so later tests see the starting state
		// again.
		boolean collisions = game.collisions, wide = game.widePath, scene = game.sceneEveryTime, mute = condor.settings.getMute();
		// As the assertions check, F1 switches collisions, F3 the wide path, F5 the scene every
		// time and F4 mute.
		key(Keys.F1);
		key(Keys.F3);
		key(Keys.F5);
		key(Keys.F4);
		assertEquals(!collisions, game.collisions);
		assertEquals(!wide, game.widePath);
		assertEquals(!scene, game.sceneEveryTime);
		assertEquals(!mute, condor.settings.getMute());
		key(Keys.F1);
		key(Keys.F3);
		key(Keys.F5);
		key(Keys.F4);

		int shot = ScreenshotFactory.counter;
		key(Keys.F7);
		// The counter has already moved past the saved shot, so the new file is numbered counter -
		// 1.
		File file = new File(ScreenshotFactory.directory + "screenshot" + (ScreenshotFactory.counter - 1) + ".png");
		assertTrue(ScreenshotFactory.counter > shot && file.length() > 0);
		file.delete();
		// File.delete removes the directory only if it is empty.
		new File(ScreenshotFactory.directory).delete();

		key(Keys.F12);
		assertTrue(screen().systemDebug);
		key(Keys.F12);

		// F2 shows the debug boxes
		key(Keys.F2);
		assertTrue(game.debug);
		key(Keys.F2);
	}

	/** Run last by name: started from the neighbour app, the score goes back there and the game exits. */
	@Test
	public void zFromSacrificesHandsTheScoreBack() throws Exception {
		// The parameters are added to the running game; its next loss should hand the score to the
		// neighbour app with the nonce part "42" and then make the game exit.
		condor.launchParameters.addAll("--from-sacrifices", "sacrifices-nonce:42");
		// Not waited for: the game may end, and exit, before the key is handled.
		Gdx.app.postRunnable(() -> Gdx.input.getInputProcessor().keyDown(Keys.LEFT));
		// The game thread ends only when the application exits, so the test waits up to two
		// minutes for that.
		loop.join(120000);
		assertFalse(loop.isAlive());
		assertEquals("42", launchedNonce);
		// The score handed over must be the last game's score.
		assertEquals(screen().game.getScore(), launchedScore);
	}
}
