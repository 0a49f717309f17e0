package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's timeline: a SCML
 * &lt;timeline&gt;, objectId being its obj attribute (index of an object info).
 */
public class SpriterTimeline extends SpriterElement {
	public SpriterObjectType objectType = SpriterObjectType.Sprite;
	public int objectId;
	public Array<SpriterTimelineKey> keys = new Array<SpriterTimelineKey>();
}
