/*
 * Shows the online leaderboard as an eleven-slot ranked list that switches between the Score and
 * Fall boards. Two toggle buttons in a ButtonGroup call setCurrentLeaderboard, which writes each
 * entry into a LeaderboardTableRow child and then calls refresh to set the title to match the
 * chosen board. The two entry lists and the player id are fixed at construction, so switching
 * boards only re-reads them. show fades in the panel and the separate buttons table, then clicks
 * the scores toggle. hide fades both out.
 */
package net.prideno.condor.ui.panel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;
import static net.prideno.condor.services.CondorLeaderboard.Fall;
import static net.prideno.condor.services.CondorLeaderboard.Score;
import static net.prideno.condor.ui.AspectRatio.scaleX;
import static net.prideno.condor.ui.AspectRatio.scaleY;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import net.prideno.condor.Condor;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.services.CondorLeaderboard;
import net.prideno.condor.services.LeaderboardEntry;
import net.prideno.condor.ui.Actors;

public class LeaderboardPanel extends BasePanel {

	/**
	 * Compared with each entry's player id to pick the row drawn with the "me" background.
	 */
	public final String playerId;
	/**
	 * Read only when the Score board is selected, in iteration order; it must be non-null because
	 * the for-each loop reads it directly.
	 */
	public final Iterable<LeaderboardEntry> leaderboardScores;
	public final Iterable<LeaderboardEntry> leaderboardFalls;
	public final Label leaderboardTitleLabel;
	public final TextButton leaderboardFallsButton;
	public final TextButton leaderboardScoresButton;
	public final Table leaderboardMenuButtonsTable;
	
	/**
	 * Stays null until a toggle is first selected; while it is null, refresh shows the best-score
	 * title.
	 */
	public CondorLeaderboard currentLeaderboard = null;

