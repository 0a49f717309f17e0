package net.prideno.condor.utils;

public class StringUtils {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * True for null, "" and text made only of white space.
	 */
	public static boolean isNullOrBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

}
