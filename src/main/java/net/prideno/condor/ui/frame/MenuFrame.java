/*
 * Builds the menu overlay: a framed content area holding a stack of panels, with a language button
 * above it and settings, restart and close buttons along the bottom. Each panel is kept both in
 * panelStack, which records the order, and as a child of contentStack, which draws it. pushPanel
 * and popPanel update both, and then let the top panel choose the bottom action actor and whether
 * close or restart is shown. enter resets the stack to a fresh scoreboard panel for the current
 * game and animates the frame in, so setGame must run first; exit fades everything out.
 */
package net.prideno.condor.ui.frame;

import static net.prideno.condor.ui.Actors.setAction;
import static net.prideno.condor.ui.AspectRatio.scaleX;
import static net.prideno.condor.ui.AspectRatio.scaleY;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import net.prideno.condor.Condor;
import net.prideno.condor.CondorGame;
import net.prideno.condor.CondorScoreBoard;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.ui.panel.BasePanel;
import net.prideno.condor.ui.panel.PanelNavigator;
import net.prideno.condor.ui.panel.ScoreboardPanel;
import net.prideno.condor.ui.panel.SettingsPanel;

public class MenuFrame extends Table implements PanelNavigator {

	public final Condor app;
	public final CondorScoreBoard scoreBoard;

	/**
	 * The central frame actor
	 */
	public final Table frame;

	/**
	 * Button letting user change app language
	 */
	public final TextButton languageButton;

	/**
	 * Label noting that the current language is community-supported
	 */
	public final Label languageSupportLabel;

	/**
	 * Button displaying the {@link SettingsPanel}
	 */
	public final ImageButton settingsButton;

	/**
	 * Button restarting the game
	 */
	public final ImageButton restartButton;

	/**
	 * Button closing the current panel
	 */
	public final ImageButton closeButton;

	/**
	 * Cell holding the action actor of the current {@link BasePanel}
	 */
	public final Cell<Table> actionTableCell;

	/**
	 * Stack of {@link BasePanel}s
	 */
	public final Stack contentStack;

	/**
	 * Panels in push order: index 0 is the base panel, which popPanel never removes, and the last
	 * element is the one currently shown.
	 */
	public final Array<BasePanel> panelStack;
	
	/**
	 * Set through setGame; enter and the restart listener both call methods on it, so it must be
	 * set before either runs.
	 */
	public CondorGame game;

