/*
 * Extends the stage screen so that debug flags are reloaded from settings on every show, and adds
 * a full-screen black image used to fade the stage in or out. Both fade methods add the image to
 * the stage again, which places it above every other actor, and replace whatever action it was
 * running.
 */
package net.prideno.condor.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import net.prideno.condor.Condor;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.ui.Actors;
import net.prideno.condor.utils.StageScreen;

public class FadingStageScreen extends StageScreen {
	
	public final CondorSettings settings;

	public final Image fade;

	public FadingStageScreen(final Condor app, Skin skin) {
		this(app, skin, new ScreenViewport());
	}

	public FadingStageScreen(final Condor app, Skin skin, Viewport viewport) {
		super(app, skin, viewport);

		settings = app.settings;

		fade = new Image(skin, "black");
		fade.setFillParent(true);
	}

	@Override
	public void show() {
		debug = settings.isDebug();
		test = settings.isTest();
		systemDebug = settings.getDebugSystem();
		
		super.show();
	}

	@Override
	public void dispose() {
		Actors.dispose(rootTable);
	}

	public void fadeIn(float duration) {
		stage.addActor(fade);
		// Snaps to opaque, then fades to transparent over the given time and removes itself,
		// revealing the stage.
		Actors.setAction(fade, Actions.sequence(Actions.fadeIn(0f), Actions.fadeOut(duration), Actions.removeActor()));
	}

	public void fadeOut(float duration, final Runnable onFadeCompleted) {
		stage.addActor(fade);
		// Starts transparent and turns opaque, so the stage stays covered while the callback runs.
		Actors.setAction(fade, Actions.sequence(Actions.fadeOut(0f), Actions.fadeIn(duration), Actions.run(new Runnable() {
			@Override
			public void run() {
				onFadeCompleted.run();

				// Remove the fade overlay on the next frame
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						fade.remove();
					}
				});
			}
		})));
	}
}
