package jp.co.draralor.adlib;

/**
 * Returning true from onClickDraralorAd stops the view opening the browser.
 */
public interface DraralorAdListener{

	public boolean	onClickDraralorAd( DraralorAdView view, String url );
	public void		resultDraralorAd(  DraralorAdView view, int result );
}
