package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's file: a SCML &lt;file&gt;,
 * its name being its path relative to the SCML folder.
 */
public class SpriterFile extends SpriterElement {
	public SpriterFileType type = SpriterFileType.Image;
	public int width;
	public int height;
	/** Default pivot of the image, as a fraction of its size (0, 1 is the top left corner) */
	public float pivotX = 0f;
	public float pivotY = 1f;
}
