package net.prideno.condor;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.prideno.condor.services.CondorLeaderboard;
import net.prideno.condor.utils.Compare;

/**
 * Two top lists, scores and falls, of [timestamp, value] pairs sorted best first; both lists
 * always grow together, so their sizes stay equal.
 */
public class CondorScoreBoard {
	
	public final int capacity;
	public final Array<long[]> scores, falls;
	public final Comparator<long[]> valueComparator;
	
	public long latestScore, latestFall;
	
	public CondorScoreBoard(int capacity) {
		this.capacity = capacity;
		this.scores = new Array<long[]>();
		this.falls = new Array<long[]>();
		this.valueComparator = new Comparator<long[]>() {
			@Override
			public int compare(long[] o1, long[] o2) {
				// Arguments are reversed so values sort in descending order: first() is the best
				// entry, peek() the worst.
				return Compare.longs(o2[1], o1[1]);
			}
		};
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	/**
	 * Add a score to the condor Score board
	 * @param timestamp value stored alongside the score and the fall
	 * @param score score achieved
	 * @param fall fall achieved
	 */
	public void addScore(long timestamp, long score, long fall) {
		
		// Scores
		while (scores.size > capacity) scores.pop();
		
		long[] scoreEntry = null;
		
		// When full, the worst entry is overwritten only by a strictly higher value. Example:
		// 900,500,300,100 plus 200 gives 900,500,300,200, and plus 100 changes nothing.
		if (scores.size == capacity) {
			// If scores is full, then directly modify the worst value
			// The current score will enter the array if and only if it is better than the worst at the moment
			if (scores.peek()[1] < score) scoreEntry = scores.peek();
		} else {
			// Otherwise append a new entry
			scoreEntry = new long[2];
			scores.add(scoreEntry);
		}
		
		if (scoreEntry != null) {
			scoreEntry[0] = timestamp;
			scoreEntry[1] = score;
			
			scores.sort(valueComparator);
		}
		// Kept even when the value did not make the board.
		latestScore = score;
		
		// Falls
		while (falls.size > capacity) falls.pop();
		
		long[] fallEntry = null;
		
		if (falls.size == capacity) {
			// Same here
			if (falls.peek()[1] < fall) fallEntry = falls.peek();
		} else {
			// Otherwise append a new entry
			fallEntry = new long[2];
			falls.add(fallEntry);
		}
		
		if (fallEntry != null) {
			fallEntry[0] = timestamp;
			fallEntry[1] = fall;
			
			falls.sort(valueComparator);
		}
		latestFall = fall;
	}
	
	public Array<long[]> getScores() {
		return scores;
	}
	
	public Array<long[]> getFalls() {
		return falls;
	}
	
	public long getLatestScore() {
		return latestScore;
	}
	
	public long getLatestFall() {
		return latestFall;
	}
	
	public long getHighestScore() {
		// -1 means the board is still empty.
		return scores.size == 0 ? -1L : scores.first()[1];
	}
	
	public long getHighestFall() {
		return falls.size == 0 ? -1L : falls.first()[1];
	}
	
	public long getHighestScore(CondorLeaderboard board) {
		if (board == CondorLeaderboard.Fall) {
			return getHighestFall();
		}
		return getHighestScore();
	}
	
	/**
	 * Flattens each list into timestamp/value pairs, e.g. [[10,900],[12,500]] becomes
	 * [10,900,12,500].
	 */
	public long[][] getRawValues() {
		int scoresSize = scores.size;
		int returnedSize = scoresSize * 2;
		
		// Scores
		long[] scoresToSerialize = new long[returnedSize];
		for (int i = 0 ; i < scoresSize ; i++) {
			long[] score = scores.get(i);
			// (one by two coordinates)
			scoresToSerialize[2 * i] = score[0];
			scoresToSerialize[2 * i + 1] = score[1];
		}
		
		
		// Falls
		long[] fallsToSerialize = new long[returnedSize];
		// Indexed by the score count, which relies on both lists having the same size.
		for (int i = 0 ; i < scoresSize ; i++) {
			long[] fall = falls.get(i);
			// (one by two coordinates)
			fallsToSerialize[2 * i] = fall[0];
			fallsToSerialize[2 * i + 1] = fall[1];
		}
		
		return new long[][]{scoresToSerialize, fallsToSerialize};
	}
	
	public void load(long[][] serialized) {
		if (serialized == null) return;
		
		scores.clear();
		falls.clear();
		
		long[] serializedScores = serialized[0];
		long[] serializedFalls = serialized[1];
		
		// Keeps at most capacity pairs: 10 saved values with capacity 4 give 8, so 4 entries.
		// Order is kept as saved, which was already sorted.
		int valueSize = Math.min(serializedScores.length, 2 * capacity);
		
		for (int i = 0; i < valueSize; i += 2) {
			scores.add(new long[]{serializedScores[i], serializedScores[i+1]});
			falls.add(new long[]{serializedFalls[i], serializedFalls[i+1]});
		}
	}
}
