/*
 * Hosts the running game over two stacked frames: the in-game frame, and the menu frame shown
 * after a loss. The game is created on the first show, which also installs desktop keyboard
 * controls and debug toggles. Each update feeds the game frame's left, right and center button
 * states into the game. It then uses the lost flag to detect changes and swaps between the two
 * frames once per loss or restart, counting finished games toward an interstitial ad.
 */
package net.prideno.condor.ui.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import net.prideno.condor.Condor;
import net.prideno.condor.CondorGame;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.ui.frame.GameFrame;
import net.prideno.condor.ui.frame.MenuFrame;
import net.prideno.condor.utils.ScreenshotFactory;

public class CondorScreen extends FadingStageScreen {

	// App
	public final Condor app;

	// Game
	public CondorGame game;

	// Frames
	public final GameFrame gameFrame;
	public final MenuFrame menuFrame;

	/**
	 * The lost state seen on the previous update; comparing it with the game's state makes the
	 * frame switch happen only once per transition.
	 */
	public boolean lost = false;

	/**
	 * Set by pause and cleared by resume; while it is set, update skips the game entirely.
	 */
	public boolean paused = false;

	public CondorScreen(final Condor app, Skin skin) {
		super(app, skin);

		this.app = app;

		clearBeforeDraw = false;

		// Frames
		gameFrame = new GameFrame(skin, app);
		menuFrame = new MenuFrame(skin, app, app.getScoreBoard());
		// The menu starts hidden and is only entered after the first loss.
		menuFrame.setVisible(false);

		rootTable.stack(gameFrame, menuFrame).grow();
	}

	@Override
	public void show() {
		// Creation happens once; later shows only re-run the parent show.
		if (game == null) {
			// Game

			game = new CondorGame(app, this.batch, this.debugRenderer);

			gameFrame.setGame(game);
			menuFrame.setGame(game);

			// Keyboard controls are installed only when the game is not in mobile mode.
			if (!game.mobile) {
				getStage().addListener(new InputListener() {
					@Override
					public boolean keyDown(InputEvent event, int keycode) {
						// Arrow keys and their letter alternatives press the matching on-screen
						// buttons, so the game reads them through the same pressed flags as
						// touches.
						switch (keycode) {
						case Input.Keys.LEFT:
						case Input.Keys.Q:
						case Input.Keys.A:
							gameFrame.pressLeft();
							return true;
						case Input.Keys.RIGHT:
						case Input.Keys.D:
							gameFrame.pressRight();
							return true;
						case Input.Keys.DOWN:
						case Input.Keys.S:
						case Input.Keys.SPACE:
							gameFrame.pressCenter();
							return true;
						default:
							return false;
						}
					}

					@Override
					public boolean keyUp(InputEvent event, int keycode) {
						switch (keycode) {
						case Input.Keys.LEFT:
						case Input.Keys.Q:
						case Input.Keys.A:
							// Releases are ignored while the game is lost, so the buttons stay as
							// they were when the loss happened.
							if (!game.isLost()) {
								gameFrame.releaseLeft();
							}
							return true;
						case Input.Keys.RIGHT:
						case Input.Keys.D:
							if (!game.isLost()) {
								gameFrame.releaseRight();
							}
							return true;
						case Input.Keys.DOWN:
						case Input.Keys.S:
						case Input.Keys.SPACE:
							if (!game.isLost()) {
								gameFrame.releaseCenter();
							}
							return true;
						case Input.Keys.F1:
							game.collisions = !game.collisions;
							return true;
						case Input.Keys.F2:
							game.debug = !game.debug;
							return true;
						case Input.Keys.F3:
							game.widePath = !game.widePath;
							return true;
						case Input.Keys.F4:
							gameFrame.clickMute();
							return true;
						case Input.Keys.F5:
							game.sceneEveryTime = !game.sceneEveryTime;
							return true;
						case Input.Keys.F6:
							game.swapCharacter = !game.swapCharacter;
							return true;
						case Input.Keys.F7:
							ScreenshotFactory.saveScreenshot();
							return true;
						case Input.Keys.ESCAPE:
							// Fades to black over half a second and exits only once the fade has
							// completed.
							fadeOut(0.5f, new Runnable() {
								@Override
								public void run() {
									app.exit();
								}
							});
							return true;
						case Input.Keys.F10:
							{
								// Toggle UI
								Actor actor = rootTable;
								actor.setVisible(!actor.isVisible());
							}
							return true;
						case Input.Keys.F11:
							{
								// Toggle debug
								CondorSettings settings = app.settings;
								settings.setDebug(!settings.isDebug());
								
								// Calls the parent show directly, so the new debug setting is read
								// again without running this class's show.
								CondorScreen.super.show();
							}
							return true;
						case Input.Keys.F12:
							{
								// Toggle system debug
								CondorSettings settings = app.settings;
								// The new flag goes into the screen field at once and into
								// settings for the next show.
								systemDebug = !settings.getDebugSystem();
								settings.setDebugSystem(systemDebug);
							}
							return true;
						case Input.Keys.R:
							// R restarts only a running game; after a loss the key is consumed and
							// does nothing.
							if (!game.isLost()) {
								game.restart();
							}
							return true;
						default:
							return false;
						}
					}
				});
			}
		}

		super.show();
	}

	@Override
	public void pause() {
		paused = true;
	}

	@Override
	public void resume() {
		// Rebinding happens before the flag clears, so the next update already runs with the game
		// rebound.
		game.rebind();
		paused = false;
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		game.dispose();

		super.dispose();
	}

	public final void thinkAboutSomeAd() {
		// Think about showing interstitial ad
		if (app.hasInterstitialAds()) {
			// Counts finished games in settings; the seventh call shows an ad and resets the count
			// to zero. For example, a stored 6 becomes 7, the ad is shown, and 0 is stored.
			int adIndex = app.settings.getAdIndex() + 1;
			Condor.info(adIndex + " games since last ad");
			if (adIndex >= 7) {
				app.showInterstitialAd();
				adIndex = 0;
			}
			app.settings.setAdIndex(adIndex);
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		// The parent update still runs while paused; only the game logic below stops.
		if (paused) {
			return;
		}

		clear();

		// Clamping deltaTime
		delta = Math.min(delta, 1f);

		// Update game state
		game.update(delta, gameFrame.isLeftPressed(), gameFrame.isRightPressed(), gameFrame.isCenterPressed());

		// A loss is handled once: with no Sacrifices nonce the menu is refreshed and entered; with
		// one, the game frame exits and the score goes back through returnToSacrifices instead of
		// showing the menu.
		if (game.isLost()) {
			// Show menu frame
			if (!lost) {
				lost = true;
				
				String nonce = app.getSacrificesNonce();
				
				if (nonce == null) {
					menuFrame.refresh(app.i18n);
					gameFrame.exit();
					menuFrame.enter();
					
					thinkAboutSomeAd();
				}
				else {
					gameFrame.exit();
					
					thinkAboutSomeAd();
					
					app.returnToSacrifices(game.getScore());
				}
			}
		}
		else {
			// Once the game is no longer lost, for example after a restart, the frames swap back.
			if (lost) {
				lost = false;
				gameFrame.enter();
				menuFrame.exit();
			}
		}
		
		getStage().getViewport().apply();
	}
}
