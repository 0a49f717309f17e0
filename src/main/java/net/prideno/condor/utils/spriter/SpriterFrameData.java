package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import games.spooky.gdx.spriter.data.SpriterObject;
import games.spooky.gdx.spriter.data.SpriterSound;

import net.prideno.condor.utils.Pools;

/**
 * What the last update of a SpriterPlayer produced: the point objects by name (taken from
 * Pools.SpriterObjects, whoever removes one frees it), the names of the events and the sounds
 * whose keys fell in the time elapsed.
 */
public class SpriterFrameData {

	public final ObjectMap<String, SpriterObject> pointData = new ObjectMap<String, SpriterObject>();
	public final Array<String> events = new Array<String>();
	public final Array<SpriterSound> sounds = new Array<SpriterSound>();

	/**
	 * Frees the points left in pointData and empties everything.
	 */
	public void clear() {
		for (SpriterObject point : pointData.values()) {
			Pools.SpriterObjects.free(point);
		}
		pointData.clear();
		events.clear();
		sounds.clear();
	}

}
