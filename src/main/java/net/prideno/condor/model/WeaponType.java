package net.prideno.condor.model;

/**
 * spriter is the weapon part of the death animation names, e.g. "Falling_Thrust_Head".
 */
public enum WeaponType {
	Thrust("Thrust"),
	Slash("Slash");

	public final String spriter;

	private WeaponType(String spriter) {
		this.spriter = spriter;
	}
}
