package net.prideno.condor.model;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class Border extends Sprite {
	public boolean edge;
	// Which side is the border on
	public boolean left;
	public boolean transition;

	public Border() {
	}

	/**
	 * The int argument is ignored, so this builds the same Border as the no-arg constructor.
	 */
	public Border(int i) {
	}
}
