package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's event line: a SCML
 * &lt;eventline&gt;, its name being the event raised at each key time.
 */
public class SpriterEventline extends SpriterElement {
	public Array<SpriterKey> keys = new Array<SpriterKey>();
}
