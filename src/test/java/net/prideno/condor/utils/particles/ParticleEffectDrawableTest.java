/*
 * Tests how ParticleEffectDrawable places, scales, turns and releases a particle effect attached
 * to a point of a SpriterPlayer. blood builds a one-emitter effect, and parent builds a flipped
 * player. The first test takes a pooled copy and checks that the drawable rescales it into the
 * parent's pixels and mirrors the point. It then runs updates until the drawable reports it
 * finished, and checks that disposing returns it to the pool with its original scale. The second
 * test shows a non-pooled effect's emitter angle adding the parent's and the point's angles, and
 * being restored on dispose.
 */
package net.prideno.condor.utils.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import games.spooky.gdx.spriter.data.SpriterEntity;
import games.spooky.gdx.spriter.data.SpriterFile;
import games.spooky.gdx.spriter.data.SpriterFileInfo;
import games.spooky.gdx.spriter.data.SpriterObject;

import net.prideno.condor.fx.HeadlessGL;
import net.prideno.condor.utils.spriter.SpriterFastEntity;
import net.prideno.condor.utils.spriter.SpriterPlayer;

public class ParticleEffectDrawableTest {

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
	 * One non-continuous emitter of 32 pixel particles aimed down, emitting for 0.2 seconds
	 * particles that live 0.1 seconds.
	 */
	static ParticleEffect blood() {
		ParticleEmitter emitter = new ParticleEmitter();
		// Duration low 200 ms and life high 100 ms give the 0.2 s of emission and the 0.1 s
		// particles; x scale high 32 and angle high 270 are the values the tests watch being
		// rewritten and restored.
		emitter.setMaxParticleCount(10);
		emitter.getDuration().setLow(200);
		emitter.getEmission().setHigh(20);
		emitter.getLife().setHigh(100);
		emitter.getXScale().setHigh(32);
		emitter.getAngle().setHigh(270);
		emitter.setSprites(Array.with(new Sprite(new Texture(1, 1, Pixmap.Format.RGBA8888))));
		ParticleEffect effect = new ParticleEffect();
		effect.getEmitters().add(emitter);
		return effect;
	}

	/**
	 * Flipped, at CondorGame's scale.
	 */
	static SpriterPlayer parent() {
		SpriterFastEntity entity = new SpriterFastEntity(new SpriterEntity(), new IntMap<IntMap<SpriterFile>>(), new IntMap<IntMap<Sprite>>(), new ObjectMap<SpriterFileInfo, Sound>());
		SpriterPlayer parent = new SpriterPlayer(entity, "None");
		parent.setPosition(1, -3);
		// The negative x scale flips the parent; 0.001953125 is 1/512, which is why the particle x
		// scale is expected to become 32 / 512.
		parent.setScale(-0.001953125f, 0.001953125f);
		return parent;
	}

	/**
	 * As CondorGame.buildEffect makes one from a pool, its update loop moves it to the event's
	 * point until it reports finished, and disposing it frees the effect.
	 */
	@Test
	public void bloodFollowsItsPointUntilDoneThenGoesBackToThePool() {
		ParticleEffectPool pool = new ParticleEffectPool("Blood", blood(), 1, Integer.MAX_VALUE);
		final ParticleEffectPool.PooledEffect wp = pool.obtain();
		SpriterPlayer parent = parent();
		// The subclass frees the pooled effect on dispose and ignores setAngle, so this test
		// exercises only position, scale and completion.
		ParticleEffectDrawable drawable = new ParticleEffectDrawable(wp, "Neck", true, false, "b/p/Blood", parent, true) {
			@Override
			public void dispose() {
				super.dispose();
				wp.free();
			}
			@Override
			public void setAngle(float angle) {
			}
		};
		ParticleEmitter emitter = wp.getEmitters().first();
		// Particles are in the parent's pixels
		assertEquals(32 / 512f, emitter.getXScale().getHighMax(), 1e-6f);

		SpriterObject point = new SpriterObject();
		point.x = 256;
		point.y = 512;
		// Point (256, 512) times 1/512 is (0.5, 1); the flip negates x, so from the parent at (1,
		// -3) the emitter sits at 1 - 0.5 = 0.5 and -3 + 1 = -2.
		assertFalse(drawable.update(1, -3, parent, point, 0.05f));
		// A flipped parent mirrors the point
		assertEquals(0.5f, emitter.getX(), 1e-6f);
		assertEquals(-2, emitter.getY(), 1e-6f);
		assertTrue(emitter.getActiveCount() > 0);

		// Done once emission is over and its last particles are gone
		float time = 0.05f;
		// Later steps pass a null point in 0.02 s slices; the 1 s bound stops the loop if the
		// effect never finishes.
		while (!drawable.update(1, -3, parent, null, 0.02f)) {
			time += 0.02f;
			assertTrue(time < 1);
		}
		// Finishing must come after the 0.2 s emission, not merely when the first particles die.
		assertTrue(time > 0.2f);
		drawable.dispose();

		// The freed effect is the one obtained again, reset to not complete and with its x scale
		// back to 32.
		assertSame(wp, pool.obtain());
		assertFalse(wp.isComplete());
		assertEquals(32, emitter.getXScale().getHighMax(), 1e-6f);
	}

	@Test
	public void lastingEffectTurnsWithItsPointAndBackWhenDisposed() {
		ParticleEffect effect = blood();
		effect.start();
		SpriterPlayer parent = parent();
		parent.setAngle(10);
		ParticleEffectDrawable drawable = new ParticleEffectDrawable(effect, "Neck", false, true, "f/p/Blood", parent, false);
		ParticleEmitter emitter = effect.getEmitters().first();
		// The parent's angle of 10 is added to the emitter's 270 at construction.
		assertEquals(280, emitter.getAngle().getHighMax(), 1e-6f);

		SpriterObject point = new SpriterObject();
		point.angle = 20;
		// A point angle of 20 gives 270 + 10 + 20 = 300; one second outlasts the 0.2 s emission,
		// so the effect is complete yet update still returns false for this lasting drawable.
		assertFalse(drawable.update(1, -3, parent, point, 1));
		assertTrue(effect.isComplete());
		assertEquals(300, emitter.getAngle().getHighMax(), 1e-6f);

		drawable.dispose();
		// Dispose puts the emitter's angle back to its own 270.
		assertEquals(270, emitter.getAngle().getHighMax(), 1e-6f);
	}

}
