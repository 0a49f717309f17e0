/*
 * Wraps another Value and multiplies its result by AspectRatio.scaleY on each read, so it follows
 * later scale changes.
 */
package net.prideno.condor.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

public class ScaledYValue extends Value {

	private final Value value;

	public ScaledYValue(Value value) {
		this.value = value;
	}

	@Override
	public float get(Actor context) {
		return value.get(context) * AspectRatio.scaleY;
	}
}
