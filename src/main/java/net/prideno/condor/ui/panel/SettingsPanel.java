/*
 * Builds a settings panel with a username/password form for the Spooky Universe service and a
 * button that opens the credits. The login button is a toggle whose checked state follows the
 * login state: checking it sends the credentials through the services handler, and unchecking it
 * logs out. Each state change ends in refresh, which asks the handler whether a session exists and
 * then shows or hides the form and relabels the button. show re-syncs the toggle from the handler
 * without firing its listener, and act decides every frame whether the toggle may be pressed.
 */
package net.prideno.condor.ui.panel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;
import static net.prideno.condor.ui.AspectRatio.scaleX;
import static net.prideno.condor.ui.AspectRatio.scaleY;
import static net.prideno.condor.utils.StringUtils.isNullOrBlank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import net.prideno.condor.Condor;
import net.prideno.condor.i18n.Translations;
import net.prideno.condor.services.CondorServicesHandler;
import net.prideno.condor.services.auth.KeycloakUserInformation;
import net.prideno.condor.services.http.RemoteRequestCallback;
import net.prideno.condor.ui.Actors;

public class SettingsPanel extends BasePanel {

	public final Condor app;
	public final CondorServicesHandler servicesHandler;

	public final Label titleLabel;

	public final Label spookyUniverseLabel, spookyUniverseUsernameLabel;
	public final TextField spookyUniverseUsernameTextfield, spookyUniversePasswordTextfield;
	public final TextButton spookyUniverseButton;

	public final TextButton creditsButton;

