package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's file type: the type
 * attribute of a SCML &lt;file&gt; (absent for an image).
 */
public enum SpriterFileType {
	Image, Sound
}