	public MenuFrame(final Skin skin, final Condor app, final CondorScoreBoard scoreBoard) {
		super(skin);

		panelStack = new Array<BasePanel>();
		this.app = app;
		this.scoreBoard = scoreBoard;

		frame = new Table(skin);
		frame.setBackground("condor-window-score");
		frame.pad(scaleY(400), scaleX(225), scaleY(85), scaleX(225));

		// Starts with empty text; refresh fills in the current language name.
		languageButton = new TextButton("", skin, "button-menu");
		languageButton.getLabel().setWrap(true);
		languageButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Reads app.i18n again after the change so every stacked panel and both top labels
				// show the new texts.
				app.changeLanguage();
				refresh(app.i18n);
			}
		});

		languageSupportLabel = new Label("", skin, "special");
		languageSupportLabel.setWrap(true);

		settingsButton = new ImageButton(skin, "button-settings");
		settingsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Checking pushes a new SettingsPanel each time; unchecking drops every panel
				// above the base one through popAllPanels, including any opened from settings.
				if (((Button) actor).isChecked())
					pushPanel(new SettingsPanel(skin, app, MenuFrame.this, app.getServicesHandler()));
				else
					popAllPanels();
			}
		});

		restartButton = new ImageButton(skin, "button-restart");
		restartButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.restart();
			}
		});

		closeButton = new ImageButton(skin, "button-close");
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				popPanel();
			}
		});
		
		// Assemble components

		Table topTable = new Table(skin);
		topTable.row().top().padTop(scaleY(20));
		topTable.add(languageButton).left().size(scaleX(365), scaleY(115)).padLeft(scaleX(20));
		topTable.add(languageSupportLabel).width(scaleX(500)).expandX();

		Table bottomButtonsTable = new Table(skin);
		bottomButtonsTable.row().expandY().bottom().padBottom(scaleY(20));
		bottomButtonsTable.add(settingsButton).left().size(scaleX(160), scaleY(180)).padLeft(scaleX(20));
		// Reserves an empty, stretching cell for the top panel's action actor; the cast picks the
		// typed add overload, and updateBottomButtonsTable swaps the actor in later.
		actionTableCell = bottomButtonsTable.add((Table) null).height(scaleY(115)).growX();
		// Restart and close share one cell through a stack; updateBottomButtonsTable shows exactly
		// one of the two at a time.
		bottomButtonsTable.stack(restartButton, closeButton).right().size(scaleX(160), scaleY(180)).padRight(scaleX(20));

		Table stackTable = new Table(null); // No background on this one
		stackTable.add(frame).size(scaleX(1050), scaleY(1850)).pad(scaleY(10), scaleX(15), scaleY(60), scaleX(15));

		Table mainTable = new Table(skin);
		mainTable.row();
		mainTable.add(topTable).expand().fillX().top();
		mainTable.row();
		mainTable.add(bottomButtonsTable).expandX().fillX();

		// mainTable is stacked after stackTable, so the top and bottom button rows are drawn over
		// the framed area.
		this.stack(stackTable, mainTable).grow();

		// Define content

		contentStack = frame.stack().size(scaleX(640), scaleY(1400)).getActor();
	}

	public void enter() {
		// clearActions cancels any unfinished exit fade before the whole menu fades in over 0.2
		// seconds.
		SequenceAction show = Actions.sequence(Actions.fadeOut(0), Actions.visible(true), Actions.fadeIn(0.2f));
		clearActions(); addAction(show);

		// Animate frame and buttons in
		SequenceAction openFrame = Actions.sequence(Actions.fadeOut(0), Actions.delay(1.2f), Actions.visible(true), Actions.touchable(Touchable.enabled), Actions.fadeIn(2.8f, Interpolation.exp5Out));
		// The frame waits 1.2 seconds, then fades in over 2.8 seconds; touchable is switched back
		// on because exit disables it.
		setAction(frame, openFrame);

		SequenceAction openSettings = Actions.sequence(Actions.fadeOut(0), Actions.delay(2.5f), Actions.visible(true), Actions.touchable(Touchable.enabled), Actions.fadeIn(0.6f));
		setAction(settingsButton, openSettings);

		SequenceAction showRestart = Actions.sequence(Actions.fadeOut(0), Actions.visible(true), Actions.touchable(Touchable.enabled), Actions.fadeIn(0.3f));
		setAction(restartButton, showRestart);

		SequenceAction showLanguageButton = Actions.sequence(Actions.fadeOut(0), Actions.delay(2), Actions.visible(true), Actions.touchable(Touchable.enabled), Actions.fadeIn(0.6f));
		setAction(languageButton, showLanguageButton);

		// The label becomes visible only for a language that is not official, and its touchable
		// state is left unchanged.
		SequenceAction showLanguageLabel = Actions.sequence(Actions.fadeOut(0), Actions.delay(2), Actions.visible(!app.i18n.language.official), Actions.fadeIn(0.8f));
		setAction(languageSupportLabel, showLanguageLabel);

		// Push "main panel", in place of the panels of the previous game
		panelStack.clear();
		// Both containers are cleared together so panelStack and the drawn children stay in step;
		// clearing only one would leave old panels drawn or tracked.
		contentStack.clearChildren();
		pushPanel(new ScoreboardPanel(getSkin(), app, this, scoreBoard, game.getScore(), game.getTotalFallLength()));
		
		// Change events are off so that unchecking does not fire the listener and call
		// popAllPanels; only the checked state is reset for the next opening.
		settingsButton.setProgrammaticChangeEvents(false);
		settingsButton.setChecked(false);
		settingsButton.setProgrammaticChangeEvents(true);
	}

	public void exit() {
		SequenceAction hide = Actions.sequence(Actions.fadeIn(0), Actions.fadeOut(0.4f), Actions.visible(false));
		clearActions(); addAction(hide);

		// Input is cut at once and the frame is hidden after 0.5 seconds, by which time the 0.4
		// second fade of the whole menu has finished.
		SequenceAction closeFrame = Actions.sequence(Actions.touchable(Touchable.disabled), Actions.delay(0.5f), Actions.visible(false));
		setAction(frame, closeFrame);
		SequenceAction closeSettings = Actions.sequence(Actions.touchable(Touchable.disabled), Actions.delay(0.5f), Actions.visible(false));
		setAction(settingsButton, closeSettings);
		SequenceAction closeRestart = Actions.sequence(Actions.touchable(Touchable.disabled), Actions.delay(0.5f), Actions.visible(false));
		setAction(restartButton, closeRestart);
	}
	
	public CondorGame getGame() {
		return game;
	}
	
	/*
	 * Panel stack
	 */

	public final synchronized void popAllPanels() {
		// Removes every panel between the base and the top without animation, then pops the top
		// one with its hide animation. Example: [S, A, B, C] drops A, then B, leaving [S, C], and
		// popPanel hides C and shows S. With only one panel nothing happens.
		while (panelStack.size > 2) {
			BasePanel panel = panelStack.removeIndex(1);
			panel.remove();
		}
		popPanel();
	}

	@Override
	public void popPanel() {
		// The base panel is never popped, so with a single panel this does nothing.
		if (panelStack.size > 1) {
			BasePanel leavingPanel = panelStack.pop();
			// true asks the leaving panel to remove itself from contentStack once it is hidden.
			leavingPanel.hide(true);
			
			BasePanel topPanel = panelStack.peek();
			updateBottomButtonsTable(topPanel);
			topPanel.show();
		}
	}

	@Override
	public void pushPanel(BasePanel panel) {
		// hide(false) keeps the covered panel inside contentStack so that a later popPanel can
		// show it again.
		if (panelStack.size > 0)
			panelStack.peek().hide(false);
		// Refreshed before it is shown, so its texts match the current language from the first
		// frame.
		panel.refresh(app.i18n);
		panelStack.add(panel);

		contentStack.add(panel);
		updateBottomButtonsTable(panel);

		panel.show();
	}

	/*
	 * Refresh
	 */

	public void refresh(Translations translations) {
		// Covered panels are refreshed too, so they show the new language when they are uncovered.
		for (BasePanel panel : panelStack) {
			panel.refresh(translations);
		}

		languageButton.setText(translations.language.name);
		languageSupportLabel.setText(translations.g("condor.language.community"));
		// Visibility changes at once, without the fade used in enter.
		languageSupportLabel.setVisible(!translations.language.official);
	}
	
	public void setGame(CondorGame game) {
		this.game = game;
	}
	
	/*
	 * Helpers
	 */

	public final void updateBottomButtonsTable(BasePanel panel) {
		// Update action table actor
		Actor actionActor = panel.getActionActor();
		// A panel that returns null leaves the action cell empty.
		actionTableCell.setActor(actionActor);
		
		// Update restart/close buttons
		boolean canBeClosed = panel.canBeClosed();
		restartButton.setVisible(!canBeClosed);
		closeButton.setVisible(canBeClosed);
	}
}
