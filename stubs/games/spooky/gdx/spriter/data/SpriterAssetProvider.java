package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Stand-in for the Spriter library's asset provider: gives
 * the sprite or the sound of a file reference.
 */
public interface SpriterAssetProvider {

	Sprite getSprite(SpriterFileInfo fileReference);

	Sound getSound(SpriterFileInfo fileReference);

}
