package net.prideno.condor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;

import net.prideno.condor.model.Stunt;
import net.prideno.condor.services.CondorAchievement;
import net.prideno.condor.services.CondorServicesHandler;
import net.prideno.condor.services.NetworkPlaces;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.utils.DualFileHandleResolver;

/**
 * Local records: a finished run is written to the score and achievement files and read back at
 * the next start, where earned achievements are not obtained again.
 */
public class CondorRecordsTest {

	static HeadlessApplication application;
	static File folder;

	@BeforeClass
	public static void startLibGdx() throws Exception {
		folder = Files.createTempDirectory("condor-records").toFile();
		HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
		// Relative to the home folder; nothing is written there.
		cfg.preferencesDirectory = ".prefs/condor-records-test/";
		application = new HeadlessApplication(new ApplicationAdapter() {}, cfg);
	}

	/** Unlocked achievements live in memory for the whole run; each test starts with none. */
	@Before
	public void lockAll() throws Exception {
		Field unlocked = CondorAchievement.class.getDeclaredField("unlocked");
		unlocked.setAccessible(true);
		((Set<?>) unlocked.get(null)).clear();
	}

	@AfterClass
	public static void stopLibGdx() {
		application.exit();
	}

	/** A Condor as create() and the end of the splash tasks leave it, without the screens. */
	static Condor start() {
		Condor condor = new Condor(false, "test", new Array<String>());
		condor.settings = new CondorSettings();
		condor.fileResolver = new DualFileHandleResolver(new InternalFileHandleResolver(), name -> Gdx.files.absolute(folder.getPath() + "/" + name));
		condor.servicesHandler = new CondorServicesHandler(condor.settings, false, "test", NetworkPlaces.Local);
		condor.scoreBoard.load(condor.readCondorScores());
		condor.achievementsData = condor.readAchievements();
		if (condor.achievementsData == null) condor.achievementsData = new CondorAchievement.Data();
		CondorAchievement.check(condor.achievementsData, null);
		return condor;
	}

	@Test
	public void runIsKeptAndReadBackAtNextStart() {
		Condor first = start();
		first.gameEnded(1000L, 4200L, 310L, 2, new Array<>(new Stunt[] { Stunt.Salto }), "Falling_Cliff_Arm");

		assertTrue(new File(folder, Condor.CondorScoresFileName).exists());
		assertTrue(new File(folder, Condor.CondorAchievementsFileName).exists());

		Condor next = start();
		assertEquals(4200L, next.scoreBoard.getHighestScore());
		assertEquals(310L, next.scoreBoard.getHighestFall());
		assertEquals(1, next.achievementsData.runs);
		assertEquals(2, next.achievementsData.bestLevel);
		assertTrue(next.achievementsData.stunts.contains("Salto", false));
		assertTrue(next.achievementsData.deaths.contains("Falling_Cliff_Arm", false));
		// Unlocked at start, so a later run does not obtain them a second time.
		assertFalse(CondorAchievement.unlockAchievement(CondorAchievement.FirstFall));
		assertFalse(CondorAchievement.unlockAchievement(CondorAchievement.Crushed));
	}

	@Test
	public void onlyNewlyMetConditionsAreObtained() {
		CondorAchievement.Data data = new CondorAchievement.Data();
		Array<CondorAchievement> obtained = new Array<>();
		CondorAchievement.AchievementObtainedHandler handler = obtained::add;

		data.update(5, new Array<>(new Stunt[] { Stunt.Bird }), "Falling_Thrust_Head_B");
		CondorAchievement.check(data, handler);
		assertArrayEquals(new CondorAchievement[] { CondorAchievement.FirstFall, CondorAchievement.Level5, CondorAchievement.Impaled }, obtained.toArray(CondorAchievement.class));

		obtained.clear();
		data.update(1, new Array<>(Stunt.All), null);
		CondorAchievement.check(data, handler);
		assertArrayEquals(new CondorAchievement[] { CondorAchievement.Stuntman }, obtained.toArray(CondorAchievement.class));
		// A remote id with no local achievement unlocks nothing.
		assertFalse(CondorAchievement.unlockAchievement(null));
	}
}
