package net.prideno.condor.utils.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import net.prideno.condor.utils.DebuggableCountPool;

/**
 * Copies of one particle effect, handed out started and, once freed, reset and started again with
 * their scaling undone.
 */
public class ParticleEffectPool extends DebuggableCountPool<ParticleEffectPool.PooledEffect> {

	public final ParticleEffect effect;

	public ParticleEffectPool(String name, ParticleEffect effect, int initialCapacity, int max) {
		super(name, initialCapacity, max);
		this.effect = effect;
	}

	@Override
	public PooledEffect newObjekt() {
		PooledEffect pooled = new PooledEffect(effect);
		pooled.start();
		return pooled;
	}

	@Override
	protected void reset(PooledEffect pooled) {
		pooled.reset();
	}

	public class PooledEffect extends ParticleEffect {

		PooledEffect(ParticleEffect effect) {
			super(effect);
		}

		public void free() {
			ParticleEffectPool.this.free(this);
		}

	}

}
