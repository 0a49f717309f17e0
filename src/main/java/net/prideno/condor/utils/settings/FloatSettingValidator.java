package net.prideno.condor.utils.settings;

/**
 * Accepts or rejects a float setting before it is written or after it is read.
 */
public interface FloatSettingValidator {

	boolean validate(float value);

}
