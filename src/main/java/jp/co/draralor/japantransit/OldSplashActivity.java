/*
 * Shows a splash layout, then after a 500 ms delay resets time-search preferences, initialises
 * AccountManager, applies the chosen display language, starts MainActivity and finishes. A launch
 * URI is logged by handleIntent. When ServiceCooperationKt.parse yields a map from that URI, the
 * map goes to MainActivity as the data extra, which serviceCooperationCheck reads there.
 */
package jp.co.draralor.japantransit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;

import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.account.AccountManager;

/**
 * スプラッシュ画面
 *
 */
public class OldSplashActivity extends AppCompatActivity {
	private Context context;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		activity = this;
		context = getApplicationContext();
		// The Handler uses the main thread's looper, so SplashHandler runs on the UI thread.
		new Handler().postDelayed(new SplashHandler(), 500);

		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		intent.getAction();
		Uri data = intent.getData();
		if ( data != null ) {
			Logger.d(data.toString());

			Logger.d(data.getLastPathSegment());

			if(data.getQueryParameter("to") != null ) {
				Logger.d("to", data.getQueryParameter("to"));
			}
			if(data.getQueryParameter("to_name") != null) {
				Logger.d("to_name", data.getQueryParameter("to_name"));
			}
		}
	}

	class SplashHandler implements Runnable {
		public void run() {
			Preferences prefs = new Preferences(context);
			prefs.onSavePreference("TimeSpecifiedFlag", 0);
			prefs.onSavePreference("TimeSpecifiedSearchType", 1);
			prefs.onSavePreference("TimeSpecifiedCurrentFlag", 1);
			AccountManager.init(context);

			prefs.onSavePreference("SettingsTicketDate", "2018/01/08 23:59:59");

			//	表示言語の設定
			Locale loc = Mlang.getShowTargetLanguage(prefs.getPreferenceItem("DeveloperLanguage", 0), context);
			if(loc != null){
				Logger.d("locale", loc.toString());
				Locale.setDefault(loc);
				Configuration config = new Configuration();
				config.locale = loc;
				// Changes the application context's resources, so strings loaded from them
				// afterwards use the new locale.
				context.getResources().updateConfiguration(config, null);
			}

			Intent intent = new Intent(context, MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			//	サービス連動Intent拾う用
			Uri uri = getIntent().getData();
			if(uri != null) {
				Logger.d(uri.toString());
				@SuppressWarnings("unchecked")
				HashMap<String, String> data = ServiceCooperationKt.parse(uri);
				if (data != null) {
					intent.putExtra("data", data);
				}
			}
			startActivity(intent);
			// Finishing keeps Back from returning to the splash screen.
			activity.finish();
		}
	}
}
