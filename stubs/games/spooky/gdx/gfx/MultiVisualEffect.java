package games.spooky.gdx.gfx;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Stand-in for the effects library's chain of visual effects:
 * applies its effects in the order added, each one reading the result of the one before from the
 * buffer, the last one drawing into the destination.
 */
public class MultiVisualEffect implements VisualEffect, Disposable {

	public final Array<VisualEffect> effects = new Array<VisualEffect>();
	public final PingPongBuffer buffer;

	public MultiVisualEffect(Pixmap.Format format, int width, int height, boolean depth) {
		buffer = new PingPongBuffer(format, width, height, depth);
	}

	@Override
	public void render(FrameBuffer source, FrameBuffer destination) {
		FrameBuffer in = source;
		for (int i = 0, n = effects.size; i < n; i++) {
			FrameBuffer out = i == n - 1 ? destination : buffer.other(in);
			effects.get(i).render(in, out);
			in = out;
		}
	}

	/**
	 * The effects belong to whoever added them and are left alone.
	 */
	@Override
	public void dispose() {
		buffer.dispose();
	}

}
