package net.prideno.condor.utils.settings;

/**
 * Accepts or rejects a long setting before it is written or after it is read.
 */
public interface LongSettingValidator {

	boolean validate(long value);

}
