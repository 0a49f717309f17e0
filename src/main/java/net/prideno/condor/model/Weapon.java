/*
 * Holds one weapon's sprite plus its hitbox, side flag, timer, position bounds, type and map
 * string.
 */
package net.prideno.condor.model;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Weapon extends Sprite {
	public final Rectangle hitbox = new Rectangle();
	public boolean left;
	public String map;
	public float time;
	public Vector2 minPosition, maxPosition;
	public WeaponType type;
}
