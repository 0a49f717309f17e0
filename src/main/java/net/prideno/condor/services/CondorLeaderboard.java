package net.prideno.condor.services;

/**
 * Leaderboards implemented in Condor.
 */
public enum CondorLeaderboard {
	/**
	 * Lowercased names form the bundle keys "condor.leaderboard.score" and
	 * "condor.leaderboard.fall".
	 */
	Score,
	Fall
	;
	
	public final static CondorLeaderboard[] All = values();
}
