/*
 * Loads all game assets once in a headless application, then plays them as the game does. Each
 * condor particle effect must emit and then complete, each music and ambience track must decode to
 * enough sound, and the splash entity's logo must finish once while its loading animation repeats.
 * Both tests read the application and Assets that the class setup fills, so everything is loaded
 * before either test runs.
 */
package net.prideno.condor.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;

import games.spooky.gdx.spriter.data.SpriterAnimation;

import net.prideno.condor.fx.HeadlessGL;
import net.prideno.condor.utils.spriter.SpriterFastEntity;
import net.prideno.condor.utils.spriter.SpriterPlayer;
import net.prideno.condor.utils.spriter.SpriterPlayerAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The particle effects, musics and splash logo, loaded as the game loads them, play as the game
 * plays them.
 */
public class EffectFilesTest {

	static HeadlessApplication application;
	static Assets assets;

	@BeforeClass
	public static void load() {
		application = HeadlessGL.start();
		assets = new Assets(new AssetManager());
		assets.loadEverything();
		// The splash entity is queued as well, and updateToEnd runs after both loads so every
		// queued asset is ready before a test asks for it.
		assets.load(new AssetDescriptor[] { Assets.desc(Assets.SpriterSplash, SpriterFastEntity.class) });
		assets.updateToEnd();
	}

	@AfterClass
	public static void exit() {
		application.exit();
	}

	@Test
	public void bloodEndsScoreLastsUntilReleasedAndMusicsPlay() throws Exception {
		for (String path : Assets.CondorParticles) {
			// The id is the text after the last slash, so "a/Score" gives "Score"; a path with no
			// slash stays whole, since lastIndexOf gives -1.
			String id = path.substring(path.lastIndexOf('/') + 1);
			ParticleEffect effect = assets.condorParticle(id);
			effect.start();
			int most = 0;
			// 180 frames of 1/60 s make three simulated seconds, and only the first emitter's peak
			// active count is kept.
			for (int frame = 0; frame < 180; frame++) {
				effect.update(1 / 60f);
				most = Math.max(most, effect.getEmitters().first().getActiveCount());
			}
			assertTrue(id, most > 0);
			// A blood drawable ends with its effect, while the stunt particle runs until released
			assertEquals(id, !id.equals("Score"), effect.isComplete());
			// Allowing completion and then advancing a whole second lets even the Score effect
			// finish.
			effect.allowCompletion();
			effect.update(1f);
			assertTrue(id, effect.isComplete());
		}

		Array<String> tracks = Array.with(Assets.CondorMusics);
		tracks.addAll(Assets.CondorWind, Assets.CondorCrows);
		byte[] buffer = new byte[4096];
		for (String track : tracks) {
			// Decoded as the desktop reads them
			OggInputStream in = new OggInputStream(assets.resolver.resolve(track).read());
			long bytes = 0;
			for (int read; (read = in.read(buffer)) > 0;)
				bytes += read;
			in.close();
			// Decoded samples take two bytes per channel, so the track must last longer than one
			// second.
			assertTrue(track, bytes > 2 * in.getChannels() * in.getSampleRate());
		}
	}

	@Test
	public void splashLogoEndsOnceAndLoadingLoops() {
		SpriterPlayer logo = new SpriterPlayer(assets.splashEntity(), "Logo");
		SpriterPlayer loading = new SpriterPlayer(assets.splashEntity(), "Loading");
		final int[] ends = new int[2];
		SpriterPlayerAdapter counter = new SpriterPlayerAdapter() {
			@Override
			public void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation) {
				// One listener serves both players, and the player's identity picks its counter.
				ends[player == logo ? 0 : 1]++;
			}
		};
		logo.addAnimationListener(counter);
		loading.addAnimationListener(counter);
		for (int frame = 0; frame < 300; frame++) {
			logo.update(1 / 60f);
			loading.update(1 / 60f);
		}
		// The splash waits for the logo's end in release builds
		assertEquals(1, ends[0]);
		// Over 300 frames (five seconds), more than one end of Loading shows that it repeats.
		assertTrue(ends[1] > 1);
	}
}
