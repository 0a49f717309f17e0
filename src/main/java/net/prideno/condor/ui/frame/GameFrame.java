/*
 * Builds the in-game HUD as a Table and refreshes it each frame. act polls the attached CondorGame
 * for score, fall length and current stunt, and starts fades, text updates and particles only when
 * a value changes from the matching last* field. From top to bottom, rows hold the score stacked
 * over the mute row, the altitude, the stunt label with its particle, a growing spacer and the
 * three direction buttons. setGame must run before the first act or mute change, since both use
 * game.
 */
package net.prideno.condor.ui.frame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import net.prideno.condor.Condor;
import net.prideno.condor.CondorGame;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.model.Stunt;
import net.prideno.condor.settings.CondorSettings;
import net.prideno.condor.ui.Actors;
import net.prideno.condor.ui.AspectRatio;
import net.prideno.condor.utils.particles.ParticleEffectActor;

public class GameFrame extends Table {

	public final Button leftButton, centerButton, rightButton, muteButton;
	public final Table buttonsTable;
	public final Table scoreEffectContainer;
	public final Label scoreLabel, scoreEffectLabel, altitudeLabel, stuntLabel;
	public final ParticleEffectActor stuntParticle;
	public final Translations t;
	public CondorGame game;

	/**
	 * Starts at 1, so the first growth of the score text beyond one character starts the rising
	 * effect; enter resets it for each run.
	 */
	public int lastScoreCharacterCount = 1;
	public int lastAltitude = 0;
	public long lastScore = 0;
	public Stunt lastStunt = null;
	
