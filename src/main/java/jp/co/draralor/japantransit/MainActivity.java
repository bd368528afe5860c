/*
 * Hosts the app's four-tab main screen. A ViewPager of fragments sits under a TabLayout and a
 * custom Toolbar, and the Toolbar's title and menu follow the selected page. onCreate runs its
 * setup in a fixed order. Tab positions are assigned first. Next, the launch flag and the incoming
 * Intent may pick a starting position and hand arguments to a tab's fragment. Only then are the
 * toolbar, pager and tab views built from that position. All per-tab data lives in the Tab enum,
 * whose constants are shared mutable state, each holding one fragment instance for the life of the
 * process.
 */
package jp.co.draralor.japantransit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import jp.co.draralor.japantransit.JSON.Node;
import jp.co.draralor.japantransit.MyPage.MyPageFragment;
import jp.co.draralor.japantransit.MyPage.PromoReceiver;
import jp.co.draralor.japantransit.Route.RouteFragment;
import jp.co.draralor.japantransit.Timetable.TimetableFragment;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Tool.UpdatedDialogFragment;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.RTLKt;
import jp.co.draralor.japantransit.Util.Util;
import jp.co.draralor.japantransit.common.Utils;
import jp.co.draralor.japantransit.lib.CameraForBusManager;
import jp.co.draralor.japantransit.lib.FATracker;
import jp.co.draralor.japantransit.rugby.RugbyFragment;
import jp.co.draralor.japantransit.spot.SpotFragment;

@SuppressWarnings("rawtypes")
public class MainActivity extends AppCompatActivity {
	/**
	 * Application context, used for Preferences and for the app version lookup.
	 */
	private Context context;
	private Preferences prefs;
	private FATracker mTracker;		//	流し込みトラッキング

	private Toolbar toolbar;
	private TextView toolbarTitleTv;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	//	プロモ結果拾う用
	BroadcastReceiver myPromoReceiver = null;
	/**
	 * Page index the pager opens on. It starts as the ROUTE position and may be overwritten by
	 * firstStartCheck or serviceCooperationCheck. createTabItemView reads it to mark the starting
	 * tab, and setNodeShowRouteFragment changes it later.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);

		//	プロモ結果拾う用
		myPromoReceiver = new PromoReceiver();

		context = getApplicationContext();
		prefs = new Preferences(context);
		mTracker = new FATracker(this);

		// Must run before the next two calls, which translate tab codes through Tab.getTab and
		// getPosition and so depend on the positions set here.
		initTabPosition();				//	Position設定準備
		firstStartCheck();				//	初回起動時チェック
		serviceCooperationCheck();      //  サービス連動タグ処理
		initToolbar();					//	Toolbar定義
		initTabLayoutViewPager();		//	TabLayout&ViewPager定義
	}

	/**
	 * Runs on every focus gain and loss, handing the root content view to CameraForBusManager so
	 * it can take its size from the layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		ViewGroup vg = findViewById(android.R.id.content);
		CameraForBusManager.setViewSizeFromLayout(vg);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//	プロモ結果拾う用
		IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// Registering here and unregistering in onPause are paired, so the receiver listens only
		// while the activity is in the foreground. Unregistering a receiver that was never
		// registered would throw IllegalArgumentException.
		registerReceiver(myPromoReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//	プロモ結果拾う用
		unregisterReceiver(myPromoReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 最初の起動かチェック
	 */
	private void firstStartCheck() {
		// On the very first launch the flag is set and defaults are written, and the MainBackFlag
		// path is skipped even if the Intent carries a tab_code.
		if (!prefs.getPreferenceItem("Launched", false)) {
			prefs.onSavePreference("Launched", true);
			prefs.setupDefaultPreferences();
		} else {
			if(prefs.getPreferenceItem("MainBackFlag", 0) == 1){
				// tab_code must match a position assigned by initTabPosition (0 to 3), since
				// Tab.getTab returns null for any other value. The flag is reset to 0 afterwards
				// so a later launch does not reuse it.
				position = getIntent().getIntExtra("tab_code", 0);
				mTracker.trackingMainTab(position, Tab.getTab(position).getFragment().getClass().getSimpleName());
				prefs.onSavePreference("MainBackFlag", 0);
			}
		}
	}

	//	バージョンアップしたときに起動するモーダルダイアログ
	private void updatedStartCheck(){
		String ver = Util.getAppVersionName(context);
		if( Util.checkIfOlderThanTargetVersion( prefs.getPreferenceItem( "updated", ""), "2.4.0")){
			UpdatedDialogFragment dg = new UpdatedDialogFragment();
			dg.show(getSupportFragmentManager(), null);
		}
		prefs.onSavePreference("updated", ver);
	}

