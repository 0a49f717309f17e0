/*
 * A batch-drawn, disposable effect with a descriptor and a name, updated each frame from a parent
 * Spriter player and one of its points, with foreground and background flags.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.utils.Disposable;

import games.spooky.gdx.spriter.data.SpriterObject;

import net.prideno.condor.utils.spriter.SpriterPlayer;

public interface EffectDrawable extends BatchDrawable, Disposable {

	// Base info
	
	String descriptor();
	
	String name();
	
	// Points in parent
	
	boolean update(float parentX, float parentY, SpriterPlayer parent, SpriterObject point, float delta);
	
	// Rendering
	
	boolean foreground();
	
	boolean background();
	
}
