/*
 * Contract for panels in MenuFrame's stack: refresh texts, animate show and hide (optionally
 * removing itself), report closability and supply the bottom action actor.
 */
package net.prideno.condor.ui.panel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.prideno.condor.i18n.Translations;

public abstract class BasePanel extends Table {
	
	public BasePanel(Skin skin) {
		super(skin);
	}

	public abstract void refresh(Translations translations);
	
	public abstract void show();
	
	public abstract void hide(boolean removeActor);
	
	public abstract boolean canBeClosed();
	
	public abstract Actor getActionActor();
}
