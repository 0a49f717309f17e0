/*
 * Plays a Spriter animation as an effect attached to a parent player, starting from the parent's
 * alpha, angle, pivot, position and scale. Each update call can make the effect follow an object
 * of the parent by combining the parent's transform with the object's, then advances the
 * animation. update reports whether a one-time effect has finished, and the caller uses that to
 * decide when to drop it.
 */
package net.prideno.condor.utils.spriter;

import games.spooky.gdx.spriter.data.SpriterAnimation;
import games.spooky.gdx.spriter.data.SpriterObject;

import net.prideno.condor.utils.EffectDrawable;

public class SpriterEffectDrawable extends SpriterPlayer implements EffectDrawable {

	public final String name;
	/**
	 * Set true by the finish listener; without oneTimeOnly no listener is added to set it.
	 */
	public boolean ended = false;
	public final boolean background;
	public final boolean foreground;
	public final String descriptor;
	
	public SpriterEffectDrawable(SpriterFastEntity entity, String name, String animation, boolean background, boolean foreground, String descriptor, SpriterPlayer parent, boolean oneTimeOnly) {
		super(entity, animation);
		
		this.name = name;
		this.background = background;
		this.foreground = foreground;
		this.descriptor = descriptor;
		
		setAlpha(parent.getAlpha());
		setAngle(parent.getAngle());
		setPivot(parent.getPivotX(), parent.getPivotY());
		setPosition(parent.getX(), parent.getY());
		setScale(parent.getScaleX(), parent.getScaleY());
		
		if (oneTimeOnly) {
			addAnimationListener(new SpriterPlayerAdapter() {
				@Override
				public void onAnimationFinished(SpriterPlayer player, SpriterAnimation animation) {
					// The listener removes itself so it only fires once.
					player.removeAnimationListener(this);
					ended = true;
				}
			});
		}
	}

	@Override
	public boolean background() {
		return background;
	}

	@Override
	public String descriptor() {
		return descriptor;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public boolean foreground() {
		return foreground;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public boolean update(float x, float y, SpriterPlayer parent, SpriterObject object, float delta) {
		if (object != null) {
			// Follow the parent object's transform
			
			final float scaleX = parent.getScaleX(), scaleY = parent.getScaleY();
			setAlpha(parent.getAlpha() * object.alpha);
			setAngle(parent.getAngle() + object.angle);
			setPivot(parent.getPivotX(), parent.getPivotY());
			// Object offsets are scaled by the parent scale, e.g. x 100, scaleX 2, object.x 10
			// gives 120.
			setPosition(x + scaleX * object.x, y + scaleY * object.y);
			setScale(scaleX * object.scaleX, scaleY * object.scaleY);
		}
		
		// Advance the animation
		update(delta);
		
		// This is read after update(delta), so a finish during this step is reported now.
		return ended;
	}

}
