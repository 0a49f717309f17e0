/*
 * A NeighbourAppIdentifier whose installed check is a coin flip fixed at construction; launching
 * does nothing.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.math.MathUtils;

public class DummyNeighbourAppIdentifier implements NeighbourAppIdentifier {

	public boolean found;
	
	public DummyNeighbourAppIdentifier() {
		found = MathUtils.randomBoolean();
	}
	
	@Override
	public boolean isSacrificesInstalled() {
		return found;
	}

	@Override
	public void launchSacrifices(String nonce, long score) {
		return;
	}

}
