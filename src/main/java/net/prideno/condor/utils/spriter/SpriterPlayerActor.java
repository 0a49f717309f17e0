package net.prideno.condor.utils.spriter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Scaling;

/**
 * A scene2d widget that advances its player when acting and draws it. Its preferred size is the
 * bounds of the player's animation times the widget's scale, which scaling fits into the widget's
 * size; the middle of the bounds is drawn at the widget's centre.
 */
public class SpriterPlayerActor extends Widget {

	public final SpriterPlayer player;
	public final Rectangle bounds;
	public Scaling scaling = Scaling.fit;

	public SpriterPlayerActor(SpriterPlayer player) {
		this.player = player;
		bounds = player.getBounds(new Rectangle());
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		player.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		final Rectangle bounds = this.bounds;
		final Vector2 size = scaling.apply(getPrefWidth(), getPrefHeight(), getWidth(), getHeight());
		player.setScale(size.x / bounds.width, size.y / bounds.height);
		player.setPivot(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		player.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2);
		final Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		player.draw(batch);
	}

	@Override
	public float getPrefWidth() {
		return bounds.width * getScaleX();
	}

	@Override
	public float getPrefHeight() {
		return bounds.height * getScaleY();
	}

}
