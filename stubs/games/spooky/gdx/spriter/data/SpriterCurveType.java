package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's curve type: the SCML
 * curve_type of a key, telling how values go to the next key.
 */
public enum SpriterCurveType {
	Linear, Instant, Quadratic, Cubic, Quartic, Quintic, Bezier
}
