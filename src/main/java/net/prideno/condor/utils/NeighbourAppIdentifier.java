/*
 * Checks whether a neighbour app is installed, and launches it with a nonce and a score.
 */
package net.prideno.condor.utils;

public interface NeighbourAppIdentifier {
	
	boolean isSacrificesInstalled();

	void launchSacrifices(String nonce, long score);
	
}
