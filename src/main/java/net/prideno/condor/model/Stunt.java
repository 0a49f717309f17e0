/*
 * Enumerates the stunts, each with a translation key and a spriter string.
 */
package net.prideno.condor.model;

import net.prideno.condor.i18n.ITranslationKey;

public enum Stunt implements ITranslationKey {
	Superman("superman", "Figure_Superman"),
	Bird("bird", "Figure_Bird"),
	Plane("plane", "Figure_Plane"),
	Salto("salto", "Figure_Salto"),
	Starfish("starfish", "Figure_Starfish"),
	Sleep("sleep", "Figure_Sleep"),
	Pushup("pushup", "Figure_Pushup"),
	ReverseSalto("reversesalto", "Figure_Reversesalto"),
	Surf("surf", "Figure_Surf"),
	Sexy("sexy", "Figure_Sexy"),
	Poupoupidou("poupoupidou", "Figure_Poupoupidou"),
	;

	/**
	 * Cached copy of values().
	 */
	public final static Stunt[] All = values();
	private final String key;
	public final String spriter;
	
	private Stunt(String key, String spriter) {
		this.key = key;
		this.spriter = spriter;
	}

	@Override
	public String translationKey() {
		// Translations.condorStunt appends this to condor.stunt., so Salto reads
		// condor.stunt.salto; changing a key needs matching bundle entries.
		return key;
	}
}
