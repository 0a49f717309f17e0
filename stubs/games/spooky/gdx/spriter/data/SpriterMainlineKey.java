package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's mainline key: a key of
 * a SCML &lt;mainline&gt; with its &lt;bone_ref&gt; and &lt;object_ref&gt; elements.
 */
public class SpriterMainlineKey extends SpriterKey {
	public Array<SpriterRef> boneRefs = new Array<SpriterRef>();
	public Array<SpriterObjectRef> objectRefs = new Array<SpriterObjectRef>();
}
