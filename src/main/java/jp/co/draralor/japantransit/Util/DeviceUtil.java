/*
 * Reports the system locale string and the Android release version of the device.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class DeviceUtil {
  public static String getLanguage(final Context context) {
    context.getResources();
    // The locale is read from the system resources, not the app's configuration, so an app-level
    // locale override does not change the result; Locale.toString gives forms such as ja_JP.
    return Resources.getSystem().getConfiguration().locale.toString();
  }

  public static String getOsVersion() {
    String ver = Build.VERSION.RELEASE;
    // Only when RELEASE is null is a name derived from SDK_INT; ranges such as 2.2 - 2.2.3 appear
    // where one API level covers several point releases.
    if (ver == null) {
      switch (Build.VERSION.SDK_INT) {
        case Build.VERSION_CODES.BASE:
          ver = "1.0";
          break;
        case Build.VERSION_CODES.BASE_1_1:
          ver = "1.1";
          break;
        case Build.VERSION_CODES.CUPCAKE:
          ver = "1.5";
          break;
        case Build.VERSION_CODES.DONUT:
          ver = "1.6";
          break;
        case Build.VERSION_CODES.ECLAIR:
          ver = "2.0";
          break;
        case Build.VERSION_CODES.ECLAIR_0_1:
          ver = "2.0.1";
          break;
        case Build.VERSION_CODES.ECLAIR_MR1:
          ver = "2.1";
          break;
        case Build.VERSION_CODES.FROYO:
          ver = "2.2 - 2.2.3";
          break;
        case Build.VERSION_CODES.GINGERBREAD:
          ver = "2.3 - 2.3.2";
          break;
        case Build.VERSION_CODES.GINGERBREAD_MR1:
          ver = "2.3.3 - 2.3.7";
          break;
        case Build.VERSION_CODES.HONEYCOMB:
          ver = "3.0";
          break;
        case Build.VERSION_CODES.HONEYCOMB_MR1:
          ver = "3.1";
          break;
        case Build.VERSION_CODES.HONEYCOMB_MR2:
          ver = "3.2 - 3.2.6";
          break;
        case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
          ver = "4.0 - 4.0.2";
          break;
        case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
          ver = "4.0.3 - 4.0.4";
          break;
        case Build.VERSION_CODES.JELLY_BEAN:
          ver = "4.1 - 4.1.2";
          break;
        case Build.VERSION_CODES.JELLY_BEAN_MR1:
          ver = "4.2 - 4.2.2";
          break;
        case Build.VERSION_CODES.JELLY_BEAN_MR2:
          ver = "4.3 - 4.3.1";
          break;
        case Build.VERSION_CODES.KITKAT:
          ver = "4.4 - 4.4.4";
          break;
        case Build.VERSION_CODES.LOLLIPOP:
          ver = "5.0 - 5.0.2";
          break;
        case Build.VERSION_CODES.LOLLIPOP_MR1:
          ver = "5.1 - 5.1.1";
          break;
        case Build.VERSION_CODES.M:
          ver = "6.0 - 6.0.1";
          break;
        case Build.VERSION_CODES.N:
          ver = "7.0";
          break;
        case Build.VERSION_CODES.N_MR1:
          ver = "7.1 - 7.1.1";
          break;
      }
    }
    // For an SDK level not in the switch, such as one newer than N_MR1, a null RELEASE stays null.
    return ver;
  }
}
