/*
 * Shows a loading screen while a GdxTask advances one step per rendered frame. The screen has an
 * animated logo, a loading animation, a random intro title and subtitle, the app version, and an
 * icon shown when Sacrifices is installed. Once the task reports completion, and in release builds
 * also once the logo animation has finished, onTaskEnd runs once and both the task and the
 * callback are cleared. setTask arms a new task and resets both completion flags.
 */
package net.prideno.condor.ui.screen;

import static net.prideno.condor.ui.AspectRatio.scaleX;
import static net.prideno.condor.ui.AspectRatio.scaleY;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import games.spooky.gdx.spriter.data.SpriterAnimation;

import net.prideno.condor.Condor;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.ui.AspectRatio;
import net.prideno.condor.utils.GdxTask;
import net.prideno.condor.utils.spriter.SpriterFastEntity;
import net.prideno.condor.utils.spriter.SpriterPlayer;
import net.prideno.condor.utils.spriter.SpriterPlayerActor;
import net.prideno.condor.utils.spriter.SpriterPlayerAdapter;

public class SplashScreen extends FadingStageScreen {
	
	/**
	 * True in release builds, where the task end also waits for the logo animation to finish.
	 */
	public final boolean waitForAnimationEnd;

	public final Condor app;

	public final SpriterPlayer background;
	public final SpriterPlayer loading;

	public GdxTask task;
	public Runnable onTaskEnd;

	/**
	 * Stays true after completion, so the finished task is not updated again.
	 */
	public boolean taskFinished = false;
	public boolean animationFinished = false;

	public SplashScreen(final Condor app, Skin skin, GdxTask task, Runnable onTaskEnd) {
		super(app, skin);
		this.app = app;

		waitForAnimationEnd = app.isRelease();
		
		setTask(task, onTaskEnd);

		setBackgroundColor(app.assets.splashBackgroundColor());
		
		boolean sacrificesInstalled = app.isSacrificesInstalled();
		Condor.info("Sacrifices installed? " + sacrificesInstalled);

		// Picks an index from 0 to 8 inclusive, then remaps it by what is available. For example,
		// with no score board and Sacrifices installed, 7 becomes 0 and then 1; without
		// Sacrifices, 1 becomes 0.
		int textIndex = MathUtils.random(0, 8);
		// Intros 6 and 7 are not shown without a score board
		if (app.getScoreBoard() == null) {
			if (textIndex == 6 || textIndex == 7) {
				textIndex = 0;
			}
		}
		// Intro 1 only when Sacrifices is installed, intro 0 only when it is not
		if (sacrificesInstalled) {
			if (textIndex == 0) {
				textIndex = 1;
			}
		}
		else {
			if (textIndex == 1) {
				textIndex = 0;
			}
		}

		Translations i18n = app.i18n;
		String title = i18n.condorIntroTitle(textIndex);
		String subtitle = i18n.condorIntroSubtitle(textIndex);

		Label introTitleLabel = new Label(title, skin, "big");
		introTitleLabel.setAlignment(Align.center);
		introTitleLabel.setWrap(true);

		Label introSubtitleLabel = new Label(subtitle, skin, "big");
		introSubtitleLabel.setAlignment(Align.center);
		introSubtitleLabel.setWrap(true);

		SpriterFastEntity entity = app.assets.splashEntity();
		background = new SpriterPlayer(entity, "Logo");
		SpriterPlayerActor backgroundActor = new SpriterPlayerActor(background);
		backgroundActor.scaling = Scaling.none;
		// Scales by the smaller of the two aspect-ratio factors divided by 1.5; factors 0.75 and
		// 1.2 give 0.5.
		backgroundActor.setScale(Math.min(AspectRatio.scaleX, AspectRatio.scaleY) / 1.5f);

		Table backgroundTable = new Table(skin);
		backgroundTable.add(backgroundActor).expand();

		loading = new SpriterPlayer(entity, "Loading");
		SpriterPlayerActor loadingActor = new SpriterPlayerActor(loading);
		loadingActor.scaling = Scaling.none;
		
		Image sacrificeImage = new Image(skin, "sacrifice_ico");
		sacrificeImage.setScaling(Scaling.none);
		sacrificeImage.setVisible(sacrificesInstalled);

		Label versionLabel = new Label(app.getVersion(), skin);

		Table foregroundTable = new Table(skin);

		// The top rows span both columns because the bottom row holds two cells, the icon and the
		// loading animation.
		foregroundTable.row().colspan(2).padTop(scaleY(20)).padRight(scaleX(20));
		foregroundTable.add(versionLabel).expandX().right();

		foregroundTable.row().colspan(2).top().padTop(scaleY(80));
		foregroundTable.add(introTitleLabel).width(scaleX(900));

		foregroundTable.row().colspan(2);
		// An empty expanding cell pushes the subtitle and the bottom row down.
		foregroundTable.add().expand();

		foregroundTable.row().colspan(2);
		foregroundTable.add(introSubtitleLabel).width(scaleX(900)).padBottom(scaleY(110));

		foregroundTable.row().padBottom(scaleY(18)).bottom();
		foregroundTable.add(sacrificeImage).padLeft(scaleX(20)).size(scaleX(73), scaleY(80));
		foregroundTable.add(loadingActor).expandX().right().padRight(scaleX(15));

		rootTable.stack(backgroundTable, foregroundTable).grow();
		
		if (waitForAnimationEnd) {
			background.addAnimationListener(new SpriterPlayerAdapter() {
				@Override
				public void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation) {
					animationFinished = true;
					// Removes itself after the first finish, so the flag is set only once.
					background.removeAnimationListener(this);
				}
			});
		}
	}

	@Override
	public void dispose() {
		background.dispose();
		loading.dispose();

		super.dispose();
	}

	@Override
	public void render(float delta) {
		// Clamp delta to one frame at 60 FPS
		delta = Math.min(delta, 1f / 60f);

		// The task is polled once per frame until it reports done.
		if (!taskFinished) {
			taskFinished = this.task.update();
		}

		// On the frame the end condition holds, the callback runs instead of drawing. Afterwards
		// onTaskEnd is null, so later frames just render, and taskFinished stays true so the null
		// task is never touched.
		if (this.onTaskEnd != null && taskFinished && (!waitForAnimationEnd || animationFinished)) {
			this.onTaskEnd.run();
			this.task = null;
			this.onTaskEnd = null;
		}
		else {
			super.render(delta);
		}
	}
	
	public void setTask(GdxTask task, Runnable onTaskEnd) {
		this.task = task;
		this.onTaskEnd = onTaskEnd;
		// Both flags reset, so a new task needs its own completion and, in release builds, a new
		// animation end.
		this.taskFinished = false;
		this.animationFinished = false;
	}
}
