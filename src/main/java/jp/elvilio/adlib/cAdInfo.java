/*
 * Holds one ad source's settings: its NAME, the lowest OS number it runs on, up to four keys, and
 * a MoPub banner size in dp.
 */
package jp.elvilio.adlib;

public class cAdInfo {

    public String NAME		= "";		// Format: [Type]_[Name]：[Type]が{MoPub|MoPubNative|Draralor}＋[Name]は自由な文字列
    public int    MIN_OS	= 0;		// 最低OS版(OSNO)
    public String KEY_A		= "";		// MoPub:BannerUnitID | MoPubNative:UnitID | Draralor:SiteCode
    public String KEY_B		= "";
    public String KEY_C		= "";
    public String KEY_D		= "";
    public int    HEIGHT	= 0;		// MoPubバナーの高さ(dp)、0以下は既定値
    public int    WIDTH		= 0;		// MoPubバナーの幅(dp)、0以下は既定値

}