	public SettingsPanel(final Skin skin, final Condor app, final PanelNavigator navigator, final CondorServicesHandler servicesHandler) {
		super(skin);
		this.app = app;
		this.servicesHandler = servicesHandler;

		// Skin colour used to highlight the logged-in user name.
		Color featured = skin.getColor("epic");

		titleLabel = new Label("", skin, "bigger");

		spookyUniverseLabel = new Label("", skin, "big");
		spookyUniverseUsernameLabel = new Label("", skin, "big");
		spookyUniverseUsernameLabel.setAlignment(Align.center);
		spookyUniverseUsernameLabel.setColor(featured);

		spookyUniverseUsernameTextfield = new TextField("", skin);

		spookyUniversePasswordTextfield = new TextField("", skin);
		// Masks the typed password with asterisks.
		spookyUniversePasswordTextfield.setPasswordCharacter('*');
		spookyUniversePasswordTextfield.setPasswordMode(true);

		spookyUniverseButton = new TextButton("", skin, "button-menu");
		// Fires when the toggle flips, either from a click or from a programmatic setChecked while
		// change events are enabled; the failure path and show turn those events off so their
		// resets never reach this listener.
		spookyUniverseButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				final TextButton button = (TextButton) actor;
				// A checked button means the user just asked to log in, and an unchecked one means
				// logout was requested.
				if (button.isChecked()) {
					// Disable
					
					Actors.prettyDisable(button);
					
					// Sends the current field contents; the button stays disabled until one of the
					// callbacks re-enables it.
					servicesHandler.spookyUniverseLogin(spookyUniverseUsernameTextfield.getText(), spookyUniversePasswordTextfield.getText(),
							new RemoteRequestCallback<KeycloakUserInformation>() {
						@Override
						public void onSuccess(KeycloakUserInformation result) {
							Actors.prettyEnable(button);
							
							// On success the password is cleared and the name returned by the
							// service fills the label stacked over the form, which refresh then
							// reveals by hiding the fields.
							spookyUniversePasswordTextfield.setText("");
							spookyUniverseUsernameLabel.setText(result.getName());
							
							refresh(app.i18n);
						}
						@Override
						public void onFailure(Throwable throwable) {
							Actors.prettyEnable(button);
	
							// Unchecks the toggle with programmatic events off, so this reset does
							// not re-enter the listener and trigger a logout for a session that
							// never started.
							button.setTouchable(Touchable.enabled);
							button.setProgrammaticChangeEvents(false);
							button.setChecked(false);
							button.setProgrammaticChangeEvents(true);
							spookyUniverseUsernameLabel.setText("");
	
							refresh(app.i18n);
							
							app.toast(throwable.getLocalizedMessage(), true);
						}
					});
				}
				else {
					// Disconnect
					servicesHandler.spookyUniverseLogout();
					
					// Clears the password and the displayed name so only the username is left in
					// the form.
					spookyUniversePasswordTextfield.setText("");
					spookyUniverseUsernameLabel.setText("");
				}

				// Runs right after the login request is issued or the logout is done, so the panel
				// matches the handler's current state even before a callback arrives.
				refresh(app.i18n);
			}
		});

		creditsButton = new TextButton("Credits", skin, "button-menu");
		creditsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Each click pushes a new credits panel instance onto the navigator.
				navigator.pushPanel(new CreditsPanel(skin, app));
			}
		});

		// The two text fields sit in their own table so the whole form can share one cell with the
		// username label.
		Table formTable = new Table(skin);
		formTable.row();
		formTable.add(spookyUniverseUsernameTextfield).growX().pad(scaleY(0), scaleX(10), scaleY(15), scaleX(10));
		formTable.row();
		formTable.add(spookyUniversePasswordTextfield).growX().pad(scaleY(0), scaleX(10), scaleY(15), scaleX(10));

		row().padBottom(scaleY(20));
		add(titleLabel).expandX().center();

		row().padTop(scaleY(20));
		add(spookyUniverseLabel).expandX().center();
		row();
		// Label and form occupy the same cell; refresh hides the fields while logged in, which
		// leaves only the label visible, and the label is emptied on logout so only the form
		// shows.
		stack(spookyUniverseUsernameLabel, formTable).growX();
		row();
		add(spookyUniverseButton).expandX().center();

		row();
		add(creditsButton).expand().center().bottom().padBottom(scaleY(20));
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		Button button = spookyUniverseButton;
		// Disables the toggle while it is unchecked and either field is blank; a checked toggle is
		// never disabled here, so logout stays available. For example, unchecked with username
		// "bob" and an empty password gives disabled true.
		button.setDisabled(!button.isChecked() && (isNullOrBlank(spookyUniversePasswordTextfield.getText()) || isNullOrBlank(spookyUniverseUsernameTextfield.getText())));
	}

	@Override
	public void show() {
		// Starts fully transparent, makes the panel visible, then fades in over half a second;
		// clearing first drops any pending hide sequence, which could otherwise hide or remove the
		// panel afterwards.
		SequenceAction action = sequence(fadeOut(0), visible(true), fadeIn(.5f));
		clearActions();
		addAction(action);
		
		// Update service state
		boolean serviceConnected = servicesHandler.isSpookyUniverseLoggedIn();
		
		// Syncs the toggle with events suppressed, so showing the panel never triggers a login or
		// logout.
		spookyUniverseButton.setProgrammaticChangeEvents(false);
		spookyUniverseButton.setChecked(serviceConnected);
		spookyUniverseButton.setProgrammaticChangeEvents(true);
		// Prefills the username from settings; the name label is filled only when a session
		// exists.
		spookyUniverseUsernameTextfield.setText(app.getSettings().getSpookyUniverseUsername());
		if (serviceConnected) {
			spookyUniverseUsernameLabel.setText(app.getSettings().getSpookyUniverseUsername());
		}

		refresh(app.i18n);
	}

	@Override
	public void hide(boolean remove) {
		// When not removing, delay(0) is a no-op last step, so the panel stays attached and only
		// becomes invisible.
		SequenceAction action = sequence(fadeOut(.5f), visible(false), remove ? Actions.removeActor() : delay(0));
		clearActions();
		addAction(action);
	}

	@Override
	public Actor getActionActor() {
		return null;
	}

	@Override
	public boolean canBeClosed() {
		return false;
	}

	@Override
	public void refresh(Translations trans) {
		titleLabel.setText(trans.g("condor.settings.title"));
		
		boolean serviceConnected = servicesHandler.isSpookyUniverseLoggedIn();
		
		spookyUniverseLabel.setText("Spooky Universe");
		// Both fields are hidden while logged in, leaving the stacked name label in their place.
		spookyUniverseUsernameTextfield.setVisible(!serviceConnected);
		spookyUniverseUsernameTextfield.setMessageText(trans.g("condor.settings.services.spooky.placeholder.username"));
		spookyUniversePasswordTextfield.setVisible(!serviceConnected);
		spookyUniversePasswordTextfield.setMessageText(trans.g("condor.settings.services.spooky.placeholder.password"));
		// The button text depends only on the connected state.
		spookyUniverseButton.setText(trans.settingsGameServicesConnected(serviceConnected));
		
		creditsButton.setText(trans.g("condor.settings.credits"));
	}

}
