/*
 * Holds the data that OptionLayout.createViews turns into a section: the title, an optional
 * default row shown when locked, the list of option rows, the display mode and the lock flag.
 * OptionViewData describes one row as an icon resource ID, a name and an optional summary, with
 * constructors and setters that fill them together.
 */
package jp.co.draralor.japantransit.Tool.view;

import java.util.ArrayList;

public class OptionLayoutData {

    // 一番上に表示するオプションテキストデータ
    private OptionViewData defaultOptionViewData;
    // その他のオプションViewDataの配列
    private ArrayList<OptionViewData> optionViewDatas;
    // オプション表示モード変数
    private int optionMode;
    // ロックフラグ
    private boolean lockFlg;

    private String optionTitle;

    /**
     * オプションレイアウトのタイトルを設定
     */
    public void setOptionTitle(String title) {
        optionTitle = title;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    /**
     * 有料オプション未納入時に表示するオプションViewDataを設定
     * @param data OptionViewData
     */
    public void setDefaultOptionViewData(OptionViewData data){
        // This is optional. When it is null, OptionLayout always shows the full list, and the lock
        // flag then only affects row controls and icons.
        defaultOptionViewData = data;
    }

    public OptionViewData getDefaultOptionViewData(){
        return defaultOptionViewData;
    }

    /**
     * オプションの配列をセット
     */
    public void setOptionViewDatas(ArrayList<OptionViewData> datas){
        // Must be set before createViews, since OptionLayout calls size() on this list. The order
        // here fixes the indices of the radio buttons and switches.
        optionViewDatas = datas;
    }

    public ArrayList<OptionViewData> getOptionViewDatas(){
        return optionViewDatas;
    }

    /**
     * オプション表示モード変数
     * {@link OptionLayout#OPTION_MODE_RADIO_BUTTON}
     * {@link OptionLayout#OPTION_MODE_SWITCH_COMPAT}
     */
    public void setOptionMode(int optionMode) {
        // Values other than the two listed constants build rows without any control.
        this.optionMode = optionMode;
    }

    public int getOptionMode(){
        return optionMode;
    }

    /**
     * 有料商品のロック設定
     */
    public void setLockFlg(boolean lockFlg) {
        this.lockFlg = lockFlg;
    }

    public boolean isLockFlg() {
        return lockFlg;
    }

    public static class OptionViewData {

        private int iconResId;
        private String optionName;
        private String optionSummary;

        /**
         * Leaves iconResId at 0, which is not ICON_NONE, so OptionLayout still adds an icon
         * column; the name and summary stay null.
         */
        public OptionViewData() {
        }

        /**
         * Marks the row as iconless, so OptionLayout skips the icon column and no summary line is
         * shown.
         */
        public OptionViewData(String optionName) {
            setIconResId(OptionLayout.ICON_NONE);
            setOptionName(optionName);
            setOptionSummary(null);
        }

        public OptionViewData(int iconResId, String optionName) {
            setIconResId(iconResId);
            setOptionName(optionName);
            setOptionSummary(null);
        }

        public OptionViewData(int iconResId, String optionName, String optionSummary) {
            setIconResId(iconResId);
            setOptionName(optionName);
            setOptionSummary(optionSummary);
        }

        /**
         * Also clears any earlier summary by setting it to null, so OptionLayout then shows the
         * name line only.
         */
        public void setOptionViewData(int iconResId, String optionName) {
            setIconResId(iconResId);
            setOptionName(optionName);
            setOptionSummary(null);
        }

        public void setOptionViewData(int iconResId, String optionName, String optionSummary) {
            setIconResId(iconResId);
            setOptionName(optionName);
            setOptionSummary(optionSummary);
        }

        public void setIconResId(int iconResId){
            this.iconResId = iconResId;
        }

        public int getIconResId(){
            return this.iconResId;
        }

        public void setOptionName(String optionName){
            this.optionName = optionName;
        }

        public String getOptionName(){
            return this.optionName;
        }

        public void setOptionSummary(String optionSummary){
            this.optionSummary = optionSummary;
        }

        public String getOptionSummary(){
            return this.optionSummary;
        }
    }

}
