/*
 * Reads command-line style parameters to pick the network place, and reads an optional nonce given
 * along with the --from-sacrifices flag.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.utils.Array;

import net.prideno.condor.services.NetworkPlaces;

public class LaunchParametersReader {

	public LaunchParametersReader() {
	}

	public LaunchParametersReader(int unused) {
	}

	public NetworkPlaces initializeNetworkPlaces(Array<String> parameters) {
		NetworkPlaces place;

		// The flags are checked in order, so "--local" wins when "--preview" is also present; with
		// neither flag, Production is used.
		if (parameters.contains("--local", false)) {
			place = NetworkPlaces.Local;
		} else if (parameters.contains("--preview", false)) {
			place = NetworkPlaces.Preview;
		} else {
			place = NetworkPlaces.Production;
		}

		return place;
	}

	public String getSacrificesNonce(Array<String> parameters) {
		if (parameters.contains("--from-sacrifices", false)) {
			for (String string : parameters) {
				// The first parameter carrying the prefix supplies the nonce, so
				// "sacrifices-nonce:abc" yields "abc"; without the flag or a match, the result is
				// null.
				if (string.startsWith("sacrifices-nonce:")) {
					return string.substring("sacrifices-nonce:"
							.length());
				}
			}
		}
		return null;
	}
	
}