	/**
	 * サービス連動タグを処理
	 */
	private void serviceCooperationCheck() {
		// Three independent checks read the launch Intent. Each one that matches overwrites
		// position, so when several match the last one wins: target_code over the data extra, and
		// the data extra over the URI host.
		final Intent intent = getIntent();

		//	自アプリ内処理
		Uri uri = intent.getData();
		if (uri != null) {
			Uri data = intent.getData();

			String scheme = data.getScheme(); // "japantransit"
			switch (scheme) {
				case "japantransit":
					final String host = data.getHost(); // timetable or route or something
					switch (host != null ? host : "") {
						case "timetable":
							//	既にFragmentは存在するので扱うのみ
							break;
						case "ticket":
							//	マイページに飛ぶ
							new SplashActivity().init(getApplication());
							position = Tab.MYPAGE.getPosition();
							break;
						case "route":
							//	既にFragmentは存在するので扱うのみ
							break;
						default:
							// その他なら無視
							break;
					}
					break;
				default:
					break;
			}
		}
		//	オール連動時(他アプリ)Intentが飛んでくる
		if(intent.hasExtra("data")) {
			//	自アプリ内連動処理
			@SuppressWarnings("unchecked")
			final HashMap <String, String> map = (HashMap<String, String>) intent.getSerializableExtra("data");
			final Bundle bundle = new Bundle();
			bundle.putSerializable("data", map);
			// The map's host value picks which tab opens. For timetable and route, the whole map
			// is wrapped under the key data and handed to that tab's single fragment instance.
			if(map.containsKey("host")) {
				switch (map.get("host")) {
					case "timetable":
						//	時刻表Fragmentのセットアップを行う
						final TimetableFragment timetableFragment = (TimetableFragment) Tab.TIMETABLE.getFragment();
						if (timetableFragment.getArguments() == null) {
							timetableFragment.setArguments(bundle);
						} else {
							// Arguments are merged rather than replaced when the fragment already
							// has some, so other keys survive and only data is overwritten.
							timetableFragment.getArguments().putAll(bundle);
						}
						position = Tab.TIMETABLE.getPosition();
						break;
					case "route":
						//	経路Fragmentのセットアップを行う
						final RouteFragment routeFragment = (RouteFragment) Tab.ROUTE.getFragment();
						if (routeFragment.getArguments() == null) {
							routeFragment.setArguments(bundle);
						} else {
							routeFragment.getArguments().putAll(bundle);
						}
						position = Tab.ROUTE.getPosition();
						break;
					case "ticket":
						//	マイページに飛ぶ
						position = Tab.MYPAGE.getPosition();
						break;
				}
			}
		}
		//	byライブカメラ経由
		if(intent.hasExtra("target_code")){
			final Bundle bundle = new Bundle();
			//	時刻表に飛ぶ
			if(intent.getIntExtra("target_code", -1) == 2000
					&& intent.hasExtra("node")){
				bundle.putSerializable("node", intent.getSerializableExtra("node"));
				final TimetableFragment timetableFragment = (TimetableFragment) Tab.TIMETABLE.getFragment();
				if (timetableFragment.getArguments() == null) {
					timetableFragment.setArguments(bundle);
				} else {
					timetableFragment.getArguments().putAll(bundle);
				}
				position = Tab.TIMETABLE.getPosition();
			}
		}
	}

