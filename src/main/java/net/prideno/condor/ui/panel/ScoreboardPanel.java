/*
 * Shows the end-of-run summary: a taunt, this run's fall and score side by side, and two local
 * best lists, scores and falls, read from CondorScoreBoard. refresh fills every text and history
 * row. The constructor only builds empty rows, one per scoreboard capacity slot. The leaderboard
 * button asks the services handler for the user id, then for both online boards, and pushes a
 * LeaderboardPanel with them. Either failure puts the button back. show fades the panel in,
 * reveals the button after a short delay, and disables it when the player is not logged in.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import net.prideno.condor.Condor;
import net.prideno.condor.CondorScoreBoard;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.services.CondorLeaderboard;
import net.prideno.condor.services.CondorServicesHandler;
import net.prideno.condor.services.LeaderboardEntry;
import net.prideno.condor.services.ServiceCallback;
import net.prideno.condor.services.ServiceResponse;
import net.prideno.condor.ui.Actors;

public class ScoreboardPanel extends BasePanel {

	public final Label tauntLabel;
	public final Label altitudeTitleLabel;
	public final Label scoreTitleLabel;
	public final Label altitudeLabel;
	public final Label scoreLabel;
	public final Label scoresLabel;
	public final Table scoresTable;
	public final Label fallsLabel;
	public final Table fallsTable;
	public final TextButton leaderboardButton;
	public final Table leaderboardButtonContainer;
	public final CondorScoreBoard scoreBoard;
	public final CondorServicesHandler servicesHandler;
	
	/**
	 * Values of the run just finished. They are shown in the histogram and are not taken from
	 * scoreBoard.
	 */
	public final long score;
	public final double fall;

	public ScoreboardPanel(Skin skin, final Condor condor, final PanelNavigator navigator, CondorScoreBoard scoreBoard, long score, double fall) {
		super(skin);
		this.scoreBoard = scoreBoard;
		this.servicesHandler = condor.getServicesHandler();
		this.score = score;
		this.fall = fall;
		
		// here is the arrangement of the actors :
		// tauntLabel
		// histogram table (title, labels)
		// Score list label
		// Score list table
		// Fall list label
		// Fall list table
		
		tauntLabel = new Label("Condor", skin, "big");
		// Wrapping keeps the taunt that refresh sets inside its 640-wide cell.
		tauntLabel.setWrap(true);
		tauntLabel.setAlignment(Align.center);
		
		// Histogram
		
		Table histogram = new Table(skin);
		
		altitudeTitleLabel = new Label("", skin, "big");
		altitudeTitleLabel.setAlignment(Align.center);
		scoreTitleLabel = new Label("", skin, "big");
		scoreTitleLabel.setAlignment(Align.center);
		altitudeLabel = new Label("", skin, "big");
		altitudeLabel.setAlignment(Align.center);
		scoreLabel = new Label("", skin, "big");
		scoreLabel.setAlignment(Align.center);
		
		// The first row holds the two titles and the second row their values. uniformX gives the
		// two value cells equal widths.
		histogram.row().growX();
		histogram.add(altitudeTitleLabel);
		histogram.add(scoreTitleLabel);
		histogram.row().growX().uniformX();
		histogram.add(altitudeLabel);
		histogram.add(scoreLabel);
		
		// Build table
		
		row();
		add(tauntLabel).size(scaleX(640), scaleY(200));
		row();
		add(histogram).size(scaleX(600), scaleY(200));

		// Each list gets exactly one row per scoreboard slot. updateRows shows no more values than
		// there are rows.
		final int capacity = scoreBoard.getCapacity();

		scoresLabel = new Label("", skin, "special");
		scoresLabel.setAlignment(Align.bottom);

		scoresTable = new Table(skin);
		for (int i = 0; i < capacity; i++) {
			scoresTable.row();
			scoresTable.add(new ScoreTableRow(skin)).size(scaleX(600), scaleY(90)).padTop(scaleY(10));
		}

		fallsLabel = new Label("", skin, "special");
		fallsLabel.setAlignment(Align.bottom);

		fallsTable = new Table(skin);
		for (int i = 0; i < capacity; i++) {
			fallsTable.row();
			fallsTable.add(new ScoreTableRow(skin)).size(scaleX(600), scaleY(90)).padTop(scaleY(10));
		}
		
		row();
		add(scoresLabel).size(scaleX(600), scaleY(100));
		row();
		add(scoresTable).size(scaleX(600), scaleY(400));
		row();
		add(fallsLabel).size(scaleX(600), scaleY(100));
		row();
		add(fallsTable).size(scaleX(600), scaleY(400));
		
		leaderboardButton = new TextButton("", skin, "button-menu");
		leaderboardButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The button enters its waiting state before the request. The success path and
				// both failure paths leave it through stopWaitingForLeaderboard.
				waitForLeaderboard();
				servicesHandler.getUserId(new ServiceCallback<String>() {
					@Override
					public void onSuccess(final String playerId, ServiceResponse response) {
						// Scores are requested only after the user id arrives, so the new panel
						// can highlight the player's own entries.
						servicesHandler.getScores(new ServiceCallback<ObjectMap<CondorLeaderboard,Array<LeaderboardEntry>>>(){
							@Override
							public void onSuccess(ObjectMap<CondorLeaderboard, Array<LeaderboardEntry>> results, ServiceResponse response) {
								stopWaitingForLeaderboard();
								// Each board's entry array is looked up by its CondorLeaderboard
								// key.
								navigator.pushPanel(new LeaderboardPanel(skin, navigator, condor, playerId, results.get(Score), results.get(Fall)));
							}
							@Override
							public void onFailure(ServiceResponse response) {
								leaderboardFailed();
							}
						});
					}
					@Override
					public void onFailure(ServiceResponse response) {
						leaderboardFailed();
					}
				});
			}
		});
		
		// The container is not added to this panel. It is exposed only through getActionActor.
		leaderboardButtonContainer = new Table(skin);
		leaderboardButtonContainer.add(leaderboardButton).size(scaleX(365), scaleY(115)).expand();
	}
	
	@Override
	public boolean canBeClosed() {
		// The panel cannot be closed, unlike the leaderboard panel it opens.
		return false;
	}
	
	@Override
	public Actor getActionActor() {
		return leaderboardButtonContainer;
	}

	@Override
	public void hide(boolean remove) {
		// Only the panel itself fades. The button container is left to whatever code animates the
		// action actor.
		SequenceAction sequence = sequence(
			fadeOut(.5f),
			visible(false),
			remove ? Actions.removeActor() : delay(0)
		);
		clearActions();
		addAction(sequence);
	}
	
	/**
	 * No message is shown on failure; the button just leaves its waiting state.
	 */
	public final void leaderboardFailed() {
		stopWaitingForLeaderboard();
	}
	
	@Override
	public void refresh(Translations i18n) {
		altitudeTitleLabel.setText(i18n.g("condor.scoreboard.fall"));
		scoreTitleLabel.setText(i18n.g("condor.scoreboard.score"));
		scoresLabel.setText(i18n.g("condor.scoreboard.best.score"));
		fallsLabel.setText(i18n.g("condor.scoreboard.best.fall"));
		tauntLabel.setText(i18n.condorLost());
		
		scoreLabel.setText(i18n.condorScore(score));
		// Casting to int truncates the fall, so 1234.9 shows as 1234.
		altitudeLabel.setText(i18n.condorAltitude((int) fall));
		
		// The scores list is filled first and the falls list second, using the same routine with
		// the altitude flag off and then on.
		Array<long[]> scores = scoreBoard.getScores();
		long latestScore = scoreBoard.getLatestScore();

		updateRows(i18n, scores, latestScore, scoresTable.getChildren(), false);
		
		Array<long[]> falls = scoreBoard.getFalls();
		long latestFall = scoreBoard.getLatestFall();

		updateRows(i18n, falls, latestFall, fallsTable.getChildren(), true);
		
		leaderboardButton.setText(i18n.g("condor.scoreboard.leaderboard"));
	}
	
	// Each history row holds the date at index 0 and the value at index 1
	public final void updateRows(Translations i18n, Array<long[]> values, long latestValue, Array<Actor> rows, boolean altitude) {
		// Example: values [[d1,500],[d2,300]] with latest 300 and 5 rows gives row 0 showing 500,
		// row 1 showing 300 highlighted, and rows 2 to 4 hidden.
		final int m = rows.size;
		final int n = values.size;
		for (int i = 0; i < m; i++) {
			ScoreTableRow row = (ScoreTableRow) rows.get(i);
			if (i < n) {
				long[] historyRow = values.get(i);
				final long value = historyRow[1];
				row.setEnabled(true);
				row.setDate(i18n.date(i18n.condorDateFormat, historyRow[0]));
				row.setScore(altitude ? i18n.condorHighscoreAltitude(value) : i18n.condorHighscore(value));
				// Matching is by value, so every listed entry equal to the latest value is
				// highlighted.
				row.setCurrent(value == latestValue);
			}
			else {
				row.setEnabled(false);
				row.setCurrent(false);
			}
		}
	}
	
	@Override
	public void show() {
		SequenceAction sequence = sequence(
			fadeOut(0f),
			visible(true),
			fadeIn(.5f)
		);
		clearActions();
		addAction(sequence);
		
		// Touch is off at once so the button cannot be tapped during the 0.2-second delay. The
		// action turns touch back on just before the fade-in.
		leaderboardButton.setTouchable(Touchable.disabled);
		Actors.setAction(leaderboardButton,  Actions.sequence(
			fadeOut(0f),
			delay(0.2f),
			visible(true),
			touchable(Touchable.enabled),
			fadeIn(.6f)
		));
		
		// The disabled flag is set from the login state each time the panel is shown.
		leaderboardButton.setDisabled(!servicesHandler.isSpookyUniverseLoggedIn());
	}
	
	public final void stopWaitingForLeaderboard() {
		Actors.prettyEnable(leaderboardButton);
	}

	public final void waitForLeaderboard() {
		Actors.prettyDisable(leaderboardButton);
	}

	/**
	 * One history slot with the date on the left and the value on the right. The value is given a
	 * fixed width with an ellipsis for long text.
	 */
	public static class ScoreTableRow extends Table {

		public final Label dateLabel;
		public final Label scoreLabel;

		public ScoreTableRow(Skin skin) {
			super(skin);
			
			dateLabel = new Label("", skin, "date");
			scoreLabel = new Label("", skin, "special");
			scoreLabel.setEllipsis("...");
			scoreLabel.setAlignment(Align.right);
			
			row().expandX();
			add(dateLabel).align(Align.left).padLeft(scaleX(20));
			add(scoreLabel).width(scaleX(290)).padRight(scaleX(20));
		}
		
		public void setCurrent(boolean isCurrent) {
			setBackground(isCurrent ? "condor-rank-slot-me" : "condor-rank-slot-others"); 
		}
		
		public void setDate(String date) {
			dateLabel.setText(date);
		}
		
		public void setEnabled(boolean enabled) {
			// Only the labels are hidden, so a disabled slot still draws its background.
			dateLabel.setVisible(enabled);
			scoreLabel.setVisible(enabled);
		}
		
		public void setScore(String score) {
			scoreLabel.setText(score);
		}

	}

}
