/*
 * Read-only view of one leaderboard row: rank, player, date, score and source.
 */
package net.prideno.condor.services;

import java.util.Date;

public interface LeaderboardEntry {
	long getRank();
	
	String getPlayerName();
	
	Date getDate();
	
	long getScore();
	
	String getPlayerId();
	
	String getSource();
	
}
