package net.prideno.condor.utils.settings;

/**
 * Accepts or rejects a int setting before it is written or after it is read.
 */
public interface IntegerSettingValidator {

	boolean validate(int value);

}
