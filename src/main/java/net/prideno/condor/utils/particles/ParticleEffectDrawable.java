package net.prideno.condor.utils.particles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.ScaledNumericValue;
import com.badlogic.gdx.utils.Array;

import games.spooky.gdx.spriter.data.SpriterObject;

import net.prideno.condor.utils.EffectDrawable;
import net.prideno.condor.utils.spriter.SpriterPlayer;

/**
 * Carries one particle effect over a parent player, placed and turned as the parent's point and,
 * when one-time-only, reporting once the effect has completed. Particles are made in the parent's
 * pixels, so the effect takes the parent's scale.
 */
public class ParticleEffectDrawable implements EffectDrawable {

	public final ParticleEffect effect;
	public final String name;
	public final boolean background;
	public final boolean foreground;
	public final String descriptor;
	public final boolean oneTimeOnly;

	/**
	 * Degrees the emitters are turned by from the angles the effect came with.
	 */
	public float angle;

	public ParticleEffectDrawable(ParticleEffect effect, String name, boolean background, boolean foreground, String descriptor, SpriterPlayer parent, boolean oneTimeOnly) {
		this.effect = effect;
		this.name = name;
		this.background = background;
		this.foreground = foreground;
		this.descriptor = descriptor;
		this.oneTimeOnly = oneTimeOnly;

		// Flipping the parent mirrors its points, not the particles
		effect.scaleEffect(Math.abs(parent.getScaleX()), Math.abs(parent.getScaleY()), Math.abs(parent.getScaleY()));
		effect.setPosition(parent.getX(), parent.getY());
		setAngle(parent.getAngle());
	}

	/**
	 * Turns the emission angles of every emitter by the given degrees from those the effect came
	 * with.
	 */
	public void setAngle(float angle) {
		float turn = angle - this.angle;
		this.angle = angle;
		Array<ParticleEmitter> emitters = effect.getEmitters();
		for (int i = 0, n = emitters.size; i < n; i++) {
			ScaledNumericValue value = emitters.get(i).getAngle();
			value.setHigh(value.getHighMin() + turn, value.getHighMax() + turn);
			value.setLow(value.getLowMin() + turn, value.getLowMax() + turn);
		}
	}

	@Override
	public boolean background() {
		return background;
	}

	@Override
	public String descriptor() {
		return descriptor;
	}

	/**
	 * Turns the emitters back, since the effect may be pooled and reused.
	 */
	@Override
	public void dispose() {
		setAngle(0);
	}

	@Override
	public void draw(Batch batch) {
		effect.draw(batch);
	}

	@Override
	public boolean foreground() {
		return foreground;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public boolean update(float x, float y, SpriterPlayer parent, SpriterObject object, float delta) {
		if (object != null) {
			// Follow the parent object, as SpriterEffectDrawable does
			effect.setPosition(x + parent.getScaleX() * object.x, y + parent.getScaleY() * object.y);
			setAngle(parent.getAngle() + object.angle);
		}

		effect.update(delta);

		return oneTimeOnly && effect.isComplete();
	}

}
