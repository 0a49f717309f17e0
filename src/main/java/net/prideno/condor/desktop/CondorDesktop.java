/*
 * Starts the game in a 540 by 960 desktop window, handing the command-line arguments to Condor
 * with a DummyNeighbourAppIdentifier as its neighbour finder.
 */
package net.prideno.condor.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.Array;

import net.prideno.condor.Condor;
import net.prideno.condor.utils.DummyNeighbourAppIdentifier;

public class CondorDesktop {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
		cfg.setTitle("Condor");
		cfg.setWindowedMode(540, 960);

		// Same version literal as CondorAndroid; change both together.
		Condor condor = new Condor(false, "1.5.9.113", new Array<>(args));
		condor.neighbourFinder = new DummyNeighbourAppIdentifier();
		// Native notices only go through Condor.info, and the level is dropped.
		condor.nativeNotifier = (message, level) -> Condor.info(message);

		new Lwjgl3Application(condor, cfg);
	}
}
