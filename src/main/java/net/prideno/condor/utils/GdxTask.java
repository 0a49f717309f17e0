/*
 * A pollable unit of work that reports progress, labels and completion from update.
 */
package net.prideno.condor.utils;

public interface GdxTask {
	
	float progress();
	
	String subtitle();
	
	String title();
	
	boolean update();
	
}
