package net.prideno.condor.utils.settings;

/**
 * Accepts or rejects a boolean setting before it is written or after it is read.
 */
public interface BooleanSettingValidator {

	boolean validate(boolean value);

}
