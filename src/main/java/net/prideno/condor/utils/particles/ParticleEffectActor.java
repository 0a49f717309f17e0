package net.prideno.condor.utils.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

/**
 * libGDX's particle actor on an effect it does not own, which start() plays again from the
 * beginning.
 */
public class ParticleEffectActor extends com.badlogic.gdx.scenes.scene2d.ui.ParticleEffectActor {

	public ParticleEffectActor(ParticleEffect effect) {
		super(effect, true);
	}

}
