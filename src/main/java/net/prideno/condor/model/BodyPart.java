/*
 * Names each body part with an objName and a spriter group; Pelvis and both legs share "Leg", and
 * the forearms share "Arm".
 */
package net.prideno.condor.model;

public enum BodyPart {
	Pelvis("Y_chest2", "Leg"),
	RightLeg("leg_right", "Leg"),
	LeftLeg("leg_left", "Leg"),
	Chest("Y_chest", "Chest"),
	RightForearm("Y_forearm_right", "Arm"),
	LeftForearm("Y_forearm_left", "Arm"),
	Head("Y_head", "Head");

	public final static BodyPart[] All = values();
	public final String objName;
	public final String spriter;
	
	private BodyPart(String objName, String spriter) {
		this.objName = objName;
		this.spriter = spriter;
	}
}
