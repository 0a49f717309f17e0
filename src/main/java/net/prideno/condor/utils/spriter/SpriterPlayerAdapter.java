/*
 * Gives all four listener callbacks empty bodies, so a listener built on it ignores every player
 * event it does not override.
 */
package net.prideno.condor.utils.spriter;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;

/**
 * A SpriterPlayerListener doing nothing, to override only the callbacks needed.
 */
public class SpriterPlayerAdapter implements SpriterPlayerListener {

	@Override
	public void onAnimationChanged(SpriterPlayer player, SpriterAnimation previousAnimation, SpriterAnimation animation) {
	}

	/**
	 * Empty here, so each loop end of a looping animation passes unnoticed unless a subclass
	 * overrides this.
	 */
	@Override
	public void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation) {
	}

	@Override
	public void onCharacterMapAdded(SpriterPlayer player, SpriterCharacterMap characterMap) {
	}

	@Override
	public void onCharacterMapRemoved(SpriterPlayer player, SpriterCharacterMap characterMap) {
	}

}
