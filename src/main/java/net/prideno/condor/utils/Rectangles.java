/*
 * Grows a rectangle about its centre into one shared scratch Rectangle that the next call
 * overwrites; for example, (10, 10, 20, 20) expanded by 4 gives (8, 8, 24, 24).
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.math.Rectangle;

public class Rectangles {

	public static final Rectangle tmp = new Rectangle();
	
	public static Rectangle expand(Rectangle rect, float horizontal, float vertical) {
		return tmp.set(rect.x - horizontal * .5f, rect.y - vertical * .5f,
				rect.width + horizontal, rect.height + vertical);
	}

	public static Rectangle expand(Rectangle rect, float amount) {
		return expand(rect, amount, amount);
	}

}
