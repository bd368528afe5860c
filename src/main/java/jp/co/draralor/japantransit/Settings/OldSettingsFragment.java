/*
 * Builds the settings screen: history-size and preferred-area summaries, a timetable colour
 * switch, and two drill-down panels, one of FAQ pages loaded from XML and one of rules documents.
 * onCreateView runs init, findViews, setListeners and setDefaultSummary in that order, because
 * each step reads fields the step before it set (prefs, areaMap, view references). Dialog
 * fragments report back through onActivityResult by request code, and the matching summary is then
 * re-read from preferences. FAQ and rules navigation share the cache maps and keep* fields:
 * showFaqLayout and showRulesLayout push a page under a key, and onBackButtonActionFromFaqLayout
 * pops it through previousLayoutUrlMap until the settings list shows again.
 */
package jp.co.draralor.japantransit.Settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Settings.FAQ.FAQXMLData;
import jp.co.draralor.japantransit.Settings.FAQ.FaqUtil;
import jp.co.draralor.japantransit.Tool.DialogUtil;
import jp.co.draralor.japantransit.Tool.LinkAddressDialog;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.SimpleMessageDialog;
import jp.co.draralor.japantransit.Util.AreaUtil;
import jp.co.draralor.japantransit.Util.DeviceUtil;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.NetworkUtil;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.lib.FATracker;

public class OldSettingsFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {

	private Toolbar toolbar;
	private TextView toolbarTitleTv;
	private LinearLayout settingsLayout;
	private LinearLayout faqLayout;
	/**
	 * These four fields are static, so every instance of this fragment shares them, and whichever
	 * instance last ran onCreateView or onResume sets them.
	 */
	private static View view;
    private static AppCompatActivity activity;
	private static Context context;
	private static Preferences prefs;
	/**
	 * Maps a stored area id to its display name; setPreferredAreaSummary looks up the
	 * PreferredArea preference here.
	 */
	private Map<Integer, String> areaMap;
	private LinearLayout routeHistoryBt;
	private LinearLayout timetableHistoryBt;
	private LinearLayout clearHistoryBt;
	private LinearLayout faqBt;
	private LinearLayout reviewBt;
    private SwitchCompat rshubetsuColorSc;
	private LinearLayout preferredAreaBt;
	private LinearLayout developerModeBt;
	private TextView preferredAreaTv;
	private TextView farePriorityTv;
	private TextView routeResultsTv;
	private TextView timetableResultsTv;
	private TextView versionTv;
	private LinearLayout mRulesBt;
	private LinearLayout mRulesLayout;
	private String mRulesRootPath;
	private Map<String, String> mRulesMap;
	private FATracker mTracker;

	/**
	 * Set by the switch's touch listener so that only a check change the user started is saved;
	 * the setChecked call in setDefaultSummary comes with no touch and saves nothing.
	 */
	private boolean isTouched = false;

	/**
	 * Chooses the FAQ root template in init, and whether the developer-mode row is shown and gets
	 * a click listener.
	 */
	private boolean developerFlg = false;

	/**
	 * Base path for FAQ pages, set in init; FaqUtil.getXmlUrl combines it with keepDirectory and
	 * keepFile.
	 */
	private String ROOT_PATH = null;

	/**
	 * Key is a FAQ page URL or, for the rules panel, its localized title; value is the built
	 * layout, reused when the page is reopened or reached by going back.
	 */
	private  Map<String, LinearLayout> subLayoutCacheMap = new LinkedHashMap<>();
	/**
	 * Toolbar title for each key in subLayoutCacheMap, restored when that page is shown again.
	 */
	private Map<String, String> toolbarTitleCacheMap = new LinkedHashMap<>();
	/**
	 * Maps a page key to the key of the page it was first opened from. A null value means it was
	 * opened from the settings list, and "Settings|Rules" marks the rules panel.
	 */
	private Map<String, String> previousLayoutUrlMap = new LinkedHashMap<>();

