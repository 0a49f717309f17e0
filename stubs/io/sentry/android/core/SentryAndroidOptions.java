/*
 * Holds each value the configuration sets in a public field; unlike the Sentry SDK, no setter here
 * changes any reporting behavior.
 */
package io.sentry.android.core;

/**
 * Stand-in for the crash report service's Android options: holds what the configuration sets.
 */
public class SentryAndroidOptions {

	public String dsn;
	public String release;
	public boolean enableAutoSessionTracking;
	public boolean attachServerName;
	public boolean traceSampling;
	public boolean sendClientReports;
	public boolean enableUserInteractionBreadcrumbs;
	public boolean sendModules;
	public boolean enableScreenTracking;

	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public void setEnableAutoSessionTracking(boolean enableAutoSessionTracking) {
		this.enableAutoSessionTracking = enableAutoSessionTracking;
	}

	public void setAttachServerName(boolean attachServerName) {
		this.attachServerName = attachServerName;
	}

	public void setTraceSampling(boolean traceSampling) {
		this.traceSampling = traceSampling;
	}

	public void setSendClientReports(boolean sendClientReports) {
		this.sendClientReports = sendClientReports;
	}

	public void setEnableUserInteractionBreadcrumbs(boolean enableUserInteractionBreadcrumbs) {
		this.enableUserInteractionBreadcrumbs = enableUserInteractionBreadcrumbs;
	}

	public void setSendModules(boolean sendModules) {
		this.sendModules = sendModules;
	}

	public void setEnableScreenTracking(boolean enableScreenTracking) {
		this.enableScreenTracking = enableScreenTracking;
	}
}
