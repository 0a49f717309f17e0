package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's object info: a SCML
 * &lt;obj_info&gt; (its size, and the files of a sprite in &lt;frames&gt;).
 */
public class SpriterObjectInfo extends SpriterElement {
	public SpriterObjectType type = SpriterObjectType.Sprite;
	public float width;
	public float height;
	public Array<SpriterFileInfo> frames = new Array<SpriterFileInfo>();
}
