/*
 * Wraps one libGDX Preferences store in typed get and put methods, with optional validation. Calls
 * pass through three layers. Convenience overloads supply a null validator (no check). Validated
 * overloads check the value and then delegate. The *Value methods alone touch Preferences: they
 * catch ClassCastException on reads and flush after every write. The store is chosen per platform
 * at construction, and the domain accessors bind fixed keys, validators and defaults.
 */
package net.prideno.condor.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import net.prideno.condor.utils.StringUtils;
import net.prideno.condor.utils.settings.BooleanSettingValidator;
import net.prideno.condor.utils.settings.DoubleSettingValidator;
import net.prideno.condor.utils.settings.FloatSettingValidator;
import net.prideno.condor.utils.settings.IntegerSettingValidator;
import net.prideno.condor.utils.settings.LongSettingValidator;
import net.prideno.condor.utils.settings.SettingValidator;

public class CondorSettings {

	private static final String LanguageKey = "language";

	/**
	 * These strings are the stored keys; renaming one leaves values saved under the old key
	 * unreachable.
	 */
	private static final String AdIndexKey = "ad", VolumeKey = "gameVolume", MuteKey = "mute",
			DebugSystemKey = "debugSystem" , SpookyUniverseTokenKey = "spookyuniversetoken" ,
			SpookyUniverseUsernameKey = "spookyuniverseusername";

	private final String DebugKey = "debug", TestKey = "test";

	/**
	 * Accepts only (0, 1]. setGameVolume(0f) is silently ignored, and a stored 0 reads back as the
	 * 1f default.
	 */
	private final FloatSettingValidator volumeValidator = new FloatSettingValidator() {
		@Override
		public boolean validate(float volume) {
			return volume > 0f && volume <= 1f;
		}
	};
	/**
	 * A negative ad index is rejected on write and replaced by the default 0 on read.
	 */
	private final IntegerSettingValidator adIndexValidator = new IntegerSettingValidator() {
		@Override
		public boolean validate(int adIndex) {
			return adIndex >= 0;
		}
	};
	/**
	 * Used only by getLanguage, so a stored empty language reads back as "en".
	 */
	private final SettingValidator<String> nonEmptyValidator = new SettingValidator<String>() {
		@Override
		public boolean validate(String input) {
			return !StringUtils.isEmpty(input);
		}
	};

	protected final Preferences preferences;

	/**
	 * Gdx.app must already be set up. definePreferencesName is overridable and runs from this
	 * constructor, before any subclass fields are initialized.
	 */
	public CondorSettings() {
		preferences = Gdx.app.getPreferences(definePreferencesName());
	}

	public String definePreferencesName() {
		// Android uses "preferences", Desktop and HeadlessDesktop use "settings.xml", and every
		// other application type uses "settings".
		switch (Gdx.app.getType()) {
		case Android:
			return "preferences";
		case Desktop:
		case HeadlessDesktop:
			return "settings.xml";
		default:
			return "settings";
		}
	}

	/**
	 * Passing a null validator means the stored value is returned unchecked.
	 */
	public String get(String key) {
		return get(key, null);
	}

