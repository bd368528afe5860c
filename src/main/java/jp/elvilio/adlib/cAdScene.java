/*
 * Names one scene and holds its candidate items and the rule for choosing among them.
 */
package jp.elvilio.adlib;

import java.util.ArrayList;

public class cAdScene {

	public String 					NAME			= "";
	public String 					RULE			= "";
	public ArrayList<cAdItem>		ITEM			= new ArrayList<cAdItem>();

}
