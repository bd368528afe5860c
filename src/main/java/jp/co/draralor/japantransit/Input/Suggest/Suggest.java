/*
 * Builds station-name suggestions for typed input from a bundled SQLite dictionary. When the
 * stored app version differs from the running one, the constructor deletes the local database
 * copy, so the next updateSuggest unzips a fresh copy from a raw resource. updateSuggest strips
 * spaces and runs a prefix LIKE query. It collects the rows into the public suggest list, dropping
 * duplicate station names, then reorders the list: rows from the chosen region's prefectures move
 * to the front, and exact name matches move ahead of those. The database is opened read-only for
 * each call and closed before the reordering.
 */
package jp.co.draralor.japantransit.Input.Suggest;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.Mlang;
import jp.co.draralor.japantransit.Util.Util;

public class Suggest {
    /**
     * One result row. ekiName, langName and state come from the three selected columns in order;
     * predicateName is the part of ekiName before the first full-width opening parenthesis and
     * stays null when there is none.
     */
    public class SuggestData {
        public String ekiName;
        public String predicateName;
        public String langName;
        public String state;
    }

    /**
     * Results of the latest updateSuggest call; the call clears the list first, and
     * SuggestListAdapter reads it directly.
     */
    public ArrayList<SuggestData> suggest;

    public static final String SUGGEST_COLUMN_EKINAME  = "EkiName";
    public static final String SUGGEST_COLUMN_KONAME   = "KoName";
    public static final String SUGGEST_COLUMN_ENGNAME  = "EngName";
    public static final String SUGGEST_COLUMN_ZHCNNAME = "ZhCNName";
    public static final String SUGGEST_COLUMN_ZHTWNAME = "ZhTWName";
    public static final String SUGGEST_COLUMN_HIRANAME = "HiraName";
    public static final String SUGGEST_COLUMN_STATE    = "State";

    private static final String SUGGEST_DBNAME   = "ekidic.sqlite3";
    public  static final String SUGGEST_DB_TABLE = "ekidic";
    /**
     * Directory that holds the database file, built from the platform data directory plus a fixed
     * package path.
     */
    private String DB_PATH;

    private Context context = null;
    private SQLiteDatabase suggestDb = null;

    public Suggest(Context context) {
        this.context = context;
        suggest = new ArrayList<>();

        // DBパス生成
        DB_PATH = Environment.getDataDirectory() +"/data/jp.co.draralor.japantransit/databases/";

        // アプリバージョン取得
        String appVersion = Util.getAppVersionName(context);
        // 保存されているアプリバージョン
        Preferences preferences = new Preferences(context);

        // アプリバージョンが一致しない場合、DBファイルを削除する
        if (!appVersion.equals(preferences.getPreferenceItem("AppVersionName", "1.0.0"))) {
            // Deleting the file makes updateSuggest unzip the dictionary again, so each new app
            // version gets the dictionary shipped with it.
            String outFileName = DB_PATH +SUGGEST_DBNAME;
            File file = new File(outFileName);
            if(file.exists()) file.delete();
            // Storing the new version means the delete happens once per version change, not on
            // every construction.
            preferences.onSavePreference("AppVersionName",  appVersion);
        }
    }

