package net.prideno.condor.services;

import java.util.EnumSet;

import com.badlogic.gdx.utils.Array;

import net.prideno.condor.model.Stunt;
import net.prideno.condor.model.WeaponType;

/**
 * Achievements are unlocked from the recorded Data. The remote id of each constant is derived
 * from its name (see CondorServicesHandler), and its text is "condor.achievement.<name>".
 */
public enum CondorAchievement {
	/** A first run ended. */
	FirstFall {
		@Override
		boolean holds(Data data) {
			return data.runs > 0;
		}
	},
	/** Level 5 reached. */
	Level5 {
		@Override
		boolean holds(Data data) {
			return data.bestLevel >= 5;
		}
	},
	/** Every stunt landed at least once. */
	Stuntman {
		@Override
		boolean holds(Data data) {
			for (Stunt stunt : Stunt.All)
				if (!data.stunts.contains(stunt.name(), false))
					return false;
			return true;
		}
	},
	/** Killed by a thrusting weapon. */
	Impaled {
		@Override
		boolean holds(Data data) {
			return data.diedBy("Falling_" + WeaponType.Thrust.spriter + "_");
		}
	},
	/** Killed by a slashing weapon. */
	Sliced {
		@Override
		boolean holds(Data data) {
			return data.diedBy("Falling_" + WeaponType.Slash.spriter + "_");
		}
	},
	/** Killed against the cliff. */
	Crushed {
		@Override
		boolean holds(Data data) {
			return data.diedBy("Falling_Cliff_");
		}
	};

	public final static CondorAchievement[] All = values();

	private static final EnumSet<CondorAchievement> unlocked = EnumSet.noneOf(CondorAchievement.class);

	abstract boolean holds(Data data);

	/**
	 * Unlocks each achievement whose condition holds; only the newly unlocked ones reach the
	 * handler, which may be null.
	 */
	public static void check(Data data, AchievementObtainedHandler handler) {
		for (CondorAchievement achievement : All) {
			if (achievement.holds(data) && unlockAchievement(achievement) && handler != null) {
				handler.achievementObtained(achievement);
			}
		}
	}

	/**
	 * True only when the achievement was locked; null (a remote id with no local achievement)
	 * unlocks nothing.
	 */
	public static boolean unlockAchievement(CondorAchievement achievement) {
		return achievement != null && unlocked.add(achievement);
	}

	public static CondorAchievement[] getUnlockedAchievements() {
		return unlocked.toArray(new CondorAchievement[0]);
	}

	public interface AchievementObtainedHandler {
		void achievementObtained(CondorAchievement achievement);
	}

	/**
	 * What the finished runs achieved, saved with libGDX Json.
	 */
	public static class Data {
		public int runs;
		public int bestLevel;
		/** Names of the stunts landed at least once. */
		public Array<String> stunts = new Array<>();
		/** Names of the death animations met at least once. */
		public Array<String> deaths = new Array<>();

		/**
		 * level is the level reached, killedByCause the death animation name (null if none).
		 */
		public void update(int level, Array<Stunt> triggeredStunts, String killedByCause) {
			runs++;
			bestLevel = Math.max(bestLevel, level);
			for (Stunt stunt : triggeredStunts)
				if (!stunts.contains(stunt.name(), false))
					stunts.add(stunt.name());
			if (killedByCause != null && !deaths.contains(killedByCause, false))
				deaths.add(killedByCause);
		}

		boolean diedBy(String prefix) {
			for (String death : deaths)
				if (death.startsWith(prefix))
					return true;
			return false;
		}
	}
}
