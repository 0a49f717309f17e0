package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's key: the id, time (in
 * milliseconds) and curve of a SCML key, used as is for an event line key. c1 to c4 are the curve
 * parameters.
 */
public class SpriterKey {
	public int id;
	public float time;
	public SpriterCurveType curveType = SpriterCurveType.Linear;
	public float c1, c2, c3, c4;
}
