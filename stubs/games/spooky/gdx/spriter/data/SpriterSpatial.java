package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's spatial values: the
 * SCML &lt;bone&gt; attributes, angle in degrees.
 */
public class SpriterSpatial {
	public float x;
	public float y;
	public float angle;
	public float scaleX = 1f;
	public float scaleY = 1f;
	public float alpha = 1f;
}
