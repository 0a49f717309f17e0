package net.prideno.condor.fx;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;

import games.spooky.gdx.gfx.TemporalEffect;

/**
 * Shakes a camera for duration seconds: each update moves its position, placed anew for the
 * frame, by an offset that circles frequency times a second at a radius shrinking from amplitude
 * to nothing, and the shake ends once its time is up.
 */
public class ScreenShake implements TemporalEffect {

	public final Camera camera;
	public final float duration, frequency, amplitude;
	public float time;

	public ScreenShake(Camera camera, float duration, float frequency, float amplitude) {
		this.camera = camera;
		this.duration = duration;
		this.frequency = frequency;
		this.amplitude = amplitude;
	}

	@Override
	public boolean update(float delta) {
		time += delta;
		if (time >= duration) {
			return true;
		}
		float radius = amplitude * (1 - time / duration);
		float phase = MathUtils.PI2 * frequency * time;
		camera.position.add(radius * MathUtils.cos(phase), radius * MathUtils.sin(phase), 0);
		return false;
	}

}
