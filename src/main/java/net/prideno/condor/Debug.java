package net.prideno.condor;

/** Compilation constants that provide some help and debugging capabilities **/
public final class Debug {

	/**
	 * Compile-time constants, so code guarded by them drops out while false.
	 */
	public static final boolean Pools = false;
	
	public static final boolean Assets = false;
}
