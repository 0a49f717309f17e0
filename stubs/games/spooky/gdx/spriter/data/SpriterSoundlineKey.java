package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's sound line key: a key of
 * a SCML &lt;soundline&gt; and its &lt;object&gt;.
 */
public class SpriterSoundlineKey extends SpriterKey {
	public SpriterSound soundObject = new SpriterSound();
}
