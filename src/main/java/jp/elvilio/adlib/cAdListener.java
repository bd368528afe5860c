/*
 * Receives a layout's final ad result for a scene and decides how Draralor clicks are handled.
 */
package jp.elvilio.adlib;

import jp.co.draralor.adlib.DraralorAdView;

public interface cAdListener {

	public void onAdSuccess(cAdLayout view, int order, String scene);
	public void onAdFailure(cAdLayout view, int order, String scene);
	public boolean onClickDraralorAd(DraralorAdView v, String url);
}
