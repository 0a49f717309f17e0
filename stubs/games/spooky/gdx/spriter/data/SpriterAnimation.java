package games.spooky.gdx.spriter.data;

import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the Spriter library's animation: a SCML
 * &lt;animation&gt;, times in milliseconds.
 */
public class SpriterAnimation extends SpriterElement {
	public float length;
	public boolean looping = true;
	/** Keys of the &lt;mainline&gt; */
	public Array<SpriterMainlineKey> mainlineKeys = new Array<SpriterMainlineKey>();
	public Array<SpriterTimeline> timelines = new Array<SpriterTimeline>();
	public Array<SpriterSoundline> soundlines = new Array<SpriterSoundline>();
	public Array<SpriterEventline> eventlines = new Array<SpriterEventline>();
}
