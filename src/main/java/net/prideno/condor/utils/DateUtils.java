package net.prideno.condor.utils;

import java.time.Instant;
import java.util.Date;

/**
 * Dates exchanged with the services are ISO-8601 texts in UTC, e.g. "2026-12-17T05:30:00Z".
 */
public class DateUtils {

	public static String now() {
		return Instant.now().toString();
	}

	/**
	 * Throws DateTimeParseException on a text that is not an ISO-8601 UTC instant.
	 */
	public static Date toDate(String text) {
		return Date.from(Instant.parse(text));
	}

}
