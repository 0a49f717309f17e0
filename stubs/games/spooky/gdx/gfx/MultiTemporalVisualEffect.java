package games.spooky.gdx.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Stand-in for the effects library's post-processor: captures
 * a frame into a frame buffer, draws it through its visual effects, and ages its temporal effects
 * until they end.
 */
public class MultiTemporalVisualEffect implements Disposable {

	public final MultiVisualEffect visual;
	public final Array<TemporalEffect> temporal = new Array<TemporalEffect>();

	/**
	 * Frame buffers of the screen's size in the given format, with a depth buffer or not.
	 */
	public MultiTemporalVisualEffect(Pixmap.Format format, boolean depth) {
		visual = new MultiVisualEffect(format, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), depth);
	}

	/**
	 * Visual effects join the chain in the order added, temporal ones are aged by update.
	 */
	public void addEffect(Effect effect) {
		if (effect instanceof VisualEffect) {
			visual.effects.add((VisualEffect) effect);
		}
		if (effect instanceof TemporalEffect) {
			temporal.add((TemporalEffect) effect);
		}
	}

	/**
	 * Ages the temporal effects by delta seconds and drops those that ended.
	 */
	public void update(float delta) {
		Array<TemporalEffect> temporal = this.temporal;
		for (int i = temporal.size - 1; i >= 0; i--) {
			if (temporal.get(i).update(delta)) {
				temporal.removeIndex(i);
			}
		}
	}

	/**
	 * What is drawn from now on goes to the first buffer, within its viewport.
	 */
	public void capture() {
		visual.buffer.bind(visual.buffer.first);
	}

	/**
	 * Draws on the screen again and returns the captured frame.
	 */
	public FrameBuffer endCapture() {
		FrameBuffer.unbind();
		return visual.buffer.first;
	}

	/**
	 * Draws result through the visual effects into destination, null being the screen.
	 */
	public void render(FrameBuffer result, FrameBuffer destination) {
		visual.render(result, destination);
	}

	public void rebind() {
		visual.buffer.rebind();
	}

	@Override
	public void dispose() {
		visual.dispose();
	}

}