    public void updateSuggest(String suggestNode, String suggestOrgNode, int priorityArea) {
        // Clearing first means a failed copy or query leaves an empty or partial list rather than
        // the previous results.
        suggest.clear();

        // Only ASCII spaces are removed, e.g. "Shin juku" becomes "Shinjuku"; the cleaned
        // suggestNode is also what setCompleteMatch compares against.
        suggestNode = resetInputNode(suggestNode);
        suggestOrgNode = resetInputNode(suggestOrgNode);

        // suggestNode is matched against the kanji and hiragana columns, and suggestOrgNode
        // against the current-language column.
        String suggestReqCmd = sqlMatchQuery(suggestNode, suggestOrgNode);
        sqlMiddleMatchQuery(suggestNode, suggestOrgNode);

        // DBファイルの存在確認
        boolean isExist = checkDatabaseExists();
        // If the copy fails, the method returns with the list empty; copyDatabaseFromResource
        // removes any partly written file, so the next call tries again.
        if(!isExist) {
            // 存在しない場合は作成する
            try{
                copyDatabaseFromResource();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // DBファイルオーブン
        try {
            // A SQLiteException from opening or querying closes the database and returns without
            // reordering, keeping any rows already added.
            openDatabase();

            // 前方一致
            requestSuggest(suggestReqCmd);

            // DBクローズ
            close();

        } catch (SQLiteException e) {
            close();
            return;
        }

        // 優先エリアSort
        setPriorityArea(priorityArea);

        // 完全一致チェック
        setCompleteMatch(suggestNode);
    }

    /**
     * Both update inputs pass through here, so they must be non-null; replace on null throws
     * NullPointerException.
     */
    private String resetInputNode(String inputNode) {
        inputNode = inputNode.replace(" ", "");
        return inputNode;
    }

    /********************************************
     * getLocalLanguage
     * サジェスト検索に使う言語カラム名を返す
     ********************************************/
    private String getLocalLanguage() {
        // The returned name is used both as a selected column and inside the WHERE clause, so it
        // must name a column of the ekidic table.
        return Mlang.getSuggestLang();
    }

    /********************************************
     * sqlMatchQuery
     * 入力文字をもとに前方一致したクエリを返す
     * String request String
     ********************************************/
    private String sqlMatchQuery(String suggestInput, String suggestOrgInput) {
        String localLanguage = getLocalLanguage();
        // Column order matters: requestSuggest reads index 0 as the station name, 1 as the
        // language name and 2 as the prefecture.
        String suggestQueryBase = "SELECT "+SUGGEST_COLUMN_EKINAME +", "+ localLanguage +", "+ SUGGEST_COLUMN_STATE;
        suggestQueryBase += " FROM "+ SUGGEST_DB_TABLE;
        // sqlEscapeString wraps each pattern in quotes and doubles embedded quotes; the trailing %
        // makes it a prefix match, e.g. input 新宿 becomes '新宿%'.
        String suggestTarget = SUGGEST_COLUMN_EKINAME +" LIKE "+ DatabaseUtils.sqlEscapeString(suggestInput +"%")+
                                   " OR "+SUGGEST_COLUMN_HIRANAME +" LIKE "+ DatabaseUtils.sqlEscapeString(suggestInput +"%")+
                                   " OR "+ localLanguage +" LIKE "+ DatabaseUtils.sqlEscapeString(suggestOrgInput +"%");
        // Rows are sorted by hiragana reading and capped at 100, which also bounds the duplicate
        // scan in requestSuggest.
        suggestQueryBase += " WHERE "+ suggestTarget + " ORDER BY " + SUGGEST_COLUMN_HIRANAME +" LIMIT 100;";
        return suggestQueryBase;
    }

    /********************************************
     * sqlMiddleMatchQuery
     * 入力文字をもとに中間一致したクエリを返す
     * String request String
     ********************************************/
    private String sqlMiddleMatchQuery(String suggestInput, String suggestOrgInput) {
        // Selects the same columns as the prefix query, but each pattern has % on both sides, e.g.
        // 宿 becomes '%宿%'.
        String localLanguage = getLocalLanguage();
        String suggestQueryBase = "SELECT "+SUGGEST_COLUMN_EKINAME +", "+ localLanguage +", "+ SUGGEST_COLUMN_STATE;
        suggestQueryBase += " FROM "+ SUGGEST_DB_TABLE;
        String suggestTarget = "( "+SUGGEST_COLUMN_EKINAME +" LIKE '%"+ suggestInput +"%'"+
                                   " OR "+SUGGEST_COLUMN_HIRANAME +" LIKE '%"+ suggestInput +"%'"+
                                   " OR "+ localLanguage +" LIKE '%"+ suggestOrgInput +"%'"+
                                   " ) ";
        // Drops names where the input appears only inside full-width parentheses or brackets, e.g.
        // a name containing （新宿） for input 新宿; here the original-language input is checked against
        // the English column.
        String notPredicateCmd = "AND "+SUGGEST_COLUMN_EKINAME +" NOT LIKE '%（%"+ suggestInput +"%）%'"+
                                     " AND "+ SUGGEST_COLUMN_ENGNAME +" NOT LIKE '%（%"+ suggestOrgInput +"%）%'"+
                                     " AND "+SUGGEST_COLUMN_EKINAME +" NOT LIKE '%［%"+ suggestInput +"%］%'"+
                                     " AND "+ SUGGEST_COLUMN_ENGNAME +" NOT LIKE '%［%"+ suggestOrgInput +"%］%'";
        suggestTarget += notPredicateCmd;
        suggestQueryBase += " WHERE "+ suggestTarget + " ORDER BY "+SUGGEST_COLUMN_HIRANAME+" LIMIT 100;";
        return suggestQueryBase;
    }

    /*********************************************
     * checkDatabaseExists
     * DBファイル存在チェック
     * @return boolean
     *********************************************/
    private boolean checkDatabaseExists() {
        String dbPath = DB_PATH +SUGGEST_DBNAME;
        File dbFile = new File(dbPath);
        return dbFile.exists();
    }

    /*********************************************
     * copyDatabaseFromResource
     * rawリソースのZIPからDBファイルを展開してコピー
     * @exception IOException
     *********************************************/
    private void copyDatabaseFromResource() throws IOException {
        // The raw resource is a ZIP archive; only its first entry is extracted, and it becomes the
        // database file.
        InputStream assets_db = this.context.getResources().openRawResource(R.raw.ekidic);
        String outFileName =  DB_PATH +SUGGEST_DBNAME;
        OutputStream os = null;
        ZipInputStream zis = null;
        // completed becomes true only after the whole entry is written, so on any exception the
        // finally block deletes the partial file and checkDatabaseExists will not accept it later.
        boolean completed = false;
        try {
            os = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int size = 0;
            zis = new ZipInputStream(assets_db);
            // Moves to the first entry; read then returns that entry's bytes until it reaches the
            // end, where it returns -1 and the loop stops.
            zis.getNextEntry();
            while ((size = zis.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
            os.flush();
            os.close();
            zis.closeEntry();
            completed = true;
        } finally {
            // Each close error is swallowed, so cleanup cannot replace an exception already
            // propagating from the try block.
            if (os != null) try { os.close(); } catch (IOException ignored) { }
            if (zis != null) try { zis.close(); } catch (IOException ignored) { }
            try { assets_db.close(); } catch (IOException ignored) { }
            if (!completed) new File(outFileName).delete();
        }
    }

    /**********************************************
     * openDatabase
     * DBファイルオープン
     * @exception SQLiteException
     * @return SQLiteDatabase
     **********************************************/
    private SQLiteDatabase openDatabase() {
        // Opens read-only without localized collators and throws SQLiteException if the file
        // cannot be opened, which updateSuggest catches; the handle stays in suggestDb until
        // close.
        suggestDb = SQLiteDatabase.openDatabase(
                DB_PATH+SUGGEST_DBNAME, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return suggestDb;
    }

    /*********************************************
     * requestSuggest
     * SQL dbからサジェストデータを読み込み
     *********************************************/
    private void requestSuggest(String request) {
        if (suggestDb == null) return;
        Cursor cursor = suggestDb.rawQuery(request, null);
        int sqlCount = cursor.getCount();
        if (sqlCount > 0) {
            cursor.moveToFirst();
        }

        for (int i=0; i<sqlCount; i++) {
            SuggestData _sd = new SuggestData();
            _sd.ekiName = cursor.getString(0);
            // predicateName keeps the text before the first （, e.g. 新宿（東京都） gives 新宿;
            // setCompleteMatch compares the input with it.
            int end_i = _sd.ekiName.indexOf("（");
            if (end_i >= 0) {
                _sd.predicateName = _sd.ekiName.substring(0, end_i);
            }
            _sd.langName = cursor.getString(1);
            _sd.state = cursor.getString(2);
            // A row is skipped when its station name is already in the list; the linear scan is
            // bounded by the 100-row query limit.
            boolean isPresent = false;
            int queryCount = this.suggest.size();
            for (int j=0; j<queryCount; j++) {
                if (_sd.ekiName.equals(this.suggest.get(j).ekiName)) {
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                this.suggest.add(_sd);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    //　優先地方　Sort
    //　優先地方　index(関東->北海道->東北->新潟・北陸->関東->中部->近畿->中国->四国->九州->沖縄)
    private void setPriorityArea(int priorityArea) {
        // Moves rows whose state is in the selected region's prefecture list to the front, in
        // query order, and leaves the other rows after them in their order. Index 0 selects the
        // Kanto list, 1 Hokkaido, and so on up to 10 for Okinawa; values outside 0..10 leave the
        // list unchanged.
        Logger.d("priorityArea", priorityArea);
        List<String> prefecturesHokkaido = Arrays.asList("北海道");
        List<String> prefecturesTohoku = Arrays.asList("青森県","岩手県","宮城県","秋田県","山形県","福島県");
        List<String> prefecturesKanto = Arrays.asList("東京都","神奈川県","埼玉県","千葉県","茨城県","栃木県","群馬県");
        List<String> prefecturesKoshinetsu = Arrays.asList("新潟県","富山県","石川県","福井県");
        List<String> prefecturesChubu = Arrays.asList("愛知県","山梨県","長野県","岐阜県","静岡県");
        List<String> prefecturesKinki = Arrays.asList("大阪府","京都府","三重県","滋賀県","兵庫県","奈良県","和歌山県");
        List<String> prefecturesChugoku = Arrays.asList("鳥取県","島根県","岡山県","広島県","山口県");
        List<String> prefecturesShikoku = Arrays.asList("徳島県","香川県","愛媛県","高知県");
        List<String> prefecturesKyushu = Arrays.asList("福岡県","佐賀県","長崎県","熊本県","大分県","宮崎県","鹿児島県");
        List<String> prefecturesOkinawa = Arrays.asList("沖縄県");

        // The position in this list is what priorityArea indexes.
        List<List<String>> prefectures = Arrays.asList(
                prefecturesKanto,
                prefecturesHokkaido,
                prefecturesTohoku,
                prefecturesKoshinetsu,
                prefecturesKanto,
                prefecturesChubu,
                prefecturesKinki,
                prefecturesChugoku,
                prefecturesShikoku,
                prefecturesKyushu,
                prefecturesOkinawa
        );

        ArrayList<SuggestData> other = new ArrayList<>();
        if(priorityArea >= 0 && priorityArea < prefectures.size()){
            int queryCount = this.suggest.size();
            for(int i = 0; i < queryCount; i ++){
                boolean isMatch = false;
                for(int j = 0, size = prefectures.get(priorityArea).size(); j < size; j ++){
                    String state = prefectures.get(priorityArea).get(j);
                    // equals is called on state, so each row's state must be non-null.
                    if(this.suggest.get(i).state.equals(state)){
                        isMatch = true;
                        break;
                    }
                }
                if(isMatch){
                    other.add(this.suggest.get(i));
                }
            }
            if(other.size() > 0){
                resetArray(other);
            }
        }
    }

    //　完全一致チェック
    private void setCompleteMatch(String suggestInput){
        // Rows whose predicateName equals the input move to the front; only when none match are
        // rows whose langName equals the input moved instead. E.g. input 新宿 with rows 新宿御苑前 and
        // 新宿（東京都） puts 新宿（東京都） at index 0. This runs after setPriorityArea, so exact matches end
        // up ahead of region matches.
        ArrayList<SuggestData> other = new ArrayList<>();
        int queryCount = this.suggest.size();
        boolean isMatch = false;
        for(int i = 0; i < queryCount; i ++){
            SuggestData sd = this.suggest.get(i);
            if(suggestInput.equals(sd.predicateName)){
                other.add(sd);
                isMatch = true;
            }
        }

        if(!isMatch){
            for(int i = 0; i < queryCount; i ++) {
                SuggestData sd = this.suggest.get(i);
                if (suggestInput.equals(sd.langName)) {
                    other.add(sd);
                    isMatch = true;
                }
            }
        }

        if(isMatch && other.size() > 0){
            resetArray(other);
        }
    }

    /**
     * SuggestData does not override equals, so remove finds each row by reference. The rows are
     * then reinserted at indices 0..n-1 in the given order, and the remaining rows keep their
     * relative order. Returns true when at least one row was moved.
     */
    private boolean resetArray(ArrayList<SuggestData> other){
        int size =other.size();
        for(int i = 0; i < size; i ++){
            this.suggest.remove(other.get(i));
        }
        boolean bChg = false;
        for(int i = 0; i < size; i ++){
            this.suggest.add(i,other.get(i));
            bChg = true;
        }
        return bChg;
    }

    /**********************************************
     * close
     * サジェストDBを閉じる
     **********************************************/
    public void close() {
        // It is fine to call this when nothing is open; suggestDb is reset to null only after an
        // open handle is closed.
        if (suggestDb == null) return;

        if (suggestDb.isOpen()) {
            suggestDb.close();
            suggestDb = null;
        }
    }
}