	/**
	 * Toolbar定義
	 */
	private void initToolbar() {
		//	自作Toolbar設定
		toolbar = findViewById(R.id.toolbar);
		toolbarTitleTv = toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		// The built-in title is hidden because the title is shown in toolbarTitleTv, which
		// setToolbarTitle fills.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * TabPosition設定準備
	 */
	private void initTabPosition() {
		// Arabic reverses the order, so there getTab(0) returns MYPAGE and getTab(3) returns
		// ROUTE, while otherwise getTab(0) returns ROUTE.
		if(Mlang.isArabic()){
			Tab.ROUTE.setPosition(3);
			Tab.TIMETABLE.setPosition(2);
			Tab.RUGBY.setPosition(1);
			Tab.MYPAGE.setPosition(0);
		}else{
			Tab.ROUTE.setPosition(0);
			Tab.TIMETABLE.setPosition(1);
			Tab.RUGBY.setPosition(2);
			Tab.MYPAGE.setPosition(3);
		}
		// Default starting page is the route tab, which is 3 in Arabic and 0 otherwise.
		position = Tab.ROUTE.getPosition();
	}

	/**
	 * TabLayout&ViewPager定義
	 */
	private void initTabLayoutViewPager() {
		//	タイトルの設定
		Tab.ROUTE.setTitle(getString(R.string.route));
		Tab.TIMETABLE.setTitle(getString(R.string.timetable));
		// Once the rugby period has ended, the RUGBY slot gets the spots title and icon instead.
		if(Utils.isEndedRugbyPeriod()){
			Tab.RUGBY.setTitle(getString(R.string.spots));
		}
		else {
			Tab.RUGBY.setTitle(getString(R.string.rugby));
		}
		Tab.MYPAGE.setTitle(getString(R.string.my_page));

		//	アイコンの設定
		Tab.ROUTE.setIcon(R.drawable.main_tab_route_icon_selector);
		Tab.TIMETABLE.setIcon(R.drawable.main_tab_timetable_icon_selector);
		if(Utils.isEndedRugbyPeriod()){
			Tab.RUGBY.setIcon(R.drawable.main_tab_spot_icon_selector);
		}
		else {
			Tab.RUGBY.setIcon(R.drawable.main_tab_rugby_icon_selector);
		}
		Tab.MYPAGE.setIcon(R.drawable.main_tab_mypage_icon_selector);

		//	メニューの設定
		Tab.ROUTE.setMenu(R.menu.route);
		Tab.TIMETABLE.setMenu(R.menu.timetable);
		Tab.RUGBY.setMenu(R.menu.refresh);
		Tab.MYPAGE.setMenu(R.menu.mypage);

		//	ViewPagerの設定
		viewPager = findViewById(R.id.view_pager);
		// A limit of 4 is at least the tab count minus one, so all four fragments stay alive while
		// the user swipes.
		viewPager.setOffscreenPageLimit(4);
		MainFragmentPagerAdapter fragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fragmentPagerAdapter);
		// The adapter doubles as the page listener, so its onPageSelected updates tracking, title
		// and menu on every page change.
		viewPager.addOnPageChangeListener(fragmentPagerAdapter);
		RTLKt.setLayoutDirection(viewPager);	//	ViewPagerのレイアウト方向をコードで設定する

		//	TabLayoutの設定
		tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		if(Mlang.isArabic()) {
			// Mirroring the strip puts the first page on the right. createTabItemView mirrors each
			// item view back so its icon and text are not drawn backwards.
			tabLayout.setScaleX(-1);	// TabLayoutを左右反転
		}
		// setupWithViewPager has already created one tab per adapter page, and each custom view
		// goes to the index its Tab currently holds.
		tabLayout.getTabAt(Tab.ROUTE.getPosition()).setCustomView(createTabItemView(Tab.ROUTE));
		tabLayout.getTabAt(Tab.TIMETABLE.getPosition()).setCustomView(createTabItemView(Tab.TIMETABLE));
		tabLayout.getTabAt(Tab.RUGBY.getPosition()).setCustomView(createTabItemView(Tab.RUGBY));
		tabLayout.getTabAt(Tab.MYPAGE.getPosition()).setCustomView(createTabItemView(Tab.MYPAGE));

		//	タイトルの設定
		setToolbarTitle(position);
		// setCurrentItem does not report a page that is already current. In that case
		// onPageSelected is called directly to get tracking, title and menu for the starting page.
		if (viewPager.getCurrentItem() == position) {
			fragmentPagerAdapter.onPageSelected(position);
		} else {
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Tabに表示するView作成
	 * @param tab 生成するTab要素
	 * @return 生成したView
	 */
	private View createTabItemView(Tab tab) {
		final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_main_tab_item, null);
		if(Mlang.isArabic()){
			layout.setScaleX(-1);	// 左右反転
		}
		final ImageView iconImg = layout.findViewById(R.id.tab_icon);
		final TextView titleTv = layout.findViewById(R.id.tab_title);
		iconImg.setImageDrawable(ContextCompat.getDrawable(this, tab.getIcon()));
		titleTv.setText(tab.getTitle());
		// Marks the starting page's item as selected so it shows that state before any selection
		// event.
		if (tab == Tab.getTab(position)) {
			layout.setSelected(true);
		}
		return layout;
	}

	/**
	 * Toolbarのタイトルを設定
	 * @param position Tabのポジション
	 */
	private void setToolbarTitle(int position) {
		toolbarTitleTv.setText(Tab.getTab(position).getTitle());
	}

	/**
	 * 到着スポット用イベント
	 * @param node ノード
	 */
	public void setNodeShowRouteFragment(Node node) {
		// Switches to the route tab, then gives the node to its fragment. instantiateItem returns
		// the fragment the FragmentManager already holds when one exists.
		position = Tab.ROUTE.getPosition();
		viewPager.setCurrentItem(position);
		((RouteFragment) viewPager.getAdapter().instantiateItem(viewPager, Tab.ROUTE.getPosition())).setSpotToArriveNode(node);
	}

	/**
	 * 現在表示しているTabのFragmentを取得
	 * @return TabLayoutに表示されている要素のFragment
	 */
	public Fragment getCurrentFragment() {
		return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
	}

	/**
	 * Fragment用のAdapter
	 */
	private class MainFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * コンストラクタ
		 * @param fm FragmentManager
		 */
		public MainFragmentPagerAdapter(FragmentManager fm) {
			// With this behaviour, only the visible page's fragment reaches the resumed state, and
			// the others stop at started.
			super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages map to tabs through their current positions, so with Arabic ordering page 0 is
			// the MyPage fragment.
			return Tab.getTab(position).getFragment();
		}

		@Override
		public int getCount() {
			return Tab.values().length;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return Tab.getTab(position).getTitle();
		}

		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}

