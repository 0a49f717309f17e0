/*
 * Lets game code send a platform notification tagged as important or not important.
 */
package net.prideno.condor.utils;

public interface NativeNotifier {

	static enum NotificationLevel {
		IMPORTANT, NOT_IMPORTANT;
	}
	
	void notify(String message, NotificationLevel level);
	
}
