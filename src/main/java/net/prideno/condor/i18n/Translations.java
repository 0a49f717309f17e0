/*
 * Turns translation keys into display strings for the game: g looks a key up in the bundle and
 * caches the answer, c joins pieces into keys, f fills a format template, and fg chains g into f.
 * The named methods build their keys from fixed prefixes plus enum names, stunt keys or indexes,
 * then pass them through these helpers. c and f both clear and reuse the one shared builder, and
 * toString copies its contents out before the next call can overwrite them.
 */
package net.prideno.condor.i18n;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.text.DateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import net.prideno.condor.Condor;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.services.CondorAchievement;
import net.prideno.condor.services.CondorLeaderboard;

/**
 * f, c and date all reuse the shared builder and date fields, so they are synchronized: the
 * services call them from their response threads.
 */
public final class Translations {

	public final I18NBundle translations;
	public final SupportedLanguage language;

	/**
	 * Filled by g on the first lookup of each key.
	 */
	public final ObjectMap<String, String> cache = new ObjectMap<String, String>();
	public final StringBuilder builder = new StringBuilder();
	/**
	 * Writes into builder, so f's output and c's joins share one buffer.
	 */
	public final Formatter format;
	
	// date formatter
	public final DateFormat condorDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	public final Date date = new Date();
	
	public Translations(I18NBundle bundle, SupportedLanguage language) {
		super();
		translations = bundle;
		this.language = language;
		format = new Formatter(builder);
	}
	
	public static String key(ITranslationKey key) {
		return key.translationKey();
	}
	
	public String condorAltitude(int altitude) {
		return fg("condor.altitude", altitude);
	}

	public String condorHighscore(final long score) {
		return f("%d", score);
	}

	public String condorHighscoreAltitude(long altitude) {
		return fg("condor.altitude", altitude);
	}

	public String condorHighscoreDate(long date) {
		return date(condorDateFormat, date);
	}

	public String condorHighscoreFalls() {
		return g("condor.scoreboard.best.fall");
	}

	public String condorHighscores() {
		return g("condor.scoreboard.best.score");
	}

	public String condorIntroSubtitle(int index) {
		// Index 2 reads condor.intro.2.subtitle.
		return g(c("condor.intro.", index, ".subtitle"));
	}

	public String condorIntroTitle(int index) {
		return g(c("condor.intro.", index, ".title"));
	}

	public String condorLanguageCommunity() {
		return g("condor.language.community");
	}

	public String condorLatestFall() {
		return g("condor.scoreboard.fall");
	}

	public String condorLatestScore() {
		return g("condor.scoreboard.score");
	}

	public String condorLeaderboardShowFall() {
		return g("condor.scoreboard.showfall");
	}

	public String condorLeaderboardShowScore() {
		return g("condor.scoreboard.showscore");
	}
	
	public String condorLost() {
		// random(0, 5) includes both ends, so one of six keys, condor.lost0 to condor.lost5, is
		// picked on each call.
		return g(c("condor.lost", MathUtils.random(0, 5)));
	}

	public String condorScore(final long score) {
		// Colour tag by digit count, closed with []: 7 stays plain, 250 gives [CHARTREUSE]250[],
		// and 10 million or more gives GOLDENROD. Negative scores take the plain branch.
		if (score < 10) return f("%d", score);
		else if (score < 100) return f("[TEAL]%d[]", score);
		else if (score < 1000) return f("[CHARTREUSE]%d[]", score);
		else if (score < 10000) return f("[SALMON]%d[]", score);
		else if (score < 100000) return f("[FOREST]%d[]", score);
		else if (score < 1000000) return f("[FIREBRICK]%d[]", score);
		else if (score < 10000000) return f("[NAVY]%d[]", score);
		else if (score < 100000000) return f("[VIOLET]%d[]", score);
		else return f("[GOLDENROD]%d[]", score);
	}

	public String condorScoreboardLeaderboard() {
		return g("condor.scoreboard.leaderboard");
	}

	public String condorStunt(Stunt stunt) {
		// Superman reads condor.stunt.superman.
		return g(c("condor.stunt.", stunt.translationKey()));
	}
	
	public String creditsDevelopers() {
		return g("condor.credits.developers");
	}

	public String creditsTitle() {
		return "Condor";
	}

	public String creditsTranslators() {
		return g("condor.credits.translators");
	}
	
