/*
 * Lets a panel open another panel through pushPanel or leave through popPanel.
 */
package net.prideno.condor.ui.panel;

public interface PanelNavigator {
	
	public void pushPanel(BasePanel panel);
	
	public void popPanel();

}
