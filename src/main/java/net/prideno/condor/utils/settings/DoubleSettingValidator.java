package net.prideno.condor.utils.settings;

/**
 * Accepts or rejects a double setting before it is written or after it is read.
 */
public interface DoubleSettingValidator {

	boolean validate(double value);

}
