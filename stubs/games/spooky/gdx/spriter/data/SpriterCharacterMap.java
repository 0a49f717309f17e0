package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's character map: a SCML
 * &lt;character_map&gt; and its &lt;map&gt; instructions.
 */
public class SpriterCharacterMap extends SpriterElement {
	public Array<SpriterMapInstruction> maps = new Array<SpriterMapInstruction>();
}
