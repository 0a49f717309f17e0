package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's sound: the &lt;object&gt;
 * of a sound line key. trigger tells the sound is to be played.
 */
public class SpriterSound {
	public SpriterFileInfo file = new SpriterFileInfo();
	public boolean trigger = true;
	public float panning;
	public float volume = 1f;
}
