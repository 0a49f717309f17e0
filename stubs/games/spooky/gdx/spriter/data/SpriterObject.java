package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's object: the SCML
 * &lt;object&gt; of a timeline key (sprite, box or point). Made with the no-arg constructor by a pool.
 */
public class SpriterObject extends SpriterSpatial {
	/** Pivot as a fraction of the image size; the file's pivot when the SCML gives none */
	public float pivotX;
	public float pivotY = 1f;
	/** The image drawn, -1 ids for a point */
	public SpriterFileInfo file = new SpriterFileInfo();
}