	/**
	 * Directory and file for the next showFaqLayout call, set by a card click just before it; both
	 * null select the FAQ root.
	 */
	private String keepDirectory = null;
	private String keepFile = null;
	/**
	 * Key of the page now shown in a sub-panel, or null while the settings list is shown.
	 */
	private String keepUrl = null;
	private String keepToolbarTitle = null;

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setttings, container, false);
		init();
		findViews();
		setListeners();
		setDefaultSummary();
		// The root view listens for keys, and it must be focusable in touch mode and hold focus to
		// receive the back key that onKey handles.
		view.setOnKeyListener(this);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		return view;
	}

	private void init() {
        activity = (AppCompatActivity) getActivity();
		context = activity.getApplicationContext();
		mTracker = new FATracker(activity);

		String path = developerFlg
				? "http://dev.docs.example/www/document/touch/android/app/%@"
				: "https://docs.example/android/app/%@";
		ROOT_PATH = Mlang.getFAQSitePath(path, context);
		// Preferences must load before updateStartCheck, which reads and writes them, and
		// mRulesRootPath must be set before setRulesMap, whose asct entry uses it.
		loadPreferences();
		areaMap = AreaUtil.getAreaMap(context);
		mRulesRootPath = Mlang.getRulesHtmlPath("https://docs.example/android/app/%@", context);
		setRulesMap();
		updateStartCheck();
	}

	private void findViews() {

		// The toolbar belongs to the activity's layout, not to this fragment's view, so it is
		// looked up through the activity.
		toolbar = getActivity().findViewById(R.id.toolbar);
		toolbarTitleTv = toolbar.findViewById(R.id.toolbar_title);

		settingsLayout = view.findViewById(R.id.settings_layout);
		faqLayout = view.findViewById(R.id.faq_layout);

		routeHistoryBt = view.findViewById(R.id.route_history);
		timetableHistoryBt = view.findViewById(R.id.timetable_history);
		clearHistoryBt = view.findViewById(R.id.clear_history);
		faqBt = view.findViewById(R.id.faq);
		reviewBt = view.findViewById(R.id.review);
		preferredAreaBt= view.findViewById(R.id.preferred_area);
        rshubetsuColorSc = view.findViewById(R.id.timetable_rshubetsu_color_switch);
		developerModeBt = view.findViewById(R.id.developer_mode);
		developerModeBt.setVisibility(developerFlg ? View.VISIBLE : View.GONE);
		preferredAreaTv = view.findViewById(R.id.area);
		routeResultsTv = view.findViewById(R.id.route_results);
		timetableResultsTv = view.findViewById(R.id.timetable_results);
		versionTv = view.findViewById(R.id.version);

		mRulesBt = view.findViewById(R.id.rules);
		mRulesLayout = view.findViewById(R.id.rules_layout);
	}

	private void setListeners() {
		routeHistoryBt.setOnClickListener(this);
		timetableHistoryBt.setOnClickListener(this);
		clearHistoryBt.setOnClickListener(this);
		faqBt.setOnClickListener(this);
		reviewBt.setOnClickListener(this);
		preferredAreaBt.setOnClickListener(this);

		// Returning false leaves the touch unconsumed, so the switch still toggles normally after
		// the flag is set.
		rshubetsuColorSc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				isTouched = true;
				return false;
			}
		});

		rshubetsuColorSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if(isTouched){
					// The flag is reset at once, so a later programmatic setChecked without a
					// touch is not saved.
					isTouched = false;
					prefs.onSavePreference("TimetableRShubetsuColor", isChecked);
				}

			}
		});

		// The developer row only gets a listener in developer mode, so onClick's developer_mode
		// case is reachable only then.
		if(developerFlg){
			developerModeBt.setOnClickListener(this);
		}
		mRulesBt.setOnClickListener(this);
	}

	private void setDefaultSummary(){
		boolean rshubetsuColor = prefs.getPreferenceItem("TimetableRShubetsuColor", true);
		rshubetsuColorSc.setChecked(rshubetsuColor);

		setPreferredAreaSummary();

		// The stored index maps 0 to 50, 1 to 20, 2 to 5 results and 3 to "do not save"; the
		// default 0 shows 50 results, and any other value leaves the text from the layout.
		// onActivityResult repeats this mapping for request codes 2002 and 2003.
		switch (prefs.getPreferenceItem("SettingsRouteHistory", 0)) {
		case 0:
			routeResultsTv.setText(getString(R.string._50_results));
			break;
		case 1:
			routeResultsTv.setText(getString(R.string._20_results));
			break;
		case 2:
			routeResultsTv.setText(getString(R.string._5_results));
			break;
		case 3:
			routeResultsTv.setText(getString(R.string.do_not_save));
			break;
		}
		switch (prefs.getPreferenceItem("SettingsTimetableHistory", 0)) {
		case 0:
			timetableResultsTv.setText(getString(R.string._50_results));
			break;
		case 1:
			timetableResultsTv.setText(getString(R.string._20_results));
			break;
		case 2:
			timetableResultsTv.setText(getString(R.string._5_results));
			break;
		case 3:
			timetableResultsTv.setText(getString(R.string.do_not_save));
			break;
		}
		versionTv.setText(getString(R.string.version) + " " + Util.getAppVersionName(context));
	}

	private void setPreferredAreaSummary(){
		// The default id 0 is looked up like any other id; an id absent from areaMap yields null
		// here.
		int preferredId = prefs.getPreferenceItem("PreferredArea", 0);
		String preferred = areaMap.get(preferredId);
		preferredAreaTv.setText(preferred);
	}

	@Override
	public void onClick(final View v) {
		// Each dialog gets this fragment as its target with a request code. onActivityResult has
		// cases for 2002, 2003 and 2005, so results from the clear-history (2004) and developer
		// (2099) dialogs change nothing on this screen.
		switch (v.getId()) {
		case R.id.route_history:
			RouteHistoryDialogFragment routeHistoryDlf = new RouteHistoryDialogFragment();
			routeHistoryDlf.setTargetFragment(this, 2002);
			routeHistoryDlf.show(activity.getSupportFragmentManager(), "");
			break;
		case R.id.timetable_history:
			TimetableHistoryDialogFragment timetableHistoryDlf = new TimetableHistoryDialogFragment();
			timetableHistoryDlf.setTargetFragment(this, 2003);
			timetableHistoryDlf.show(activity.getSupportFragmentManager(), "");
			break;
		case R.id.clear_history:
			mTracker.sendEvent("jtp_clear_history", "");
			ClearHistoryDialogFragment clearHistoryDlf = new ClearHistoryDialogFragment();
			clearHistoryDlf.setTargetFragment(this, 2004);
			clearHistoryDlf.show(activity.getSupportFragmentManager(), "");
			break;
		case R.id.faq:
			showFaqLayout();
			break;
		case R.id.review:
			mTracker.sendEvent("jtp_review", "");
			startActivity(Util.getReviewIntent(context));
			break;
		case R.id.preferred_area:
			PreferredAreaDialogFragment preferredAreaDlf = new PreferredAreaDialogFragment();
			preferredAreaDlf.setTargetFragment(this, 2005);
			preferredAreaDlf.show(activity.getSupportFragmentManager(), "");
			break;
		case R.id.developer_mode:
			DeveloperModeDialogFragment developerModeDlf = new DeveloperModeDialogFragment();
			developerModeDlf.setTargetFragment(this, 2099);
			developerModeDlf.show(activity.getSupportFragmentManager(), "");
			break;
		case R.id.rules:
			showRulesLayout();
			break;
		}
	}

	private void setRulesMap(){
		// A LinkedHashMap keeps insertion order, which becomes the card order in showRulesLayout;
		// keys are localized titles, so two equal titles would leave one card.
		mRulesMap = new LinkedHashMap<>();
		mRulesMap.put(getString(R.string.terms_of_use), Mlang.ENGLISH_RULES_HTML_PATH + "/terms.html");
		mRulesMap.put(getString(R.string.privacy_policy), Mlang.ENGLISH_RULES_HTML_PATH + "/privacy.html");
		// Only this entry is built from mRulesRootPath; the other three use
		// Mlang.ENGLISH_RULES_HTML_PATH.
		mRulesMap.put(getString(R.string.act_on_specified_commercial_transactions), mRulesRootPath + "/asct.html");
		mRulesMap.put(getString(R.string.licenses), Mlang.ENGLISH_RULES_HTML_PATH + "/licenses.html");
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK updates anything; a cancelled dialog leaves the summary as it was.
		switch (requestCode) {
		case 2001:
			if (resultCode == Activity.RESULT_OK) {
				switch (intent.getIntExtra("prefer_to_pay", 1)) {
				case 0:
					farePriorityTv.setText(getString(R.string.prefer_to_pay_with_ticket));
					break;
				case 1:
					farePriorityTv.setText(getString(R.string.prefer_to_pay_with_ic_card));
					break;
				}
			}
			break;
		case 2002:
			if(resultCode == Activity.RESULT_OK){
				// The dialog has already saved the choice, so the summary is re-read from
				// preferences rather than taken from the intent.
				switch (prefs.getPreferenceItem("SettingsRouteHistory", 0)) {
				case 0:
					routeResultsTv.setText(getString(R.string._50_results));
					break;
				case 1:
					routeResultsTv.setText(getString(R.string._20_results));
					break;
				case 2:
					routeResultsTv.setText(getString(R.string._5_results));
					break;
				case 3:
					routeResultsTv.setText(getString(R.string.do_not_save));
					break;
				}
			}
			break;
		case 2003:
			if (resultCode == Activity.RESULT_OK) {
				switch (prefs.getPreferenceItem("SettingsTimetableHistory", 0)) {
				case 0:
					timetableResultsTv.setText(getString(R.string._50_results));
					break;
				case 1:
					timetableResultsTv.setText(getString(R.string._20_results));
					break;
				case 2:
					timetableResultsTv.setText(getString(R.string._5_results));
					break;
				case 3:
					timetableResultsTv.setText(getString(R.string.do_not_save));
					break;
				}
			}
			break;
		// After refreshing, this case falls into default, which only breaks.
		case 2005:
			if(resultCode == Activity.RESULT_OK){
				setPreferredAreaSummary();
			}
		default:
			break;
		}
	}

	private void showFaqLayout() {
		// The FAQ page URL comes from the directory and file a card click chose, both null for the
		// first page opened from settings.
		String directory = keepDirectory;
		String file = keepFile;
		String url = FaqUtil.getXmlUrl(ROOT_PATH, directory, file);
		Logger.d(url);
		LinearLayout subLayout = null;
		// A cached page is shown with its cached title, with no network check or fetch.
		if (subLayoutCacheMap.containsKey(url)) {
			subLayout = subLayoutCacheMap.get(url);
			if(toolbarTitleCacheMap.containsKey(url)) {
				keepToolbarTitle = toolbarTitleCacheMap.get(url);
				toolbarTitleTv.setText(keepToolbarTitle);
			}
		} else if (NetworkUtil.isConnected(context)) {
			List<FAQXMLData> xmlDatas = FaqUtil.getXmlDatasFromUrl(url, activity);
			// On a failed fetch subLayout stays null, so the block below is skipped and the
			// screen, keepUrl and the maps stay unchanged.
			if (xmlDatas == null) {
				DialogUtil.message(activity, getString(R.string.could_not_obtain_information_));
			}else {
				subLayout = createFaqLayout(xmlDatas);
				subLayoutCacheMap.put(url, subLayout);
				// createFaqLayout has just set keepToolbarTitle to the last item's title, and that
				// value is stored as this page's title.
				toolbarTitleCacheMap.put(url, keepToolbarTitle);
			}
		} else {
			DialogUtil.message(activity, context.getString(R.string.network_error), context.getString(R.string.please_confirm_network_setting_));
		}
		if (subLayout != null) {
			// The parent is recorded only the first time a page is opened. Example: opening A from
			// settings stores A→null, opening B from A stores B→A, and reaching B later from some
			// other page still keeps B→A.
			if (!previousLayoutUrlMap.containsKey(url)) {
				previousLayoutUrlMap.put(url, keepUrl);
			}
			// keepUrl moves to the new page only when a layout is actually shown.
			keepUrl = url;
			faqLayout.removeAllViews();
			faqLayout.addView(subLayout);
			// Only on leaving the settings list is the panel swapped, the back arrow shown and the
			// options menu enabled, so the home arrow reaches onOptionsItemSelected; moving
			// between FAQ pages just replaces faqLayout's content.
			if(!isVisible(faqLayout)){
				Util.setToolbarBackButtonVisible(true, activity);
				switchSettingsLayoutWithFaqLayout();
				setHasOptionsMenu(true);
			}
		}
	}

	private LinearLayout createFaqLayout(final List<FAQXMLData> xmlDatas) {
		if (xmlDatas == null) {
			return null;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = new LinearLayout(context);
		// Captured now because keepDirectory changes on later clicks; document cards must use the
		// directory of the page being built.
		final String pageDirectory = keepDirectory;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		for (final FAQXMLData xmlData : xmlDatas) {
			String title = xmlData.getTitle();
			// Set on each item, so with several items the last title wins for both the toolbar and
			// keepToolbarTitle.
			toolbarTitleTv.setText(title);
			keepToolbarTitle = title;

			// For each subtitle a header is added, then its category cards, then its document
			// cards.
			for (final FAQXMLData.SubTitle subTitleData : xmlData.getSubTitles()) {
				LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_header, null);
				String subTitle = subTitleData.getSubtitle();
				TextView headerTv = headerLayout.findViewById(R.id.header_title);
				headerTv.setText(subTitle);
				layout.addView(headerLayout);

				for (final FAQXMLData.Category categoryData : subTitleData.getCategories()) {
					final String directory = categoryData.getDirectory();
					String category = categoryData.getCategory();
					LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
					TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
					cardTitleTv.setText(category);
					View card = cardLayout.findViewById(R.id.card);
					card.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							// A category opens its directory's index, so any previously chosen
							// file is cleared. A document (below) uses the directory of the page
							// it is on and sets the file.
							keepDirectory = directory;
							keepFile = null;
							showFaqLayout();
						}
					});

					layout.addView(cardLayout);
				}

				for (final FAQXMLData.Document documentData : subTitleData.getDocuments()) {
					final String file = documentData.getFile();
					String document = documentData.getDocument();
					LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
					TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
					cardTitleTv.setText(document);
					View card = cardLayout.findViewById(R.id.card);
					card.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							keepDirectory = pageDirectory;
							keepFile = file;
							showFaqLayout();
						}
					});

					layout.addView(cardLayout);
				}
			}

			String question = xmlData.getQuestion();
			// The question, answer, mail and link sections appear only when their strings are
			// neither null nor empty; the question and answer cards hide their arrow because they
			// have no click action.
			if (isNotNull(question)) {
				LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_header, null);
				TextView headerTv = headerLayout.findViewById(R.id.header_title);
				headerTv.setText(getString(R.string.question));
				layout.addView(headerLayout);
				LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
				TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
				cardTitleTv.setText(question);
				View arrowIcon = cardLayout.findViewById(R.id.arrow);
				arrowIcon.setVisibility(View.GONE);
				layout.addView(cardLayout);
			}

			String answer = xmlData.getAnswer();
			if (isNotNull(answer)) {
				LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_header, null);
				TextView headerTv = headerLayout.findViewById(R.id.header_title);
				headerTv.setText(getString(R.string.answer));
				layout.addView(headerLayout);
				LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
				TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
				cardTitleTv.setText(answer);
				View arrowIcon = cardLayout.findViewById(R.id.arrow);
				arrowIcon.setVisibility(View.GONE);
				layout.addView(cardLayout);
			}

			final String mailTitle = xmlData.getMailTitle();
			if (isNotNull(mailTitle)) {
				LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_header, null);
				TextView headerTv = headerLayout.findViewById(R.id.header_title);
				headerTv.setText(getString(R.string.need_help_));
				layout.addView(headerLayout);
				LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
				TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
				cardTitleTv.setText(getString(R.string.send_an_e_mail_));
				cardLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The body starts with a blank line and a "--" separator, then the device
						// model with OS version, then the app name and version, so the user can
						// type above them.
						final String subject = mailTitle;
						final StringBuilder bodyBuffer = new StringBuilder();
						bodyBuffer.append("\n");
						bodyBuffer.append("--" + "\n");
						bodyBuffer.append(getString(R.string.device) + ": " + Build.MODEL + " Android OS " + DeviceUtil.getOsVersion() + "\n");
						bodyBuffer.append(getString(R.string.version) + ": " + getString(R.string.app_name) +
								" " + getString(R.string.app_version));
						Uri uri = Uri.parse("mailto:support@mail.example");
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, bodyBuffer.toString());
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				layout.addView(cardLayout);
			}

			final String linkCaption = xmlData.getLinkCaption();
			final String linkMessage = xmlData.getLinkMessage();
			final String linkAddress = xmlData.getLinkAddress();
			// The link section needs all three strings; if any one is null or empty, the whole
			// section is left out.
			if (isNotNull(linkCaption) && isNotNull(linkMessage) && isNotNull(linkAddress)) {
				LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_header, null);
				TextView headerTv = headerLayout.findViewById(R.id.header_title);
				headerTv.setText(linkCaption);
				layout.addView(headerLayout);
				LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
				TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
				cardTitleTv.setText(linkMessage);
				cardLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Logger.d(linkAddress);
						if(!activity.isFinishing()) {
							new LinkAddressDialog().newInstance(linkMessage, linkAddress).show(activity.getSupportFragmentManager(), null);
						}
					}
				});
				layout.addView(cardLayout);
			}
		}
		return layout;
	}

	private void showRulesLayout() {
		// A null or empty rules map leaves the screen unchanged.
		if (mRulesMap == null || mRulesMap.size() == 0) {
			return;
		}
		// The cards are rebuilt from mRulesMap on each open, replacing the previous ones.
		mRulesLayout.removeAllViews();
		for (String key : mRulesMap.keySet()) {
			mRulesLayout.addView(createRulesCardLayout(key, mRulesMap.get(key)));
		}
		String title = getString(R.string.rules) ;
		keepToolbarTitle = title;
		toolbarTitleTv.setText(keepToolbarTitle);
		// The rules panel is keyed by its localized title and gets the "Settings|Rules" marker as
		// parent, so going back takes the rules branch in onBackButtonActionFromFaqLayout.
		if (!subLayoutCacheMap.containsKey(title)) {
			subLayoutCacheMap.put(title, mRulesLayout);
			toolbarTitleCacheMap.put(title, keepToolbarTitle);
			if (!previousLayoutUrlMap.containsKey(title)) {
				previousLayoutUrlMap.put(title, "Settings|Rules");
			}
		}
		keepUrl = title ;
		if (!isVisible(mRulesLayout)) {
			Util.setToolbarBackButtonVisible(true, activity);
			switchSettingsLayoutWithRulesLayout();
			setHasOptionsMenu(true);
		}
	}

	private LinearLayout createRulesCardLayout (final String title, final String html) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout cardLayout = (LinearLayout) inflater.inflate(R.layout.layout_faq_card, null);
		TextView cardTitleTv = cardLayout.findViewById(R.id.card_title);
		cardTitleTv.setText(title);
		View card = cardLayout.findViewById(R.id.card);
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked at tap time, not when the card is built.
				if (NetworkUtil.isConnected(context)) {
					// Tracking name: the HTML file name without its extension
					String[] list = html.split("/");
					// Example: ".../terms.html" splits on "/" to "terms.html", then on "." to
					// "terms"; a name with more dots, such as "a.b.html", keeps only "a".
					String gaScreenName = list[list.length - 1].split("\\.")[0];
					mTracker.trackingRules(gaScreenName);
					Intent intent = new Intent(activity, RulesWebViewActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", html);
					startActivity(intent);
				} else {
					DialogUtil.message(activity, context.getString(R.string.network_error), context.getString(R.string.please_confirm_network_setting_));
				}
			}
		});
		return cardLayout;
	}

	private void loadPreferences() {
		// A new Preferences object is made on each call, from init and again from onResume.
		prefs = new Preferences(getContext());
	}

	@Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        // The caches are reset only while the settings list shows, so a FAQ page open during a
        // pause keeps its back path.
        if(isVisible(settingsLayout)) cacheClear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
				// The home arrow acts as back only inside a sub-panel; the item counts as handled
				// either way.
				if(!isVisible(settingsLayout)){
					onBackButtonActionFromFaqLayout();
				}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only a back key-down is handled; key-up events and other keys return false and keep
		// their default handling.
		switch(event.getAction())
		{
			case KeyEvent.ACTION_DOWN:
				switch(keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						// Back on the settings list finishes the hosting activity instead of
						// popping a panel.
						if (isVisible(settingsLayout)){
							getActivity().finish();
						}else {
							onBackButtonActionFromFaqLayout();
						}
						return true;
					}
				}
		}
		return false;
	}

	private void onBackButtonActionFromFaqLayout(){
		// Example: after opening A, then B from A, then C from B, back from C shows B, back again
		// shows A, and back from A finds null and returns to settings.
		String previousUrl = previousLayoutUrlMap.get(keepUrl);
		// A null parent means the current page was opened from the settings list, so the FAQ panel
		// is swapped back and the back arrow and options menu are turned off.
		if (previousUrl == null) {
			keepDirectory = null;
			keepFile = null;
			Util.setToolbarBackButtonVisible(false, activity);
			keepToolbarTitle = getString(R.string.settings);
			toolbarTitleTv.setText(keepToolbarTitle);
			switchSettingsLayoutWithFaqLayout();
			setHasOptionsMenu(false);
		} else if (previousUrl.equals("Settings|Rules")) {
			// Cleared so that keepUrl below becomes null, which marks the settings list as
			// current.
			previousUrl = null;
			keepDirectory = null;
			keepFile = null;
			Util.setToolbarBackButtonVisible(false, activity);
			keepToolbarTitle = getString(R.string.settings);
			toolbarTitleTv.setText(keepToolbarTitle);
			switchSettingsLayoutWithRulesLayout();
			setHasOptionsMenu(false);
		} else {
			// Any other parent is a FAQ page key; its layout and title come from the caches, and
			// the panel stays open.
			faqLayout.removeAllViews();
			faqLayout.addView(subLayoutCacheMap.get(previousUrl));
			keepToolbarTitle = toolbarTitleCacheMap.get(previousUrl);
			toolbarTitleTv.setText(keepToolbarTitle);
		}
		// After going back to Settings, keepUrl is null. The next back press
		// then reaches onKey with Settings visible and finishes the activity.
		keepUrl = previousUrl;
	}

	/**
	 * Toggles from whatever is visible now, so it must be called only when the panel really has to
	 * switch.
	 */
	private void switchSettingsLayoutWithFaqLayout() {
		if (isVisible(settingsLayout)) {
			settingsLayout.setVisibility(View.GONE);
			faqLayout.setVisibility(View.VISIBLE);
		} else {
			settingsLayout.setVisibility(View.VISIBLE);
			faqLayout.setVisibility(View.GONE);
		}
	}

	private void switchSettingsLayoutWithRulesLayout() {
		if (isVisible(settingsLayout)) {
			settingsLayout.setVisibility(View.GONE);
			mRulesLayout.setVisibility(View.VISIBLE);
		} else {
			settingsLayout.setVisibility(View.VISIBLE);
			mRulesLayout.setVisibility(View.GONE);
		}
	}

	private void cacheClear(){
		// New maps drop every cached page and parent link, so FAQ pages are fetched again the next
		// time they are opened.
		subLayoutCacheMap = new LinkedHashMap<>();
		toolbarTitleCacheMap = new LinkedHashMap<>();
		previousLayoutUrlMap = new LinkedHashMap<>();
		keepDirectory = null;
		keepFile = null;
		keepUrl = null;
		keepToolbarTitle = null;
	}

	private boolean isVisible(View view){
		return view.getVisibility() == View.VISIBLE;
	}

	private boolean isNotNull(String data){
		// Treats the empty string the same as null, so empty XML fields add no section.
		return data != null && !data.equals("");
	}

    /**
     * Does nothing while the settings list shows; otherwise it restores the back arrow and the
     * current sub-page title.
     */
    public void setToolbarTitle(){
        if(!isVisible(settingsLayout)){
            Util.setToolbarBackButtonVisible(true, activity);
            toolbarTitleTv.setText(keepToolbarTitle);
        }
    }

	private void updateStartCheck(){
		// The stored value is the version name saved at the previous start; on first start it is
		// empty and no check runs.
		String prefUpd = prefs.getPreferenceItem("updated", "");
		if(!prefUpd.equals(""))
		{
			// A previous version older than "3.0.0" triggers the fare-display message.
			if(Util.checkIfOlderThanTargetVersion(prefUpd, "3.0.0")){
				new SimpleMessageDialog().newInstance(getString(R.string.please_change_from__route__options__when_changing_the_display_of_fare_)).show(activity.getSupportFragmentManager(), null);
			}
		}
		// The current version always overwrites the stored one, so the next start compares against
		// this run's version.
		prefs.onSavePreference("updated", Util.getAppVersionName(context));
	}
}