	public LeaderboardPanel(final Skin skin, final PanelNavigator navigator, final Condor app, String playerId, Iterable<LeaderboardEntry> leaderboardScores, Iterable<LeaderboardEntry> leaderboardFalls) {
		super(skin);
		
		this.playerId = playerId;
		this.leaderboardScores = leaderboardScores;
		this.leaderboardFalls = leaderboardFalls;
		
		// This label is child 0 of the table, and setCurrentLeaderboard casts children from index
		// 1 onward to rows, so nothing may be added before or between the rows.
		leaderboardTitleLabel = new Label("", skin, "special");
		leaderboardTitleLabel.setAlignment(Align.center);
		add(leaderboardTitleLabel);
		
		// Eleven slots, so at most eleven entries are shown from either board.
		for (int i = 0; i < 11; i++) {
			row();
			add(new LeaderboardTableRow(skin)).size(scaleX(600), scaleY(90)).padTop(scaleY(20));
		}
		
		// The group keeps one toggle checked, and the button that loses its check also fires a
		// change event, so each listener reacts only when its own button is checked.
		ButtonGroup<TextButton> rankType = new ButtonGroup<TextButton>();
		leaderboardFallsButton = new TextButton("", skin, "button-menu-toggle");
		rankType.add(leaderboardFallsButton);
		leaderboardFallsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (leaderboardFallsButton.isChecked()) {
					setCurrentLeaderboard(app.i18n, Fall);
				}
			}
		});
		leaderboardScoresButton = new TextButton("", skin, "button-menu-toggle");
		rankType.add(leaderboardScoresButton);
		leaderboardScoresButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (leaderboardScoresButton.isChecked()) {
					setCurrentLeaderboard(app.i18n, Score);
				}
			}
		});

		ImageButton closeButton = new ImageButton(skin, "button-close");
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				navigator.popPanel();
			}
		});
		
		// This table is not added to the panel. It is returned by getActionActor and faded
		// separately in show and hide.
		leaderboardMenuButtonsTable = new Table(skin);
		
		leaderboardMenuButtonsTable.row();
		leaderboardMenuButtonsTable.add(leaderboardScoresButton).size(scaleX(280), scaleY(115)).expandX();
		leaderboardMenuButtonsTable.add(leaderboardFallsButton).size(scaleX(280), scaleY(115)).expandX();
	}
	
	@Override
	public boolean canBeClosed() {
		return true;
	}
	
	@Override
	public Actor getActionActor() {
		return leaderboardMenuButtonsTable;
	}
	
	@Override
	public void hide(boolean remove) {
		SequenceAction sequence = sequence(
			fadeOut(.5f),
			visible(false),
			remove ? Actions.removeActor() : delay(0)
		);
		// Clearing first drops an unfinished show fade, so the fade-in and fade-out do not both
		// run at once.
		clearActions();
		addAction(sequence);
		
		// Touch is turned off before the fade, so the toggles cannot be used while they disappear.
		Actors.setAction(leaderboardMenuButtonsTable,  Actions.sequence(
			touchable(Touchable.disabled),
			fadeOut(.5f),
			visible(false)
		));
	}
	
	@Override
	public void refresh(Translations i18n) {
		leaderboardTitleLabel.setText(currentLeaderboard == Fall ? i18n.g("condor.scoreboard.best.fall") : i18n.g("condor.scoreboard.best.score"));
		leaderboardFallsButton.setText(i18n.g("condor.scoreboard.showfall"));
		leaderboardScoresButton.setText(i18n.g("condor.scoreboard.showscore"));
	}
	
	public final void setCurrentLeaderboard(final Translations i18n, CondorLeaderboard leaderboard) {
		// If the same board is chosen again, the method returns at once and leaves the rows as
		// they are.
		if (currentLeaderboard == leaderboard)
			return;
		
		currentLeaderboard = leaderboard;
		
		// Example: with 7 entries and 12 children, rows 1 to 7 are filled and rows 8 to 11 are
		// cleared by the second loop. Entries past the eleventh are ignored.
		Iterable<LeaderboardEntry> entries = leaderboard == Fall ? leaderboardFalls : leaderboardScores;
		Array<Actor> rows = getChildren();
		int n = rows.size;
		// Child 0 is the title label, rows start at index 1
		int i = 1;
		for (LeaderboardEntry entry : entries) {
			if (i >= n)
				break;
			LeaderboardTableRow row = (LeaderboardTableRow) rows.get(i);
			final long score = entry.getScore();
			final long rank = entry.getRank();
			row.setEnabled(true);
			// The entry's player id must be non-null, because equals is called on it.
			row.setCurrent(entry.getPlayerId().equals(playerId));
			row.setRank(rank);
			row.setSource(entry.getSource());
			row.setPlayer(entry.getPlayerName());
			// Fall values use the altitude format and scores use the plain highscore format.
			row.setScore(leaderboard == Fall ? i18n.condorHighscoreAltitude(score) : i18n.condorHighscore(score));
			i++;
		}
		// Unused slots are hidden but keep the "others" background, so every slot is still drawn.
		for (; i < n; i++) {
			LeaderboardTableRow row = (LeaderboardTableRow) rows.get(i);
			row.setEnabled(false);
			row.setCurrent(false);
		}
		
		// Called last so the title matches the board just loaded.
		refresh(i18n);
	}
	
	@Override
	public void show() {
		// fadeOut(0) sets alpha to zero at once, so the fade-in always starts from fully
		// transparent.
		SequenceAction sequence = sequence(
			fadeOut(0f),
			visible(true),
			fadeIn(.5f)
		);
		clearActions();
		addAction(sequence);
		
		// The toggles become touchable only after their fade-in ends.
		Actors.setAction(leaderboardMenuButtonsTable,  Actions.sequence(
			fadeOut(0f),
			visible(true),				
			fadeIn(.5f),
			touchable(Touchable.childrenOnly)
		));

		// If this click checks the scores toggle, its listener loads the Score board. If Score is
		// already current, the guard keeps the rows as they are.
		Actors.click(leaderboardScoresButton);
	}
	
	/**
	 * One leaderboard slot, laid out left to right as source icon, rank stack, name and score. The
	 * rank image and the rank number share one stack cell.
	 */
	public static class LeaderboardTableRow extends Table {
		
		public final Image rankImage;
		public final Label rankLabel;
		public final Stack rankStack;
		public final Image sourceImage;
		public final Label nameLabel;
		public final Label scoreLabel;
		
		public LeaderboardTableRow(Skin skin) {
			super(skin);
			
			padLeft(scaleX(10));
			padRight(scaleX(15));
			
			// Starts with no drawable. setRank and setSource assign one later.
			rankImage = new Image(null, Scaling.none, Align.center);
			rankLabel = new Label("", skin, "date");
			rankLabel.setAlignment(Align.center);
			sourceImage = new Image(null, Scaling.none, Align.center);
			nameLabel = new Label("", skin, "date");
			nameLabel.setEllipsis("...");
			nameLabel.setAlignment(Align.left);
			scoreLabel = new Label("", skin, "special");
			scoreLabel.setEllipsis("...");
			scoreLabel.setAlignment(Align.right);
			
			row();
			// The negative pad moves the source icon 50 scaled units left of the row's own
			// padding.
			add(sourceImage).padLeft(scaleX(-50));
			rankStack = stack(rankImage, rankLabel).size(scaleX(90), scaleY(90)).padRight(scaleX(10)).getActor();
			add(nameLabel).width(scaleX(305));
			add(scoreLabel).width(scaleX(170));
		}
		
		public void setCurrent(boolean isCurrent) {
			// The background name is looked up in the row's skin.
			setBackground(isCurrent ? "condor-rank-slot-me" : "condor-rank-slot-others"); 
		}
		
		public void setEnabled(boolean enabled) {
			rankStack.setVisible(enabled);
			// setSource shows the icon again for an enabled row
			if (!enabled) sourceImage.setVisible(false);
			nameLabel.setVisible(enabled);
			scoreLabel.setVisible(enabled);
		}
		
		public void setPlayer(String username) {
			nameLabel.setText(username);
		}

		public void setRank(long rank) {
			// Ranks 1 to 3 show a medal drawable and hide the number. Any other rank shows its
			// digits, so rank 7 shows "7".
			switch ((int)rank) {
			case 1:
				rankLabel.setVisible(false);
				rankImage.setVisible(true);
				rankImage.setDrawable(getSkin(), "condor_rank1");
				break;
			case 2:
				rankLabel.setVisible(false);
				rankImage.setVisible(true);
				rankImage.setDrawable(getSkin(), "condor_rank2");
				break;
			case 3:
				rankLabel.setVisible(false);
				rankImage.setVisible(true);
				rankImage.setDrawable(getSkin(), "condor_rank3");
				break;
			default:
				rankLabel.setVisible(true);
				rankImage.setVisible(false);
				rankLabel.setText(Long.toString(rank));
			}
		}
		
		public void setScore(String score) {
			scoreLabel.setText(score);
		}
		
		public void setSource(String source) {
			// "Google" is tested before "Center". A source that contains neither hides the icon,
			// and source must be non-null.
			if (source.contains("Google")) {
				sourceImage.setVisible(true);
				sourceImage.setDrawable(getSkin(), "condor-googleplay_mini");
			}
			else if (source.contains("Center")) {
				sourceImage.setVisible(true);
				sourceImage.setDrawable(getSkin(), "condor-gamecenter_mini");
			}
			else {
				sourceImage.setVisible(false);
			}
		}

	}

}
