package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's folder: a SCML
 * &lt;folder&gt; and its files.
 */
public class SpriterFolder extends SpriterElement {
	public Array<SpriterFile> files = new Array<SpriterFile>();
}
