/*
 * Static helpers for scene2d actors. press, unpress and click fire synthetic touch events so code
 * can drive widgets without real input. debug and dispose walk a group tree depth-first. The
 * remaining methods replace an actor's running actions instead of stacking new ones on them.
 */
package net.prideno.condor.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

public class Actors {

    /**
     * Fires touchDown and then touchUp on the same actor, with no delay between them.
     */
    public static void click(Actor actor) {
        press(actor);
        unpress(actor);
    }

    /**
     * Recursion enters only Groups, and each Table met gets its debug lines after its children.
     */
    public static void debug(Actor actor) {
        if (actor instanceof Group) {
            for (Actor a : ((Group) actor).getChildren()) {
                debug(a);
            }
            if (actor instanceof Table) {
                ((Table) actor).debug();
            }
        }
    }

    /**
     * Children are handled before their parent, and only actors that are Groups reach the
     * Disposable check.
     */
    public static void dispose(Actor actor) {
        if (actor instanceof Group) {
            for (Actor a : ((Group) actor).getChildren()) {
                dispose(a);
            }
            if (actor instanceof Disposable) {
                ((Disposable) actor).dispose();
            }
        }
    }

    public static void press(Actor actor) {
        InputEvent pressEvent = new InputEvent();
        pressEvent.setType(InputEvent.Type.touchDown);
        actor.fire(pressEvent);
    }

    public static void prettyDisable(Actor actor) {
        actor.setTouchable(Touchable.disabled);
        // Fades to alpha 0 over 1.5 s and back to 0.5 over 1.5 s, a 3-second loop that runs until
        // the actions are cleared.
        RepeatAction flashing = Actions.forever(Actions.sequence(Actions.alpha(0, 1.5f), Actions.alpha(0.5f, 1.5f)));
        actor.clearActions();
        actor.addAction(flashing);
    }

    public static void prettyEnable(Actor actor) {
        // Clears the flashing loop and fades to full alpha in 0.1 s, then makes only the children
        // touchable, not the actor itself.
        setAction(actor, Actions.sequence(Actions.fadeIn(0.1f), Actions.touchable(Touchable.childrenOnly)));
    }

    public static void setAction(Actor actor, Action action) {
        actor.clearActions();
        actor.addAction(action);
    }

    public static void unpress(Actor actor) {
        InputEvent releaseEvent = new InputEvent();
        releaseEvent.setType(InputEvent.Type.touchUp);
        actor.fire(releaseEvent);
    }
}
