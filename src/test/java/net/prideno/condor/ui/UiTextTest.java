/*
 * Checks the translation bundles through the game's Translations wrapper on a headless libGDX
 * application. For English and then French, every text the test gathers must be non-empty and free
 * of "???", and formatted texts must contain the arguments passed in. A second test maps locale
 * names to supported languages. A third compares the sorted key sets of the raw English and French
 * properties files. The headless application is started once before the class and exited after all
 * tests, so Gdx.files is available to the asset loading and to the raw file reads.
 */
package net.prideno.condor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import net.prideno.condor.assets.Assets;
import net.prideno.condor.i18n.SupportedLanguage;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.services.CondorAchievement;
import net.prideno.condor.services.CondorLeaderboard;

/**
 * Language: both official bundles give every text the code reads, with its arguments filled in,
 * and a locale name gives its language.
 */
public class UiTextTest {

	/**
	 * Shared by every test in the class; created in start and exited in stop.
	 */
	static HeadlessApplication application;

	@BeforeClass
	public static void start() {
		// An empty ApplicationAdapter is enough because nothing here renders; only the backend's
		// Gdx statics are used.
		application = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@AfterClass
	public static void stop() {
		application.exit();
	}

	@Test
	public void bothLanguagesGiveEveryTextWithItsArguments() {
		Assets assets = new Assets(new AssetManager());
		// English is loaded once before the loop, so the first pass uses it and only later
		// languages go through reloadTranslation; each pass calls updateToEnd before Translations
		// reads assets.translations().
		assets.loadTranslation(SupportedLanguage.English);
		for (SupportedLanguage language : new SupportedLanguage[] { SupportedLanguage.English, SupportedLanguage.French }) {
			if (language != SupportedLanguage.English) assets.reloadTranslation(language);
			assets.updateToEnd();
			Translations t = new Translations(assets.translations(), language);

			Array<String> texts = Array.with(t.condorHighscoreFalls(), t.condorHighscores(), t.condorLanguageCommunity(),
					t.condorLatestFall(), t.condorLatestScore(), t.condorLeaderboardShowFall(), t.condorLeaderboardShowScore(),
					t.condorScoreboardLeaderboard(), t.creditsDevelopers(), t.creditsTranslators(), t.settingsCredits(),
					t.settingsTitle(), t.settingsGameServicesConnected(true), t.settingsGameServicesConnected(false),
					t.settingsSpookyUniversePasswordPlaceholder(), t.settingsSpookyUniverseUsernamePlaceholder());
			// Intro indices 0 to 8 inclusive give nine title and subtitle pairs; lost messages 0
			// to 5 are six keys read by raw key through g.
			for (int i = 0; i <= 8; i++) texts.addAll(t.condorIntroTitle(i), t.condorIntroSubtitle(i));
			for (int i = 0; i <= 5; i++) texts.add(t.g("condor.lost" + i));
			for (Stunt stunt : Stunt.All) texts.add(t.condorStunt(stunt));
			for (CondorAchievement achievement : CondorAchievement.All) {
				String name = t.g("condor.achievement." + achievement.name().toLowerCase(Locale.ROOT));
				texts.add(name);
				// The submitted message must embed exactly the translated name gathered above.
				assertTrue(t.spookyUniverseAchievementSubmitted(achievement).contains(name));
			}
			// The text itself is the assertion message, so a failure shows which string was empty
			// or held "???".
			for (String text : texts) assertFalse(text, text.isEmpty() || text.contains("???"));

			assertTrue(t.condorAltitude(1234).contains("1234"));
			assertTrue(t.spookyUniverseWelcome("Zoé").contains("Zoé"));
			// The fall record must hold both the score 77 and the translated fall leaderboard
			// name.
			String record = t.spookyUniverseHighscoreSubmitted(CondorLeaderboard.Fall, 77);
			assertTrue(record, record.contains("77") && record.contains(t.g("condor.leaderboard.fall")));
			// Each listed error code must resolve to a translated message rather than the fallback
			// passed in.
			for (String error : new String[] { "error.token.expired", "error.connection.refused" })
				assertNotEquals("fallback", t.spookyUniverseError(error, "fallback"));
		}
	}

	@Test
	public void localeNamesInEitherFormGiveTheirLanguage() {
		// Both underscore locale names resolve, and the enum's own key resolves back to its
		// language.
		assertEquals(SupportedLanguage.Brazilian, SupportedLanguage.of("pt_BR"));
		assertEquals(SupportedLanguage.ChineseTraditional, SupportedLanguage.of("zh_TW"));
		assertEquals(SupportedLanguage.ChineseTraditional, SupportedLanguage.of(SupportedLanguage.ChineseTraditional.key));
	}

	@Test
	public void frenchHoldsTheEnglishKeys() throws Exception {
		// A key missing in French would silently show the English text.
		ObjectMap<String, String> english = new ObjectMap<>(), french = new ObjectMap<>();
		// Both files are read raw as UTF-8 with PropertiesUtils, so no bundle fallback hides a
		// missing key.
		PropertiesUtils.load(english, Gdx.files.internal(Assets.Translations + ".properties").reader("UTF-8"));
		PropertiesUtils.load(french, Gdx.files.internal(Assets.Translations + "_fr.properties").reader("UTF-8"));
		// ObjectMap keys come out in hash order, so both lists are sorted; Array equality then
		// compares size and order, which also catches a key present only in French.
		Array<String> englishKeys = english.keys().toArray(), frenchKeys = french.keys().toArray();
		englishKeys.sort();
		frenchKeys.sort();
		assertEquals(englishKeys, frenchKeys);
	}
}
