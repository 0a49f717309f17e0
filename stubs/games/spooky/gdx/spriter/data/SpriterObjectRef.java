package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's object reference: a
 * SCML &lt;object_ref&gt;, drawn in zIndex order.
 */
public class SpriterObjectRef extends SpriterRef {
	public int zIndex;
}
