package games.spooky.gdx.gfx;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * Stand-in for the effects library's visual effect: a pass
 * over a drawn frame.
 */
public interface VisualEffect extends Effect {

	/**
	 * Draws source through the effect into destination, null being the screen.
	 */
	void render(FrameBuffer source, FrameBuffer destination);

}
