/*
 * Builds one options section: a header, a thin shadow, and a FrameLayout holding an optional
 * default row and a list of option rows, with the lock flag deciding which is shown. createViews
 * takes an OptionLayoutData and stores its mode and lock flag before building rows, because the
 * row builders read both. Each list row gets a radio button or a switch, collected in mRadioGroup
 * or mSwitchCompats in row order, so their indices match mOptionList and the data list. The
 * controls are not clickable themselves; row click listeners change their state, and the
 * index-based getters and setters at the end read or set them.
 */
package jp.co.draralor.japantransit.Tool.view;

import android.content.Context;
import android.graphics.Point;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.SimpleMessageDialog;
import jp.co.draralor.japantransit.Tool.view.OptionLayoutData.OptionViewData;
import jp.co.draralor.japantransit.Util.Util;

/**
 * オプション画面のView Flipper部分をまとめたカスタムレイアウト
 * ArrayList<LinearLayout> mOptionList : 各オプションのリスト。ここのVisibility や OnClickListener などを操作できる
 * ArrayList<RadioButton> mRadioGroup : ラジオボタンのリスト。セットされたRadioButtonだけが選択された状態になる
 */
public class OptionLayout extends LinearLayout {

    /**
     * Row types passed to createOptionLayout. FREE marks the default row, whose control is neither
     * collected nor wired. PAY marks list rows, whose controls go into mRadioGroup or
     * mSwitchCompats.
     */
    public static final int FREE = 0;
    public static final int PAY = 1;

    // オプションタイプごとの表示に使用する定数
    public static final int ICON_NONE = -1; // アイコンが不要な場合はこれをセット

    // オプション表示モード変数
    public static final int OPTION_MODE_RADIO_BUTTON = 1;     // ラジオボタン
    /**
     * Any other mode value, including the default 0, makes createOptionLayout add no control to a
     * row.
     */
    public static final int OPTION_MODE_SWITCH_COMPAT = 2;    // スイッチ(SwitchCompat)

    // コンテキスト
    private Context mContext;
    // 画面の解像度幅
    private int mDisplayWidth;
    // ロックフラグ
    private boolean mLockFlg;
    // オプション表示モード
    private int mOptionMode;

    // オプションレイアウトを格納しておくリスト
    private ArrayList<LinearLayout> mOptionList;
    // ラジオボタンを格納しておくリスト
    private ArrayList<RadioButton> mRadioGroup;
    // スイッチを格納しておくリスト
    private ArrayList<SwitchCompat> mSwitchCompats;


    /**
     * mRestLayout is the default row and is created only when a default OptionViewData is given.
     * mFullLayout holds the full option list. Both stay null until createViews runs.
     */
    private LinearLayout mRestLayout = null;
    private LinearLayout mFullLayout = null;

    public OptionLayout(Context context) {
        super(context);
        init(context);
    }

    public OptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * オプションレイアウトの初期化
     */
    private void init(Context context) {
        mContext = context;
        mOptionList = new ArrayList<LinearLayout>();
        mSwitchCompats = new ArrayList<>();
        mRadioGroup = new ArrayList<RadioButton>();
        setOrientation(LinearLayout.VERTICAL);

        // 画面の解像度取得
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        // The context must be an AppCompatActivity, or the cast above throws. The screen width
        // taken here sets the text-shrinking threshold in createTextView.
        Point size = new Point();
        display.getSize(size);
        mDisplayWidth = size.x;
    }

