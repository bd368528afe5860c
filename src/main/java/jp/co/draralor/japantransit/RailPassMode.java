/*
 * Turns a rail-pass mode array into a display label and a search-query suffix. Index 0 holds the
 * rail-pass code, and getSearchParam also reads a flag at index 1.
 */
package jp.co.draralor.japantransit;

import android.content.Context;

public class RailPassMode {

	public static String getRailPassText( int[] mode, Context context ) {
		if(mode == null)
			return null;

		// Only the first element is read, so the array needs at least one. Codes 1 and 3 share one
		// label, 2 gives another, and any other code gives null.
		switch(mode[0]) {
			case 1:
			case 3:
				return context.getString(R.string.japan_rail_pass);
			case 2:
				return context.getString(R.string.tokyo_subway_ticket);
			default:
				break;
		}

		return null;
	}

	public static String getSearchParam(int[] mode) {
		if(mode.length < 2)
			return "";
		int rail = mode[0];
		int e = mode[1];
		// For example, {1, 1} yields
		// &RailMode=RailPass=JRP/TST,RailPassPlus=On,nozomi=off,mizuho=off,hayabusa=on, and {0, 1}
		// yields &RailMode=RailPass=TST,RailPassPlus=On. A rail code of 3 adds nothing here.
		if(rail == 1 || e == 1) {
			String el = "";
			el += (rail == 1) ? "JRP" : "";
			el += (e == 1) ? (el.length() > 0 ? "/" : "") + "TST" : "";
			String nozomiMizuho = (rail == 1) ? ",nozomi=off,mizuho=off,hayabusa=on" : "";

			return "&RailMode="
					+ "RailPass=" + el
					+ ",RailPassPlus=On"
					+ nozomiMizuho;
		}
		else {
			return "";
		}
	}
}
