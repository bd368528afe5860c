/*
 * Developer settings dialog with buttons that choose a display language, a route API endpoint, a
 * suggestion API endpoint or a MaaS mode, or that blank stored values, plus switches for debug
 * flags. The switches save on each toggle through their listeners and leave the dialog open. Every
 * button goes through onClick, which stores the choice, reports RESULT_OK to the target fragment
 * if one is set, and dismisses. Language buttons also relaunch SplashActivity and finish the host
 * activity.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.SplashActivity;
import jp.co.draralor.japantransit.Tool.P;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.DeviceUtil;
import jp.co.draralor.japantransit.maas.MaaS;

/*
 *  開発者モード
 */
public class DeveloperModeDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Application context; onSaveLanguage starts the activity from it, so that intent needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	private Preferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Needs the fragment to be attached, since getActivity() is dereferenced here.
		context = getActivity().getApplicationContext();
		prefs = new Preferences(context);

		View layout = inflater.inflate(R.layout.developer_mode_dialog, container, false);

		// Displays the device language as a reference next to the language buttons.
		String language = DeviceUtil.getLanguage(context);

		TextView textView = layout.findViewById(R.id.default_language);
		textView.setText(language);
		// Every button registered below shares this fragment's onClick, which tells them apart by
		// view ID.
		layout.findViewById(R.id.lang_def).setOnClickListener(this);
		layout.findViewById(R.id.lang_ja).setOnClickListener(this);
		layout.findViewById(R.id.lang_en).setOnClickListener(this);
		layout.findViewById(R.id.lang_zh_cn).setOnClickListener(this);
		layout.findViewById(R.id.lang_zh_tw).setOnClickListener(this);
		layout.findViewById(R.id.lang_ko).setOnClickListener(this);
		layout.findViewById(R.id.lang_in).setOnClickListener(this);
		layout.findViewById(R.id.lang_vi).setOnClickListener(this);
		layout.findViewById(R.id.lang_th).setOnClickListener(this);
		layout.findViewById(R.id.lang_fr).setOnClickListener(this);
		layout.findViewById(R.id.lang_de).setOnClickListener(this);
		layout.findViewById(R.id.lang_es).setOnClickListener(this);
		layout.findViewById(R.id.lang_ru).setOnClickListener(this);
		layout.findViewById(R.id.lang_pt).setOnClickListener(this);
		layout.findViewById(R.id.lang_ar).setOnClickListener(this);

		layout.findViewById(R.id.cgi_public).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private1).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private2).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private3).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private4).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private5).setOnClickListener(this);
		layout.findViewById(R.id.cgi_private6).setOnClickListener(this);

		layout.findViewById(R.id.poi_public).setOnClickListener(this);
		layout.findViewById(R.id.poi_private).setOnClickListener(this);
		layout.findViewById(R.id.poi_private2).setOnClickListener(this);

		// When the preference is unset, the mode comes from MaaS.getBelsavikMode(). Mode 1
		// highlights the first option and mode 2 the second; any other value highlights neither.
		int mode = P.getInt(context, "PREF_KEY_BELSAVIK_MODE", MaaS.getBelsavikMode());
		TextView t = layout.findViewById(R.id.maas_pre);
		// Only the colours are set here; onClick does not recolour them because the dialog
		// dismisses right after a tap.
		t.setTextColor(ContextCompat.getColor(context, (mode == 1)? R.color.colorAccent: R.color.colorTextBlack));
		t.setOnClickListener(this);
		t = layout.findViewById(R.id.maas_stg);
		t.setTextColor(ContextCompat.getColor(context, (mode == 2)? R.color.colorAccent: R.color.colorTextBlack));
		t.setOnClickListener(this);
		SwitchCompat s = layout.findViewById(R.id.maas_dgdate);
		// Reads false when the key has never been written; each toggle writes it back through
		// P.setBoolean.
		s.setChecked(P.getBoolean(context, "PREF_KEY_JTICKET_API_ADD_DGDATE_TO_REQUEST", false));
		s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				P.setBoolean(context, "PREF_KEY_JTICKET_API_ADD_DGDATE_TO_REQUEST", isChecked);
			}
		});

		s = layout.findViewById(R.id.camera_for_bus_debug_gps);
		// Both camera debug switches default to false and save through prefs instead of P.
		s.setChecked(prefs.getPreferenceItem("PREF_KEY_CAMERA_FOR_BUS_DEBUG_GPS", false));
		s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.onSavePreference("PREF_KEY_CAMERA_FOR_BUS_DEBUG_GPS", isChecked);
			}
		});
		s = layout.findViewById(R.id.camera_for_bus_debug_result_dialog);
		s.setChecked(prefs.getPreferenceItem("PREF_KEY_CAMERA_FOR_BUS_DEBUG_RESULT_DIALOG", false));
		s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.onSavePreference("PREF_KEY_CAMERA_FOR_BUS_DEBUG_RESULT_DIALOG", isChecked);
			}
		});

		//　運行路線クリア（更新強制）
		layout.findViewById(R.id.rosen_res_map_update).setOnClickListener(this);
		//　駅名辞書更新
		layout.findViewById(R.id.ekidic_update).setOnClickListener(this);
		// プレミアムモード更新　
		layout.findViewById(R.id.premium_mode).setOnClickListener(this);
		// フリーモード更新　
		layout.findViewById(R.id.free_mode).setOnClickListener(this);

		return layout;
	}

	/**
	 * 各ボタンをタップした時の処理
	 *
	 * @param view	タップされたView
	 */
	@Override
	public void onClick(View view) {
		// IDs not listed fall to default, but the result notice and dismiss below still run.
		switch (view.getId()) {
			case R.id.cgi_public:
				// Each endpoint button stores a full URL under DeveloperCGIPath, so the last tap
				// wins.
				onSaveCGIPath("https://api.example/mlapi/norimlapi.cgi");
				break;
			case R.id.cgi_private:
				onSaveCGIPath("https://dev1.example/mlapi/norimlapi.cgi");
				break;
			case R.id.cgi_private1:
				onSaveCGIPath("https://dev1.example/mlapi/norimlapi_test.cgi");
				break;
			case R.id.cgi_private2:
				onSaveCGIPath("https://dev2.example/mlapi/norimlapi.cgi");
				break;
			case R.id.cgi_private3:
				onSaveCGIPath("https://dev2.example/mlapi/norimlapi_test.cgi");
				break;
			case R.id.cgi_private4:
				onSaveCGIPath("http://203.0.113.5/mlapi/norimlapi_test.cgi");
				break;
			case R.id.cgi_private5:
				onSaveCGIPath("http://dev3.example/mlapi/norimlapi_4946_test.cgi");
				break;
			case R.id.cgi_private6:
				onSaveCGIPath("http://203.0.113.12/mlapi/norimlapi_test.cgi");
				break;
			case R.id.poi_public:
				// Same pattern as the route endpoints, under DeveloperPOIPath.
				onSavePOIPath("https://suggest.example/api/compat/suggest/multilang/agg");
				break;
			case R.id.poi_private:
				onSavePOIPath("https://suggest2.example/api/compat/suggest/multilang/agg");
				break;
			case R.id.poi_private2:
				onSavePOIPath("https://suggest3.example/api/compat/suggest/multilang/agg");
				break;
			case R.id.lang_def:
				// Language codes 0 to 14 follow the order of the buttons, with lang_def as 0.
				onSaveLanguage(0);
				break;
			case R.id.lang_ja:
				onSaveLanguage(1);
				break;
			case R.id.lang_en:
				onSaveLanguage(2);
				break;
			case R.id.lang_zh_cn:
				onSaveLanguage(3);
				break;
			case R.id.lang_zh_tw:
				onSaveLanguage(4);
				break;
			case R.id.lang_ko:
				onSaveLanguage(5);
				break;
			case R.id.lang_in:
				onSaveLanguage(6);
				break;
			case R.id.lang_vi:
				onSaveLanguage(7);
				break;
			case R.id.lang_th:
				onSaveLanguage(8);
				break;
			case R.id.lang_fr:
				onSaveLanguage(9);
				break;
			case R.id.lang_de:
				onSaveLanguage(10);
				break;
			case R.id.lang_es:
				onSaveLanguage(11);
				break;
			case R.id.lang_ru:
				onSaveLanguage(12);
				break;
			case R.id.lang_pt:
				onSaveLanguage(13);
				break;
			case R.id.lang_ar:
				onSaveLanguage(14);
				break;
			case R.id.rosen_res_map_update:
				// Both the map and its version are blanked to empty strings rather than removed.
				prefs.onSavePreference("RosenResMap", "");
				prefs.onSavePreference("RosenResMapVersion", "");
				break;
			case R.id.ekidic_update:
				prefs.onSavePreference("AppVersionName", "");
				break;
			case R.id.premium_mode:
				// プレミアムモード
				prefs.onSavePreference("ExpirationDate", "2020/01/08 23:59:59");
				break;
			case R.id.free_mode:
				// フリーユーザモード
				prefs.onSavePreference("ExpirationDate", "");
				break;
			case R.id.maas_pre:
				// Mode values 1 and 2 match the highlight rule in onCreateView.
				MaaS.setBelsavikMode(context, 1);
				break;
			case R.id.maas_stg:
				MaaS.setBelsavikMode(context, 2);
				break;
			default:
				break;
		}
		// 呼び出し元へ結果を通知
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		}

		dismiss();
	}

	/**
	 * 言語を保存
	 *
	 * @param value 言語
	 */
	private void onSaveLanguage(int value) {
		// Saved before the relaunch is started.
		prefs.onSavePreference("DeveloperLanguage", value);

		Intent intent =  new Intent(context, SplashActivity.class);
		// CLEAR_TOP removes activities above an existing SplashActivity; NEW_TASK is required
		// because the intent is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The activity finishes, but onClick still goes on to notify the target and dismiss.
		getActivity().finish();
	}

	/**
	 * CGIPathを保存する
	 *
	 * @param value URL
	 */
	private void onSaveCGIPath(String value) {
		prefs.onSavePreference("DeveloperCGIPath", value);
	}

	/**
	 * POIPathを保存する
	 *
	 * @param value URL
	 */
	private void onSavePOIPath(String value) {
		prefs.onSavePreference("DeveloperPOIPath", value);
	}
}
