/*
 * Lists the languages the game can show, each with a lookup key, a Java Locale, a display name and
 * an official flag. of maps a locale-style string to an entry and falls back to English, and next
 * steps through the entries in declaration order, wrapping from the last to the first.
 */
package net.prideno.condor.i18n;

import java.util.Locale;

public enum SupportedLanguage {

	English("en", new Locale("", "", ""), "English", true),
	French("fr", Locale.FRENCH, "French", true),
	Esperanto("eo", new Locale("eo"), "Esperanto", false),
	Brazilian("pt-br", new Locale("pt", "BR"), "Br. Portuguese", false),
	Hungarian("hu", new Locale("hu"), "Hungarian", false),
	Japanese("ja", new Locale("ja"), "Japanese", false),
	Polish("pl", new Locale("pl"), "Polish", false),
	German("de", Locale.GERMAN, "German", false),
	Russian("ru", new Locale("ru"), "Russian", false),
	Malay("ms", new Locale("ms"), "Malay", false),
	Catalan("ca", new Locale("ca"), "Catalan", false),
	Vietnamese("vi", new Locale("vi"), "Vietnamese", false),
	ChineseTraditional("zh-TW", Locale.TRADITIONAL_CHINESE, "Traditional Chinese", false),
	Italian("it", Locale.ITALIAN, "Italian", false),
	Sundanese("su", new Locale("su"), "Sundanese", false),
	Spanish("es", new Locale("es"), "Spanish", false),
	Indonesian("id", new Locale("id"), "Indonesian", false),
	;
	
	/**
	 * Cached once because values() returns a new array on each call; of and next both walk it.
	 */
	public final static SupportedLanguage[] All = values();
	public final static int Count = All.length;
	public final static SupportedLanguage Default = English;
	
	public final String key;
	public final Locale locale;
	public final String name;
	public final boolean official;
	
	private SupportedLanguage(String key, Locale locale, String name, boolean official) {
		this.key = key;
		this.locale = locale;
		this.name = name;
		this.official = official;
	}
	
	/**
	 * Matches by prefix, in either case and with "_" or "-", so "fr_CA" gives French and "pt_BR"
	 * Brazilian. A null or unmatched key gives English.
	 */
	public static SupportedLanguage of(String key) {
		if (key == null) return Default;
		
		// Lowercasing both sides lets "zh_TW" match "zh-TW"; a bare "pt" gives English, since it
		// does not start with "pt-br".
		key = key.replace('_', '-').toLowerCase(Locale.ROOT);
		for (SupportedLanguage lang : All) {
			if (key.startsWith(lang.key.toLowerCase(Locale.ROOT))) return lang;
		}
		return Default;
	}
	
	public SupportedLanguage next() {
		int nextOrdinal = this.ordinal() + 1;
		// Indonesian, the last entry, wraps back to English.
		if (nextOrdinal >= All.length) nextOrdinal = 0;
		return All[nextOrdinal];
	}
}
