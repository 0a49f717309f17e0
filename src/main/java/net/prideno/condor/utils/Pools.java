package net.prideno.condor.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import games.spooky.gdx.spriter.data.SpriterObject;

/**
 * Pools shared by the game loop, so that per-frame objects are reused.
 */
public class Pools {

	public static final Pool<SpriterObject> SpriterObjects = com.badlogic.gdx.utils.Pools.get(SpriterObject.class);
	public static final Pool<Vector2> Vector2 = com.badlogic.gdx.utils.Pools.get(Vector2.class);

}
