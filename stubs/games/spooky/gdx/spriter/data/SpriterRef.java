package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's reference: a SCML
 * &lt;bone_ref&gt; pointing at a key of a timeline. parentId is the id of the parent bone_ref of
 * the same mainline key, -1 for none.
 */
public class SpriterRef {
	public int id;
	public int parentId = -1;
	public int timelineId;
	public int keyId;
}