	public int getAdIndex() {
		return getInteger(AdIndexKey, adIndexValidator);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, null);
	}

	/**
	 * When the key holds another type, this logs at debug level and returns false, not
	 * defaultValue; the other *Value readers likewise return 0 or null.
	 */
	public boolean getBooleanValue(String key, boolean defaultValue) {
		try {
			return preferences.getBoolean(key, defaultValue);
		}
		catch (ClassCastException cce) {
			Gdx.app.debug("spooky-gdx", "Invalid setting for key " + key, cce);
			return false;
		}
	}

	public boolean getDebugSystem() {
		return getBoolean(DebugSystemKey);
	}

	public double getDouble(String key) {
		return getDouble(key, null);
	}

	// Doubles are stored with float precision
	public double getDoubleValue(String key, double defaultValue) {
		try {
			// The default is narrowed too, so a default of 0.1d comes back as 0.10000000149011612.
			return preferences.getFloat(key, (float) defaultValue);
		}
		catch (ClassCastException cce) {
			Gdx.app.debug("spooky-gdx", "Invalid setting for key " + key, cce);
			return 0d;
		}
	}

	public float getFloat(String key) {
		return getFloat(key, null);
	}

	public float getFloatValue(String key, float defaultValue) {
		try {
			return preferences.getFloat(key, defaultValue);
		}
		catch (ClassCastException cce) {
			Gdx.app.debug("spooky-gdx", "Invalid setting for key " + key, cce);
			return 0f;
		}
	}

	public float getGameVolume() {
		// Falls back to 1f both when the key is absent and when the stored value lies outside (0,
		// 1].
		return getFloat(VolumeKey, volumeValidator, 1f);
	}

	public int getInteger(String key) {
		return getInteger(key, null);
	}

	public int getIntegerValue(String key, int defaultValue) {
		try {
			return preferences.getInteger(key, defaultValue);
		}
		catch (ClassCastException cce) {
			Gdx.app.debug("spooky-gdx", "Invalid setting for key " + key, cce);
			return 0;
		}
	}

	public String getLanguage() {
		// Falls back to "en" when no language is stored or the stored one fails nonEmptyValidator.
		return get(LanguageKey, nonEmptyValidator, "en");
	}

	public long getLong(String key) {
		return getLong(key, null);
	}

	public long getLongValue(String key, long defaultValue) {
		try {
			return preferences.getLong(key, defaultValue);
		}
		catch (ClassCastException cce) {
			Gdx.app.debug("spooky-gdx", "Invalid setting for key " + key, cce);
			return 0L;
		}
	}

	public boolean getMute() {
		return getBoolean(MuteKey);
	}

	/**
	 * Stored as a plain string with no validator; null is returned when nothing is stored.
	 */
	public String getSpookyUniverseRefreshToken() {
		return get(SpookyUniverseTokenKey);
	}

	public String getSpookyUniverseUsername() {
		return get(SpookyUniverseUsernameKey);
	}

	public String getValue(String key, String defaultValue) {
		try {
			return preferences.getString(key, defaultValue);
		}
		catch (ClassCastException cce) {
			Gdx.app.debug("spooky-gdx", "Invalid setting for key " + key, cce);
			return null;
		}
	}

	public boolean isDebug() {
		return getBoolean(DebugKey);
	}

	public boolean isTest() {
		return getBoolean(TestKey);
	}

	public void put(String key, String value) {
		put(key, value, null);
	}

	public void putBoolean(String key, boolean value) {
		putBoolean(key, value, null);
	}

	public void putBooleanValue(String key, boolean value) {
		// Every *Value write flushes at once, so each setter call persists on its own.
		preferences.putBoolean(key, value);
		preferences.flush();
	}

	public void putDouble(String key, double value) {
		putDouble(key, value, null);
	}

	public void putDoubleValue(String key, double value) {
		// The double is narrowed to float before storage, matching how getDoubleValue reads it
		// back.
		preferences.putFloat(key, (float) value);
		preferences.flush();
	}

	public void putFloat(String key, float value) {
		putFloat(key, value, null);
	}

	public void putFloatValue(String key, float value) {
		preferences.putFloat(key, value);
		preferences.flush();
	}

	public void putInteger(String key, int value) {
		putInteger(key, value, null);
	}

	public void putIntegerValue(String key, int value) {
		preferences.putInteger(key, value);
		preferences.flush();
	}

	public void putLong(String key, long value) {
		putLong(key, value, null);
	}

	public void putLongValue(String key, long value) {
		preferences.putLong(key, value);
		preferences.flush();
	}

	public void putValue(String key, String value) {
		preferences.putString(key, value);
		preferences.flush();
	}

	public void setAdIndex(int adIndex) {
		// A negative index makes this return without writing, keeping the previous value.
		putInteger(AdIndexKey, adIndex, adIndexValidator);
	}

	public void setDebug(boolean debugMode) {
		putBoolean(DebugKey, debugMode);
	}

	public void setDebugSystem(boolean debugSystem) {
		putBoolean(DebugSystemKey, debugSystem);
	}

	public void setGameVolume(float volume) {
		// A volume outside (0, 1] is dropped silently, leaving the stored volume unchanged.
		putFloat(VolumeKey, volume, volumeValidator);
	}

	public void setLanguage(String language) {
		// No validator is used on write; an empty language is only replaced by "en" when read.
		put(LanguageKey, language);
	}

	public void setMute(boolean mute) {
		putBoolean(MuteKey, mute);
	}

	public void setSpookyUniverseRefreshToken(String refreshToken) {
		put(SpookyUniverseTokenKey, refreshToken);
	}

	public void setSpookyUniverseUsername(String spookyUniverseUsername) {
		put(SpookyUniverseUsernameKey, spookyUniverseUsername);
	}

	public void setTest(boolean testMode) {
		putBoolean(TestKey, testMode);
	}

	public String get(String key, SettingValidator<String> validator) {
		return get(key, validator, null);
	}

	public boolean getBoolean(String key, BooleanSettingValidator validator) {
		return getBoolean(key, validator, false);
	}

	public double getDouble(String key, DoubleSettingValidator validator) {
		return getDouble(key, validator, 0d);
	}

	public float getFloat(String key, FloatSettingValidator validator) {
		return getFloat(key, validator, 0f);
	}

	public int getInteger(String key, IntegerSettingValidator validator) {
		return getInteger(key, validator, 0);
	}

	public long getLong(String key, LongSettingValidator validator) {
		// The int literal 0 widens to a long default of 0L.
		return getLong(key, validator, 0);
	}

	public void put(String key, String value, SettingValidator<String> validator) {
		// A failed check returns with no write and no signal to the caller.
		if (validator != null && !validator.validate(value)) {
			return;
		}
		putValue(key, value);
	}

	public void putBoolean(String key, boolean value, BooleanSettingValidator validator) {
		if (validator != null && !validator.validate(value)) {
			return;
		}
		putBooleanValue(key, value);
	}

	public void putDouble(String key, double value, DoubleSettingValidator validator) {
		if (validator != null && !validator.validate(value)) {
			return;
		}
		putDoubleValue(key, value);
	}

	public void putFloat(String key, float value, FloatSettingValidator validator) {
		if (validator != null && !validator.validate(value)) {
			return;
		}
		putFloatValue(key, value);
	}

	public void putInteger(String key, int value, IntegerSettingValidator validator) {
		if (validator != null && !validator.validate(value)) {
			return;
		}
		putIntegerValue(key, value);
	}

	public void putLong(String key, long value, LongSettingValidator validator) {
		if (validator != null && !validator.validate(value)) {
			return;
		}
		putLongValue(key, value);
	}

	/**
	 * The validator checks the value after the default is substituted. A failing value yields the
	 * default even if the default itself would fail: a missing key read with nonEmptyValidator and
	 * a null default returns null. The other typed getters below follow the same rule.
	 */
	public String get(String key, SettingValidator<String> validator, String defaultValue) {
		final String value = getValue(key, defaultValue);
		if (validator != null && !validator.validate(value)) {
			return defaultValue;
		}
		return value;
	}

	public boolean getBoolean(String key, BooleanSettingValidator validator, boolean defaultValue) {
		final boolean value = getBooleanValue(key, defaultValue);
		if (validator != null && !validator.validate(value)) {
			return defaultValue;
		}
		return value;
	}

	public double getDouble(String key, DoubleSettingValidator validator, double defaultValue) {
		final double value = getDoubleValue(key, defaultValue);
		if (validator != null && !validator.validate(value)) {
			return defaultValue;
		}
		return value;
	}

	public float getFloat(String key, FloatSettingValidator validator, float defaultValue) {
		final float value = getFloatValue(key, defaultValue);
		if (validator != null && !validator.validate(value)) {
			return defaultValue;
		}
		return value;
	}

	public int getInteger(String key, IntegerSettingValidator validator, int defaultValue) {
		// Example: with -3 written through putIntegerValue, getAdIndex reads -3, adIndexValidator
		// rejects it, and 0 is returned.
		final int value = getIntegerValue(key, defaultValue);
		if (validator != null && !validator.validate(value)) {
			return defaultValue;
		}
		return value;
	}

	public long getLong(String key, LongSettingValidator validator, long defaultValue) {
		final long value = getLongValue(key, defaultValue);
		if (validator != null && !validator.validate(value)) {
			return defaultValue;
		}
		return value;
	}
}
