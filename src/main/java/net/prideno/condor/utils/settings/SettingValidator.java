package net.prideno.condor.utils.settings;

/**
 * Accepts or rejects a setting before it is written or after it is read.
 */
public interface SettingValidator<T> {

	boolean validate(T value);

}
