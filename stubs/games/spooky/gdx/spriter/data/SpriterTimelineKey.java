package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's timeline key: a key of a
 * SCML &lt;timeline&gt;. A bone timeline key holds boneInfo, any other one objectInfo.
 */
public class SpriterTimelineKey extends SpriterKey {
	/** Direction of the angle change to the next key: 1 counter-clockwise, -1 clockwise, 0 none */
	public int spin = 1;
	public SpriterSpatial boneInfo;
	public SpriterObject objectInfo;
}