	public GameFrame(Skin skin, Condor condor) {
		super(skin);

		t = condor.i18n;
		
		CondorSettings settings = condor.settings;
		
		VerticalGroup labels = new VerticalGroup();
		labels.space(AspectRatio.adjustY(20));
		
		scoreLabel = new Label("Condor", skin, "bigger");
		scoreLabel.setAlignment(Align.bottom, Align.bottom);
		scoreLabel.setVisible(false);

		scoreEffectLabel = new Label("Condor", skin, "bigger");
		scoreEffectLabel.setAlignment(Align.center);
		scoreEffectContainer = new Table(skin);
		// Transform is on so the scale actions started in act are drawn; without it the container
		// would move and fade but not grow.
		scoreEffectContainer.setTransform(true);
		scoreEffectContainer.add(scoreEffectLabel).grow();

		altitudeLabel = new Label("Condor", skin, "big");
		altitudeLabel.setVisible(false);

		stuntLabel = new Label("Condor", skin, "big");
		stuntLabel.setVisible(false);
		stuntLabel.setAlignment(Align.center);

		ParticleEffect effect = condor.assets.condorParticle("Score");
		// Scaled once at construction, so later scale changes do not resize the particles.
		effect.scaleEffect(AspectRatio.scaleX * 2);
		stuntParticle = new ParticleEffectActor(effect);

		Stack stuntStack = new Stack();
		stuntStack.addActor(stuntLabel);
		stuntStack.addActor(stuntParticle);

		labels.addActor(scoreLabel);
		labels.addActor(altitudeLabel);
		labels.addActor(stuntStack);

		this.buttonsTable = new Table(skin);
		this.leftButton = new ImageButton(skin, "button-left");
		this.centerButton = new ImageButton(skin, "button-center");
		this.rightButton = new ImageButton(skin, "button-right");
		// Side buttons keep a scaled 30-unit gap from the edges, and the center cell expands
		// between them.
		buttonsTable.add(leftButton).left().padLeft(AspectRatio.scaleX(30));
		buttonsTable.add(centerButton).expand();
		buttonsTable.add(rightButton).right().padRight(AspectRatio.scaleX(30));

		muteButton = new ImageButton(skin, "button-volume");
		// The checked state is set before the listener is attached, so this initial value never
		// reaches game.setMute.
		muteButton.setChecked(settings.getMute());
		muteButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.setMute(muteButton.isChecked());
			}
		});
		Table muteTable = new Table(skin);
		muteTable.row();
		muteTable.add(muteButton);
		// The expanding empty cell pushes the mute button to the left.
		muteTable.add((Actor) null).expand();

		this.row();
		// Score and mute row share one stacked cell, and the padding Values read the current scale
		// at each layout.
		this.stack(scoreLabel, muteTable).growX().pad(AspectRatio.scaleY(30), AspectRatio.scaleX(20), AspectRatio.scaleY(15), AspectRatio.scaleX(20));
		this.row();
		this.add(altitudeLabel).padTop(AspectRatio.scaleY(20));
		this.row();
		this.add(stuntStack).padTop(AspectRatio.scaleY(20));
		this.row();
		this.add().grow();
		this.row().bottom().padBottom(AspectRatio.scaleY(30));
		this.add(buttonsTable).growX();

	}
	
	@Override
	public void act(float delta) {
		// Score
		Label scoreLabel = this.scoreLabel;
		long score = game.getScore();
		// A negative score hides the label; the hasActions checks keep each frame from restarting
		// a fade already under way.
		if (score >= 0) {
			if (score != lastScore) {
				if (!scoreLabel.isVisible() && !scoreLabel.hasActions()) {
					scoreLabel.addAction(
							Actions.sequence(
									Actions.fadeOut(0f),
									Actions.visible(true),
									Actions.fadeIn(1.5f)
									));
				}

				String newValue = t.condorScore(lastScore = score);
				int length = newValue.length();
				if (length != lastScoreCharacterCount) {
					lastScoreCharacterCount = length;

					// Example: a score text of 1234 gives an effect text of 1000, since digits 1
					// to 9 become 0 and the first 0 then becomes 1.
					if (length > 1) {
						// Scale and translate effect when the score digit count changes
						scoreEffectLabel.setText(newValue.replaceAll("[1-9]", "0").replaceFirst("0", "1"));
						Table container = scoreEffectContainer;

						// Added straight to this frame, outside any cell, so it floats over the
						// layout until the last action removes it.
						this.addActor(container);
						// Starts 53.5% across the score label and 30% up the label's parent, the
						// stack holding the score row.
						float initialX = scoreLabel.getWidth() * 0.535f;
						float initialY = scoreLabel.getParent().getY() + (scoreLabel.getParent().getHeight() * .3f);
						
						// scaleBy adds 1.4, so a scale of 1 reaches 2.4 in 0.2 s; over the next 2
						// s it shrinks back to 1, rises to 10 pixels above the screen top and
						// fades out.
						Actors.setAction(container, Actions.sequence(
								Actions.fadeIn(0f),
								Actions.visible(true),
								Actions.moveTo(initialX, initialY),
								Actions.scaleBy(1.4f, 1.4f, 0.2f),
								Actions.parallel(
										Actions.scaleTo(1f, 1f, 2f),
										Actions.moveTo(initialX, Gdx.graphics.getHeight() + 10, 2f),
										Actions.fadeOut(2f)
										),
								Actions.visible(false),
								Actions.removeActor()
								));
					}
				}

				scoreLabel.setText(newValue);
			}
		} else if (scoreLabel.isVisible() && !scoreLabel.hasActions()) {
			scoreLabel.addAction(Actions.sequence(Actions.fadeOut(0.9f), Actions.visible(false)));
		}

		// Altitude
		Label altitudeLabel = this.altitudeLabel;
		// Truncated to whole units; zero or less fades the label out.
		int altitude = (int) game.getFallLength();
		if (altitude > 0) {
			if (altitude != lastAltitude) {
				if (!altitudeLabel.isVisible() && !altitudeLabel.hasActions()) {
					altitudeLabel.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.visible(true), Actions.fadeIn(1.5f)));
				}
				altitudeLabel.setText(t.condorAltitude(lastAltitude = altitude));
			}
		} else if (altitudeLabel.isVisible() && !altitudeLabel.hasActions()) {
			altitudeLabel.addAction(Actions.sequence(Actions.fadeOut(0.9f), Actions.visible(false)));
		}

		// Stunts
		Label stuntLabel = this.stuntLabel;
		Stunt stunt = game.getCurrentStunt();
		if (stunt != null) {
			// A first stunt fades the label in; a different later stunt only swaps the text and
			// restarts the particle. Stunts are compared by reference.
			if (lastStunt == null) {
				stuntLabel.setText(t.condorStunt(stunt));
				Actors.setAction(stuntLabel, Actions.sequence(Actions.visible(true), Actions.fadeIn(0.8f)));
				lastStunt = stunt;
				stuntParticle.start();
			} else if (stunt != lastStunt) {
				stuntParticle.start();
				stuntLabel.setText(t.condorStunt(stunt));
				lastStunt = stunt;
			}
		} else {
			if (lastStunt != null) {
				Actors.setAction(stuntLabel, Actions.sequence(Actions.fadeOut(0.5f), Actions.visible(false)));
				lastStunt = null;
				stuntParticle.allowCompletion();
			}
		}

		// Runs after the checks, so actions queued this frame advance by this same delta.
		super.act(delta);
	}

	public void clickMute() {
		Actors.click(muteButton);
	}

	public void enter() {
		lastScoreCharacterCount = 1;
		Actors.setAction(scoreLabel, Actions.sequence(Actions.fadeOut(0f), Actions.visible(true), Actions.fadeIn(0.5f)));
		Actors.setAction(altitudeLabel, Actions.sequence(Actions.fadeOut(0f), Actions.visible(true), Actions.fadeIn(0.5f)));
		// Touch is restored at the start of the fade, so the buttons respond while still fading
		// in.
		Actors.setAction(muteButton,
				Actions.sequence(Actions.fadeOut(0f), Actions.visible(true), Actions.touchable(Touchable.enabled), Actions.fadeIn(0.5f)));
		Actors.setAction(buttonsTable,
				Actions.sequence(Actions.fadeOut(0f), Actions.visible(true), Actions.touchable(Touchable.enabled), Actions.fadeIn(0.5f)));
	}

	public void exit() {
		Actors.setAction(scoreLabel, Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));
		Actors.setAction(altitudeLabel, Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));
		// Touch is removed before the 0.3 s fade, so the buttons cannot be pressed while they fade
		// out.
		Actors.setAction(muteButton, Actions.sequence(Actions.touchable(Touchable.disabled), Actions.fadeOut(0.3f), Actions.visible(false)));
		Actors.setAction(buttonsTable, Actions.sequence(Actions.touchable(Touchable.disabled), Actions.fadeOut(0.3f), Actions.visible(false)));
	}

	public CondorGame getGame() {
		return game;
	}

	public boolean isCenterPressed() {
		return centerButton.isPressed();
	}

	public boolean isLeftPressed() {
		return leftButton.isPressed();
	}

	public boolean isRightPressed() {
		return rightButton.isPressed();
	}

	/**
	 * Fires only touchDown; callers pair each press method with its release method.
	 */
	public void pressCenter() {
		Actors.press(centerButton);
	}

	public void pressLeft() {
		Actors.press(leftButton);
	}

	public void pressRight() {
		Actors.press(rightButton);
	}

	public void releaseCenter() {
		Actors.unpress(centerButton);
	}

	public void releaseLeft() {
		Actors.unpress(leftButton);
	}

	public void releaseRight() {
		Actors.unpress(rightButton);
	}

	public void setGame(CondorGame game) {
		this.game = game;
	}
}
