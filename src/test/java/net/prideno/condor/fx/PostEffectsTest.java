package net.prideno.condor.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

import games.spooky.gdx.gfx.MultiTemporalVisualEffect;

public class PostEffectsTest {

	static HeadlessApplication application;

	@BeforeClass
	public static void startApplication() {
		application = HeadlessGL.start();
	}

	@AfterClass
	public static void stopApplication() {
		application.exit();
	}

	/**
	 * As CondorGame adds one on a collision and ages it each frame, after placing the camera anew.
	 */
	@Test
	public void collisionShakesTheCameraLessAndLessThenEnds() {
		MultiTemporalVisualEffect postProcessor = new MultiTemporalVisualEffect(Pixmap.Format.RGBA8888, false);
		OrthographicCamera camera = new OrthographicCamera();
		Vector3 position = camera.position;
		postProcessor.addEffect(new ScreenShake(camera, 0.65f, 15, 0.3f));

		int frames = 0;
		float left = 0, right = 0, down = 0, up = 0;
		while (postProcessor.temporal.size > 0) {
			position.set(1, 2, 0);
			postProcessor.update(1 / 60f);
			assertTrue(++frames < 60);
			float radius = 0.3f * (1 - frames / 60f / 0.65f);
			assertTrue("frame " + frames, position.dst(1, 2, 0) <= Math.max(radius, 0) + 1e-5f);
			left = Math.min(left, position.x - 1);
			right = Math.max(right, position.x - 1);
			down = Math.min(down, position.y - 2);
			up = Math.max(up, position.y - 2);
		}
		assertEquals(39, frames, 1);
		// It swings both ways on both axes, by nearly the amplitude
		assertTrue(left < -0.2f && right > 0.2f && down < -0.2f && up > 0.2f);

		position.set(1, 2, 0);
		postProcessor.update(1 / 60f);
		assertEquals(new Vector3(1, 2, 0), position);
		postProcessor.dispose();
	}

	/**
	 * CondorGame mutes the blur with 0.001, sets it up to 0.55 in the fall and up to 12 after a
	 * collision.
	 */
	@Test
	public void blurWeightsFollowTheAmount() {
		Blur blur = new Blur(Pixmap.Format.RGBA8888, 64, 64);

		// Muted: the centre tap alone
		blur.setAmount(0.001f);
		assertEquals(1, blur.weights[0], 1e-6f);
		assertEquals(0, blur.weights[1], 1e-6f);

		// Taps a pixel apart for a small amount, half the amount for a big one, and gaussian
		// weights summing to 1
		float[][] amountsAndSpacings = { { 0.55f, 1 }, { 12, 6 } };
		for (float[] amountAndSpacing : amountsAndSpacings) {
			blur.setAmount(amountAndSpacing[0]);
			assertEquals(amountAndSpacing[1], blur.spacing, 0);
			float total = blur.weights[0];
			for (int i = 1; i < Blur.Taps; i++) {
				assertTrue(blur.weights[i] > 0 && blur.weights[i] < blur.weights[i - 1]);
				total += 2 * blur.weights[i];
			}
			assertEquals(1, total, 1e-5f);
		}
		blur.dispose();
	}

}
