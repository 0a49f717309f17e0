/*
 * Contract for anything that draws itself into a given sprite batch.
 */
package net.prideno.condor.utils;

import com.badlogic.gdx.graphics.g2d.Batch;

public interface BatchDrawable {
	void draw(Batch batch);
}
