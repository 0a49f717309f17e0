package games.spooky.gdx.spriter.data;

/**
 * Stand-in for the Spriter library's map instruction: a SCML
 * &lt;map&gt; drawing target in place of file. A target with -1 ids (no target in the SCML) hides
 * the file.
 */
public class SpriterMapInstruction {
	public SpriterFileInfo file = new SpriterFileInfo();
	public SpriterFileInfo target = new SpriterFileInfo();
}
