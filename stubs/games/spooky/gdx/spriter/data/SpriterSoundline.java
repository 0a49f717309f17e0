package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's sound line: a SCML
 * &lt;soundline&gt; and its keys.
 */
public class SpriterSoundline extends SpriterElement {
	public Array<SpriterSoundlineKey> keys = new Array<SpriterSoundlineKey>();
}