	/**
	 * date is milliseconds since the epoch, as Date.setTime takes.
	 */
	public final synchronized String date(DateFormat dateFormat, long date) {
		this.date.setTime(date);
		return dateFormat.format(this.date);
	}

	public final synchronized String f(String template, Object... args) {
		try {
			final Formatter format = this.format;
			// Clearing first matters: the Formatter appends to builder, so without it earlier
			// output would prefix the result.
			builder.setLength(0);
			return format.format(template, args).toString();
		} catch (IllegalArgumentException e) {
			Condor.error(c("Translation format error on template ", template, e.toString()));
		
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					String klass = "null";
					Object arg = args[i];
					if (arg != null) klass = c(arg.toString(), " (", arg.getClass().toString(), ")");
					Condor.error(c("arg", Integer.toString(i), ": ", klass));
				}
			}
			
			// Starts with ???, so spookyUniverseError also falls back on format failures.
			return "???ERROR???";
		}
	}

	public final String fg(String key, Object... args) {
		// g's text becomes the template, so placeholders live in the bundle, e.g. condor.altitude
		// with one argument.
		return f(g(key), args);
	}

	public final synchronized String g(String key) {
		// A cache hit returns without touching the bundle; a miss stores whatever the bundle
		// returns.
		String v = cache.get(key);
		if (v == null) {
			v = translations.get(key);
			cache.put(key, v);
		}
		return v;
	}

	public SupportedLanguage getLanguage() {
		return language;
	}
	
	public String settingsCredits() {
		return g("condor.settings.credits");
	}

	public String settingsGameServicesConnected(boolean connected) {
		// true reads condor.settings.services.disconnect, false the connect key.
		return g(c("condor.settings.services.", connected ? "disconnect" : "connect"));
	}
	
	public String settingsSpookyUniverse() {
		return "Spooky Universe";
	}
	
	public String settingsSpookyUniversePasswordPlaceholder() {
		return g("condor.settings.services.spooky.placeholder.password");
	}
	
	public String settingsSpookyUniverseUsernamePlaceholder() {
		return g("condor.settings.services.spooky.placeholder.username");
	}
	
	public String settingsThirdPartyGameServices(String service) {
		return f("%s", service);
	}
	
	public String settingsTitle() {
		return g("condor.settings.title");
	}

	public String spookyUniverseAchievementSubmitted(CondorAchievement achievement) {
		// The achievement's lowercased name selects its label key, which fills the submit
		// template.
		return fg("services.spooky.submit.achievement", g(c("condor.achievement.", achievement.name().toLowerCase(Locale.ROOT))));
	}

	public String spookyUniverseError(String errorkey, String fallback) {
		String message = fg(c("services.spooky." , errorkey), fallback);
		
		// Any result starting with ???, including f's error text, is treated as missing and
		// replaced by the fallback.
		if (message.startsWith("???")) {
			Condor.error(c("Missing translation for error key ", errorkey));
			return fallback;
		} else {
			return message;
		}
	}
	
	public String spookyUniverseHighscoreSubmitted(CondorLeaderboard leaderboard, long score) {
		// Score reads condor.leaderboard.score, passed with the score into the submit template.
		return fg("services.spooky.submit.highscore", g(c("condor.leaderboard.", leaderboard.name().toLowerCase(Locale.ROOT))), score);
	}

	public String spookyUniverseWelcome(String username) {
		return fg("services.spooky.welcome", username);
	}

	public final synchronized String c(Object o1, Object o2) {
		// Each c overload clears the shared builder, so a c call inside an argument list finishes
		// and is copied before the next one starts.
		StringBuilder sb = builder;
		sb.setLength(0);
		sb.append(o1);
		sb.append(o2);
		return sb.toString();
	}

	public final synchronized String c(Object o1, Object o2, Object o3) {
		StringBuilder sb = builder;
		sb.setLength(0);
		sb.append(o1);
		sb.append(o2);
		sb.append(o3);
		return sb.toString();
	}

	public final synchronized String c(Object o1, Object o2, Object o3, Object o4) {
		StringBuilder sb = builder;
		sb.setLength(0);
		sb.append(o1);
		sb.append(o2);
		sb.append(o3);
		sb.append(o4);
		return sb.toString();
	}

	public final synchronized String c(Object o1, Object o2, Object o3, Object o4, Object o5) {
		StringBuilder sb = builder;
		sb.setLength(0);
		sb.append(o1);
		sb.append(o2);
		sb.append(o3);
		sb.append(o4);
		sb.append(o5);
		return sb.toString();
	}
}
