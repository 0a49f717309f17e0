/*
 * Supplies a key fragment that Translations joins into lookup keys.
 */
package net.prideno.condor.i18n;

public interface ITranslationKey {
	String translationKey();
}
