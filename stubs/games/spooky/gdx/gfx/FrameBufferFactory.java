package games.spooky.gdx.gfx;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Stand-in for the effects library's frame buffer factory:
 * the size, depth and pixel format chosen for frame buffers.
 */
public class FrameBufferFactory {

	public int width, height;
	public boolean depth;
	public boolean bits32, alphaChannel;

	public void set32Bits(boolean bits32) {
		this.bits32 = bits32;
	}

	public void setAlphaChannel(boolean alphaChannel) {
		this.alphaChannel = alphaChannel;
	}

	/**
	 * 32 bits give 8 bits a channel, else 16 bits are 4444 with alpha or 565 without.
	 */
	public Pixmap.Format getFormat() {
		if (bits32) {
			return alphaChannel ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGB888;
		}
		return alphaChannel ? Pixmap.Format.RGBA4444 : Pixmap.Format.RGB565;
	}

}
