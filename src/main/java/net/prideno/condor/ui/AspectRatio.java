/*
 * Holds the global UI scale as static state. update derives scaleX and scaleY from the screen
 * size. The Value factories and scale methods build layout values that read those fields each time
 * they are evaluated, so existing layouts follow a new scale once they are laid out again.
 * Listeners are told whenever update changes either factor.
 */
package net.prideno.condor.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.Condor;

public class AspectRatio {

	public static final int NOMINAL_SCREEN_WIDTH = 1080;
	public static final int NOMINAL_SCREEN_HEIGHT = 1920;
	public static final int MINIMAL_SCREEN_WIDTH = NOMINAL_SCREEN_WIDTH / 2;
	public static final int MINIMAL_SCREEN_HEIGHT = NOMINAL_SCREEN_HEIGHT / 2;
	public static final float NOMINAL_SCREEN_RATIO = MINIMAL_SCREEN_WIDTH / (float) MINIMAL_SCREEN_HEIGHT;

	/**
	 * The screen size given to update, except in degraded mode, where it is pinned to 540 by 960.
	 */
	public static int screenWidth = NOMINAL_SCREEN_WIDTH, screenHeight = NOMINAL_SCREEN_HEIGHT;

	public static int actualWidth = NOMINAL_SCREEN_WIDTH, actualHeight = NOMINAL_SCREEN_HEIGHT;

	public static float scaleX = 1f, scaleY = 1f;

	public static boolean degraded = false;

	public static final Array<ScaleChangeListener> listeners = new Array<ScaleChangeListener>();

	public static void addScaleChangeListener(ScaleChangeListener listener) {
		listeners.add(listener);
	}
	/**
	 * Multiplies once, so the result is a plain number that ignores later scale changes, unlike
	 * the Value from scaleX(float).
	 */
	public static float adjustX(float x) {
		return x * scaleX;
	}

	public static float adjustY(float y) {
		return y * scaleY;
	}

	/**
	 * Keyed by size, so repeated calls with the same number share one Value, which still reads the
	 * factor when evaluated.
	 */
	public static final ObjectMap<Float, Value> valueCacheX = new ObjectMap<Float, Value>();
	public static final ObjectMap<Float, Value> valueCacheY = new ObjectMap<Float, Value>();

	public static void removeScaleChangeListener(ScaleChangeListener listener) {
		listeners.removeValue(listener, true);
	}

	/**
	 * Wraps the defaults and every cell, then invalidates so the table lays out again; a second
	 * call on the same table wraps again and applies the factor twice.
	 */
	public static void scale(Table table) {
		scale(table.defaults());

		for (Cell<?> cell : table.getCells()) {
			scale(cell);
		}

		table.invalidateHierarchy();
	}

	// Value creation

	public static Value scaleX(float width) {
		Value value = valueCacheX.get(width);
		if (value == null) {
			value = new Value() {
				@Override
				public float get(Actor context) {
					return width * scaleX;
				}
			};
			valueCacheX.put(width, value);
		}
		return value;
	}

	public static Value scaleX(Value w) {
		return new ScaledXValue(w);
	}

	public static Value scaleY(float height) {
		Value value = valueCacheY.get(height);
		if (value == null) {
			value = new Value() {
				@Override
				public float get(Actor context) {
					return height * scaleY;
				}
			};
			valueCacheY.put(height, value);
		}
		return value;
	}

	public static Value scaleY(Value h) {
		return new ScaledYValue(h);
	}

	public static void update(int width, int height, float density) {
		// Non-positive input leaves all state untouched and notifies no one.
		if (width <= 0 || height <= 0 || density <= 0) {
			return;
		}

		// The thresholds below are 95% of 1080 and 1920; density appears only in the log message.
		screenWidth = width;
		screenHeight = height;

		// Below 95% of the nominal size, use the minimal layout
		final boolean handheldMode = width < 1026.0 || height < 1824.0;
		actualWidth = handheldMode ? MINIMAL_SCREEN_WIDTH : NOMINAL_SCREEN_WIDTH;
		actualHeight = handheldMode ? MINIMAL_SCREEN_HEIGHT : NOMINAL_SCREEN_HEIGHT;

		final float prevScaleX = scaleX, prevScaleY = scaleY;

		// Example: 720 by 1280 is handheld, so the actual size is 540 by 960 and both factors
		// start at 0.5.
		scaleX = actualWidth / (float) NOMINAL_SCREEN_WIDTH;
		scaleY = actualHeight / (float) NOMINAL_SCREEN_HEIGHT;

		if (screenWidth < MINIMAL_SCREEN_WIDTH) {
			Condor.info("Screen width below minimal width, entering degraded mode");
			// For example, 400 by 800 keeps the handheld 0.5 factors; only the reported screen
			// size changes.
			screenWidth = MINIMAL_SCREEN_WIDTH;
			screenHeight = MINIMAL_SCREEN_HEIGHT;
			degraded = true;
		} else {
			degraded = false;

			// Computed width too far from screen width: scale uniformly to fit the screen
			if (actualWidth / (float) screenWidth < 0.9f) {
				// For 720 wide, 540 / 720 = 0.75 is below 0.9, so both factors become min(720 /
				// 1080, 1280 / 1920) ≈ 0.667; 1440 by 2560 gives about 1.333.
				Condor.info("Computed width too far from actual screen width, entering resized mode");
				scaleX = scaleY = Math.min(screenWidth / (float) NOMINAL_SCREEN_WIDTH,
						screenHeight / (float) NOMINAL_SCREEN_HEIGHT);
			}
		}

		// Exact comparison, so listeners run only when a factor really differs.
		if (scaleX != prevScaleX || scaleY != prevScaleY) {
			Condor.info("Scale changed (" + prevScaleX + ":" + prevScaleY + " -> " + scaleX + ":" + scaleY + ") ["
					+ width + ":" + height + "@x" + density + "]");
			for (ScaleChangeListener listener : listeners) {
				listener.onScaleChange(prevScaleX, prevScaleY, scaleX, scaleY);
			}
		}
	}

	public static Cell<?> scale(Cell<?> cell) {
		Value v;

		// Widths and horizontal padding use scaleX, while heights and vertical padding use scaleY;
		// null values are left unset.
		v = cell.getMinWidthValue();
		if (v != null) {
			cell.minWidth(scaleX(v));
		}

		v = cell.getPrefWidthValue();
		if (v != null) {
			cell.prefWidth(scaleX(v));
		}

		v = cell.getMaxWidthValue();
		if (v != null) {
			cell.maxWidth(scaleX(v));
		}

		v = cell.getMinHeightValue();
		if (v != null) {
			cell.minHeight(scaleY(v));
		}

		v = cell.getPrefHeightValue();
		if (v != null) {
			cell.prefHeight(scaleY(v));
		}

		v = cell.getMaxHeightValue();
		if (v != null) {
			cell.maxHeight(scaleY(v));
		}

		v = cell.getPadTopValue();
		if (v != null) {
			cell.padTop(scaleY(v));
		}

		v = cell.getPadLeftValue();
		if (v != null) {
			cell.padLeft(scaleX(v));
		}

		v = cell.getPadBottomValue();
		if (v != null) {
			cell.padBottom(scaleY(v));
		}

		v = cell.getPadRightValue();
		if (v != null) {
			cell.padRight(scaleX(v));
		}

		return cell;
	}

	public interface ScaleChangeListener {
		void onScaleChange(float oldScaleX, float oldScaleY, float scaleX, float scaleY);
	}
}
