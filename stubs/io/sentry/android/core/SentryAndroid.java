package io.sentry.android.core;

import android.content.Context;

/**
 * Stand-in for the crash report service's Android start (its SDK is not on the class path and the
 * service can't be reached): init applies the configuration to a fresh options object and keeps
 * it; nothing is sent.
 */
public final class SentryAndroid {

	/** Options of the last init. */
	public static SentryAndroidOptions options;

	public interface OptionsConfiguration {
		void configure(SentryAndroidOptions options);
	}

	public static void init(Context context, OptionsConfiguration configuration) {
		options = new SentryAndroidOptions();
		configuration.configure(options);
	}
}
