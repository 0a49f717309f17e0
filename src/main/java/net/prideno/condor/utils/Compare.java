/*
 * Three-way comparisons returning -1, 0 or 1; for example, ints(3, 7) gives -1.
 */
package net.prideno.condor.utils;

public class Compare {
	
	public static int ints(int x, int y) {
	    return x < y ? -1 : x > y ? 1 : 0;
	}
	
	public static int longs(long x, long y) {
	    return x < y ? -1 : x > y ? 1 : 0;
	}
	
}
