package net.prideno.condor.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * A collection of utility methods for array manipulation.
 */
public class Arrays {

	@SafeVarargs
	public static <T> T random(T... array) {
		// Empty input yields null. MathUtils.random(n) includes n, so length - 1 stays in bounds.
		switch (array.length) {
		case 0:
			return null;
		case 1:
			return array[0];
		default:
			return array[MathUtils.random(array.length - 1)];
		}
	}
	
}