		@Override
		public void onPageSelected(int position) {
			Tab tab = Tab.getTab(position);
			// Tracks the page and sets the title first. The menu is then cleared because
			// inflateMenu adds to the items already there. Every tab hides the up and home
			// buttons.
			mTracker.trackingMainTab(position, tab.getFragment().getClass().getSimpleName());
			setToolbarTitle(position);
			toolbar.getMenu().clear();
			switch (tab) {
				case ROUTE:
					toolbar.inflateMenu(Tab.getTab(position).getMenu());
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setHomeButtonEnabled(false);
					break;
				case TIMETABLE:
					toolbar.inflateMenu(Tab.getTab(position).getMenu());
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setHomeButtonEnabled(false);
					break;
				case RUGBY:
					toolbar.inflateMenu(Tab.getTab(position).getMenu());
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setHomeButtonEnabled(false);
					break;
				case MYPAGE:
					toolbar.inflateMenu(Tab.getTab(position).getMenu());
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setHomeButtonEnabled(false);
					break;

			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

	/**
	 * Tab情報管理用enum
	 */
	private enum Tab {
		/**
		 * Each fragment is built once, when the enum is first used, and reused for the process's
		 * lifetime. The RUGBY slot holds a SpotFragment once the rugby period has ended. Title,
		 * icon and menu stay null or 0 until initTabLayoutViewPager sets them.
		 */
		ROUTE(0, new RouteFragment()),
		TIMETABLE(1, new TimetableFragment()),
		RUGBY(2, Utils.isEndedRugbyPeriod() ? new SpotFragment() : new RugbyFragment()),
		MYPAGE(3, new MyPageFragment());

		/** TabのPosition*/
		private int position;
		/** TabのTitle*/
		private String title;
		/** Tabのアイコンドロワブル*/
		private int icon;
		/** Tabのメニュー*/
		private int menu;
		/** Tab用Fragment*/
		private final Fragment fragment;

		/**
		 * コンストラクタ
		 * @param position Tabの位置
		 * @param fragment Tab用Fragment
		 */
		Tab(final int position, final Fragment fragment) {
			// This starting position is overwritten by initTabPosition during
			// MainActivity.onCreate.
			this.position = position;
			this.fragment = fragment;
		}

		/**
		 * TabのPositionをSet
		 * @param position Tabの位置
		 */
		public void setPosition(final int position) {
			this.position = position;
		}

		/**
		 * TabのPositionをGet
		 * @return Tabの位置
		 */
		public int getPosition() {
			return position;
		}

		/**
		 * TabのFragmentをGet
		 * @return Tabに表示するFragment
		 */
		public Fragment getFragment() {
			return fragment;
		}

		/**
		 * TabのTitleをSet
		 * @param title Title
		 */
		public void setTitle(final String title) {
			this.title = title;
		}

		/**
		 * TabのTitleをGet
		 * @return Title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * TabのIconをSet
		 * @param icon アイコンのリソースID
		 */
		public void setIcon(final int icon) {
			this.icon = icon;
		}

		/**
		 * TabのIconをGet
		 * @return Icon
		 */
		public int getIcon() {
			return icon;
		}

		/**
		 * TabのToolbarに表示するメニューをSet
		 * @param menu メニューリソースID
		 */
		public void setMenu(final int menu) {
			this.menu = menu;
		}

		/**
		 * TabのToolbarに表示するメニューをGet
		 * @return メニューリソースID
		 */
		public int getMenu() {
			return menu;
		}

		/**
		 * Position指定でEnumを返す
		 * @param position 求めるTabのポジション
		 * @return Position指定のTab
		 */
		public static Tab getTab(final int position) {
			// Linear scan in declaration order over the four constants. It returns the first tab
			// holding the given position, or null when none does.
			for (final Tab e : values()) {
				if (e.getPosition() == position) {
					return e;
				}
			}
			return null;
		}
	}
}
