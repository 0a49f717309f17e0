package net.prideno.condor.utils.spriter;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterCharacterMap;

/**
 * Told by a SpriterPlayer when its animation changes or reaches its end (at every loop for a
 * looping one) and when a character map is added or removed.
 */
public interface SpriterPlayerListener {

	void onAnimationChanged(SpriterPlayer player, SpriterAnimation previousAnimation, SpriterAnimation animation);

	void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation);

	void onCharacterMapAdded(SpriterPlayer player, SpriterCharacterMap characterMap);

	void onCharacterMapRemoved(SpriterPlayer player, SpriterCharacterMap characterMap);

}