    /**
     * オプションViewの生成と設定
     */
    public void createViews(OptionLayoutData optionLayoutData) {
        // The header and its shadow are added before the option frame, so they sit above it in
        // this vertical layout.
        TextView title = createHeader(optionLayoutData.getOptionTitle());
        View shadow = createShadow();
        addView(title);
        addView(shadow);

        // オプション表示モード取得
        mOptionMode = optionLayoutData.getOptionMode();
        // The lock flag disables row controls, adds lock badges to icons and, below, decides which
        // layout is visible.
        mLockFlg = optionLayoutData.isLockFlg();

        // createOptionViewFlipper reads mOptionMode and mLockFlg, so they must be set above before
        // this call. Otherwise the rows would be built with mode 0 (no control) and an unlocked
        // look.
        addView(createOptionViewFlipper(optionLayoutData));
        // Without a default row the full list is shown whatever the lock flag is, and no premium
        // message is attached.
        if(mRestLayout == null){
            mFullLayout.setVisibility(VISIBLE);
            return;
        }
        // When locked, only the default row is visible, and tapping it shows the premium-mode
        // message through the activity's support fragment manager.
        if(mLockFlg) {
            mRestLayout.setVisibility(VISIBLE);
            mFullLayout.setVisibility(GONE);

            // 有料オプションPRモーダル
            mRestLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = mContext.getString(R.string.this_function_is_available_in_premium_mode_);
                    SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog().newInstance(message);
                    simpleMessageDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "message");
                }
            });
        }else{
            mRestLayout.setVisibility(GONE);
            mFullLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * ヘッダの生成
     *
     * @return ヘッダのTextView
     */
    private TextView createHeader(String title) {
        // ヘッダ
        TextView titleText = new TextView(mContext);
        // The header is 55dp high, and its padding is converted from dp so it scales with screen
        // density.
        titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.cnvDp2Px(55, mContext)));
        titleText.setPadding(Util.cnvDp2Px(10, mContext), Util.cnvDp2Px(20, mContext), Util.cnvDp2Px(10, mContext), Util.cnvDp2Px(6, mContext));
        titleText.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackground));
        titleText.setText(title);
        titleText.setTextSize(17);
        return titleText;
    }

    /**
     * ヘッダー部分の影生成
     *
     * @return ヘッダー部分の影のView
     */
    private View createShadow() {
        View header_shadow = new View(mContext);
        // The height 2 is in raw pixels, not dp.
        header_shadow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        header_shadow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorCardShadow));

        return header_shadow;
    }

    /**
     * オプションレイアウトの生成と設定
     *
     * @param optionLayoutData オプションデータ格納クラス
     * @return オプションレイアウトを格納したFrameLayout
     */
    private FrameLayout createOptionViewFlipper(OptionLayoutData optionLayoutData) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // デフォルト表示のオプション
        if(optionLayoutData.getDefaultOptionViewData() != null){
            // The default row is built as FREE, so its control is not added to mRadioGroup or
            // mSwitchCompats and gets no click handling.
            mRestLayout = createOptionLayout(optionLayoutData.getDefaultOptionViewData(), FREE);
            mRestLayout.setVisibility(GONE);
            frameLayout.addView(mRestLayout);
        }

        // 残りのオプション群
        mFullLayout = createOptionsLayout(optionLayoutData.getOptionViewDatas());
        // Both children of the frame start GONE, and createViews chooses which one to show
        // afterwards.
        mFullLayout.setVisibility(GONE);
        frameLayout.addView(mFullLayout);

        // ラジオグループの設定
        if (mOptionMode == OPTION_MODE_RADIO_BUTTON) setRadioGroupOnClickListener(mOptionList, mRadioGroup);

        // The radio listeners were attached just above, after createOptionsLayout had filled
        // mOptionList and mRadioGroup with one entry per list row.
        return frameLayout;
    }

    /**
     * オプションレイアウトの生成
     *
     * @param optionViewData オプションViewData
     * @return オプションのView
     */
    private LinearLayout createOptionLayout(OptionViewData optionViewData, int type) {
        LinearLayout option = new LinearLayout(mContext);
        option.setOrientation(LinearLayout.HORIZONTAL);
        option.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Util.cnvDp2Px(55, mContext)));
        option.setPadding(Util.cnvDp2Px(16, mContext), 0, Util.cnvDp2Px(10, mContext), 0);
        // Horizontal weights split the row: icon 1, text 8, and radio button 1 or switch 2.
        Util.setBackground(option, Util.getDrawable(R.drawable.item_selector, mContext));

        // A row whose icon ID equals ICON_NONE gets no icon column, so the text and control share
        // the width.
        if (optionViewData.getIconResId() != ICON_NONE) {
            LinearLayout icon = createIconLayout(optionViewData.getIconResId());
            option.addView(icon);
        }
        LinearLayout textLayout = createTextView(optionViewData.getOptionName(),
                optionViewData.getOptionSummary());
        option.addView(textLayout);

        switch (mOptionMode) {
            case OPTION_MODE_RADIO_BUTTON:
                RadioButton radioButton = createRadioButton();
                option.addView(radioButton);
                // Only list rows join the group, so button index i always belongs to mOptionList
                // row i.
                if (type == PAY)
                    mRadioGroup.add(radioButton);
                break;
            case OPTION_MODE_SWITCH_COMPAT:
                SwitchCompat switchCompat = createSwitchCompat();
                option.addView(switchCompat);
                // The whole row toggles the switch, because createSwitchCompat makes the switch
                // itself non-clickable.
                if (type == PAY) {
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchCompat.setChecked(!switchCompat.isChecked());
                        }
                    });
                    mSwitchCompats.add(switchCompat);
                }
        }

        return option;
    }

    /**
     * オプションレイアウト群の生成。このレイアウトにオプションレイアウトを加えていく
     *
     * @param optionViewDatas オプションViewDataのリスト
     * @return オプションレイアウト群のレイアウト
     */
    private LinearLayout createOptionsLayout(ArrayList<OptionViewData> optionViewDatas) {
        LinearLayout options = new LinearLayout(mContext);
        options.setOrientation(LinearLayout.VERTICAL);
        options.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // オプションのリスト数と同じ個数のオプションのレイアウトをつくる
        int optionDrawableArrayLength = optionViewDatas.size();
        // One row is built per data entry. getOptionViewDatas() must not be null, since size() is
        // called on it.
        for (int i = 0; i < optionDrawableArrayLength; i++) {
            OptionViewData optionViewData = optionViewDatas.get(i);
            LinearLayout option = createOptionLayout(optionViewData, PAY);
            // mOptionList receives only rows and never dividers, so its indices match the data
            // list and the control lists.
            options.addView(option);

            // オプションレイアウトのリストを参照用に保持しておく。
            mOptionList.add(option);

            // 一番下のオプションレイアウト以外には、間に影を入れる
            if (i < optionDrawableArrayLength - 1) {
                // For three options, dividers follow rows 0 and 1 only, so none appears under the
                // last row.
                View shadow_with_margin = createShadowWithMargin();
                options.addView(shadow_with_margin);
            }
        }

        return options;
    }

    /**
     * アイコン部分生成
     *
     * @param drawable_id アイコンのドローアブルのリソースID。アイコンがない場合は ICON_NONE を指定する
     * @return アイコンのレイアウト
     */
    private LinearLayout createIconLayout(int drawable_id) {
        LinearLayout icon_layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMarginEnd(Util.cnvDp2Px(10, mContext));
        icon_layout.setGravity(Gravity.CENTER_VERTICAL);
        icon_layout.setLayoutParams(params);

        FrameLayout icon_bg = new FrameLayout(mContext);
        ImageView icon = new ImageView(mContext);
        icon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon.setImageResource(drawable_id);
        icon_bg.addView(icon);

        // Locked rows get a 20dp lock badge in the icon's bottom-right corner. The -6 margins are
        // raw pixels and shift the badge outward past that corner.
        if (mLockFlg) {
            ImageView lock_icon = new ImageView(mContext);
            FrameLayout.LayoutParams lock_params = new FrameLayout.LayoutParams(Util.cnvDp2Px(20, mContext), Util.cnvDp2Px(20, mContext));
            lock_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lock_params.bottomMargin = -6;
            lock_params.setMarginEnd(-6);
            lock_icon.setLayoutParams(lock_params);
            lock_icon.setImageResource(R.drawable.lock);
            icon_bg.addView(lock_icon);
        }

        icon_layout.addView(icon_bg);

        return icon_layout;
    }

    /**
     * タイトルとサブタイトルのテキスト部分生成
     *
     * @param option_name    オプションの名前
     * @param option_summary オプションのサブ表記
     * @return テキストのレイアウト
     */
    private LinearLayout createTextView(String option_name, String option_summary) {
        LinearLayout option_text_layout = new LinearLayout(mContext);
        option_text_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams text_params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        text_params.weight = 8;
        option_text_layout.setLayoutParams(text_params);

        TextView option_text = new TextView(mContext);
        // Zero-height params with weights 10 and 4 split the column's height between the name and
        // the summary.
        LinearLayout.LayoutParams text_view_params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        text_view_params.weight = 10;
        option_text.setLayoutParams(text_view_params);
        option_text.setText(option_name);
        option_text.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextBlack));
        option_text.setTextSize(18);
        option_text.setLines(1);
        option_text.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The width is measured at the 18sp size just set. If it reaches 70% of the screen width,
        // the size drops to 14; on a 1080-pixel-wide screen, for example, that is any name of 756
        // pixels or more.
        if ((int) Layout.getDesiredWidth(option_text.getText(), option_text.getPaint()) >= mDisplayWidth * 0.7)
            option_text.setTextSize(14);

        option_text_layout.addView(option_text);

        // A null summary leaves only the name line, which then fills the text column alone.
        if (option_summary != null) {
            TextView summary_text = new TextView(mContext);
            LinearLayout.LayoutParams summary_text_params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            summary_text_params.weight = 4;
            summary_text_params.setMarginStart(4);

            summary_text.setLayoutParams(summary_text_params);
            summary_text.setText(option_summary);
            summary_text.setTextSize(12);
            summary_text.setLines(1);
            summary_text.setGravity(Gravity.BOTTOM | Gravity.START);
            // The summary follows the same 70% rule and shrinks from 12 to 9.
            if ((int) Layout.getDesiredWidth(summary_text.getText(), summary_text.getPaint()) >= mDisplayWidth * 0.7)
                summary_text.setTextSize(9);

            option_text_layout.addView(summary_text);
        }

        return option_text_layout;
    }

    /**
     * ラジオボタンの生成
     *
     * @return ラジオボタンのRadioButton
     */
    private RadioButton createRadioButton() {
        RadioButton radioButton = new RadioButton(mContext);
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        radioButton.setLayoutParams(params);
        // The button is not clickable, so taps fall through to the row, whose listener from
        // setRadioGroupOnClickListener sets the checks. Locked rows also show the button disabled.
        radioButton.setClickable(false);
        radioButton.setEnabled(!mLockFlg);

        return radioButton;
    }

    /**
     * スイッチの生成
     *
     * @return SwitchCompat
     */
    private SwitchCompat createSwitchCompat() {
        SwitchCompat switchCompat = new SwitchCompat(mContext);

        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 2;
        switchCompat.setLayoutParams(lp);
        switchCompat.setChecked(false);
        // The switch is set up the same way as the radio button: the row's listener in
        // createOptionLayout toggles it.
        switchCompat.setClickable(false);
        switchCompat.setEnabled(!mLockFlg);

        return switchCompat;
    }

    /**
     * 背景色に応じた影のViewの生成
     *
     * @return 影のView
     */
    private View createShadowWithMargin() {
        LinearLayout margin_shadow = new LinearLayout(mContext);
        // The outer strip uses the card colour and the inner shadow starts 16dp in, matching the
        // row's start padding, so the divider looks indented.
        margin_shadow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        margin_shadow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorCard));
        View shadow = new View(mContext);
        LinearLayout.LayoutParams shadow_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadow_params.setMarginStart(Util.cnvDp2Px(16, mContext));

        shadow.setLayoutParams(shadow_params);
        shadow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorCardShadow));
        margin_shadow.addView(shadow);

        return margin_shadow;
    }

    /**
     * オプションレイアウトのリスト出力
     *
     * @return オプションそれぞれのレイアウトのリスト
     */
    public ArrayList<LinearLayout> getOptionList() {
        return mOptionList;
    }

    /**
     * ラジオグループを取得
     *
     * @return ラジオボタン集合のリスト
     */
    public ArrayList<RadioButton> getRadioGroup() {
        return mRadioGroup;
    }

    /**
     * ラジオグループとオプショングループの発火の仕組みを横並びで実装
     */
    private void setRadioGroupOnClickListener(ArrayList<LinearLayout> optionList, final ArrayList<RadioButton> buttons) {
        // Builds one array per button with only its own index true. For three buttons, clicking
        // row 1 applies {false, true, false}, so exactly one button ends up checked.
        final int size = buttons.size();
        final ArrayList<boolean[]> checkLists = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            boolean[] boolean_initial = new boolean[size];
            Arrays.fill(boolean_initial, false);
            boolean_initial[j] = true;
            checkLists.add(boolean_initial);
        }

        // optionList.get(i) assumes at least as many rows as buttons. This holds because each list
        // row in radio mode adds one button.
        for (int i = 0; i < size; i++) {
            final boolean[] checkList = checkLists.get(i);
            optionList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < size; i++) {
                        buttons.get(i).setChecked(checkList[i]);
                    }
                }
            });
        }
    }

    /**
     * ラジオボタンの状態セット
     *
     * @param selectedIndex セットするラジオボタンのインデックス
     */
    public void setSelectedRadioButtonSelected(int selectedIndex) {
        // An index at or beyond the group size is ignored. Only the chosen button is set and the
        // others keep their state, unlike a row click, which clears them.
        if (mRadioGroup == null) return;
        if (mRadioGroup.size() <= selectedIndex) return;
        mRadioGroup.get(selectedIndex).setChecked(true);
    }

    /**
     * ラジオボタンの状態取得
     *
     * @return Trueの設定されているラジオボタンのインデックス
     */
    public int getSelectedRadioButtonPosition() {
        // Returns the first checked index, or -1 when none is checked, for example before any row
        // click or setSelectedRadioButtonSelected call.
        for (int i = 0; i < mRadioGroup.size(); i++) {
            if (mRadioGroup.get(i).isChecked()) return i;
        }
        return -1;
    }

    /**
     * スイッチのリストを取得
     *
     * @return SwitchCompat List
     */
    public ArrayList<SwitchCompat> getSwitchCompats() {
        return mSwitchCompats;
    }

    /**
     * スイッチの設定状態
     *
     * @param index オプションリストのインデックス
     * @param b     true: ON, false: OFF
     */
    public void setSelectedSwitchState(int index, boolean b) {
        // Indices at or beyond the switch count are ignored. Indices follow the list rows, not the
        // default row.
        if (mSwitchCompats == null) return;
        if (mSwitchCompats.size() <= index) return;
        mSwitchCompats.get(index).setChecked(b);
    }

    /**
     * スイッチの設定状態を取得
     *
     * @param index オプションリストのインデックス
     * @return true: ON, false: OFF
     */
    public boolean getSelectedSwitchState(int index) {
        // There is no range check here, so index must be below getSwitchCompats().size() or get
        // throws.
        return mSwitchCompats.get(index).isChecked();
    }
}
