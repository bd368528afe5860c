/*
 * Shared constants for the whole app: API endpoint and version strings, loader IDs, request and
 * screen codes, tab codes, the preference file name and its keys, intent and fragment argument
 * keys, history size limits, and SQLite table and column names. Each group names keys in its own
 * store (preferences, intents, bundles or the database), so equal string values in different
 * groups do not collide unless they are mixed into one store.
 */
package jp.co.draralor.japantransit.Tool;

public class NorikaeEnglishDefines {
    /**
     * Stored as text in "yyyy/MM/dd HH:mm:ss" form, the same pattern as the ticket date default
     * written by Preferences.
     */
    public static final String EXPIRATION_DATE = "2017/06/30 23:59:59";

    public static final String EXPIRATION_DATE_TEXT = "expiration_date";

    public static final String NORIMLAPI_VERSION = "1";

    public static final String NORIMLAPI_CGIPATH_PUBLIC = "https://mbapi.example/mlapi/norimlapi.cgi";

    public static final String APP_VERSION = "JapanTransit2.2.0";


    /**
     * LoaderManager tells loaders apart by ID, so each value here must stay distinct among loaders
     * of the same host.
     */
    public static final int ROUTE_LOADER_ID = 10;
    public static final int TIMETABLE_LOADER_ID = 21;
    public static final int TIMETABLE_STATION_POSSIBLE_LOADER_ID = 22;
    public static final int TIMETABLE_ROUTE_POSSIBLE_LOADER_ID = 23;

    /**
     * Stopover codes run from 1201 to 1204, so the stopover number is the code minus 1200: 1203
     * gives 3.
     */
    public static final int CODE_DEPARTING = 1000;
    public static final int CODE_ARRIVING = 1100;
    public static final int CODE_STOPOVER_1 = 1201;
    public static final int CODE_STOPOVER_2 = 1202;
    public static final int CODE_STOPOVER_3 = 1203;
    public static final int CODE_STOPOVER_4 = 1204;
    public static final int CODE_TIMETABLE = 2000;

    public static final int TIME_SPECIFIED_REQUEST_CODE = 2359;

    /**
     * Tab indexes; only 0 and 2 are named here.
     */
    public static final int TAB_CODE_ROUTE = 0;
    public static final int TAB_CODE_SETTINGS = 2;

    public static final int TAB_PREFERENCES_INPUT_SUGGEST_KEY = 1;

    /**
     * Preferences opens this file name in private mode for all its reads and writes.
     */
    public static final String PREFERENCES_FILENAME = "jtPreFile";
    /**
     * Preferences.setupDefaultPreferences writes several of these keys as literal strings
     * ("MainBackFlag", "TimeSpecifiedFlag", "SettingsRouteHistory" and others). Renaming a value
     * here without changing that literal splits one setting across two keys.
     */
    public static final String PREFERENCES_TIMESPECIFIED_SEARCHTYPE = "TimeSpecifiedSearchType";
    public static final String PREFERENCES_TIMESPECIFIED_YEAR = "TimeSpecifiedYear";
    public static final String PREFERENCES_TIMESPECIFIED_MONTH = "TimeSpecifiedMonth";
    public static final String PREFERENCES_TIMESPECIFIED_TODAY = "TimeSpecifiedToday";
    public static final String PREFERENCES_TIMESPECIFIED_HOUR = "TimeSpecifiedHour";
    public static final String PREFERENCES_TIMESPECIFIED_MINUTE = "TimeSpecifiedMinute";
    public static final String PREFERENCES_TIMESPECIFIED_FLAG = "TimeSpecifiedFlag";

    public static final String PREFERENCES_MAIN_BACK_FLAG = "MainBackFlag";
    public static final String PREFERENCES_ROUTE_RESULT_BACK_FLAG = "RouteResultBackFlag";
    public static final String PREFERENCES_TIMETABLE_RESULT_BACK_FLAG = "TimetableResultBackFlag";
    public static final String PREFERENCES_LAUNCHED = "Launched";
    public static final String PREFERENCES_APP_VERSIONNAME = "AppVersionName";

    public static final String PREFERENCES_ROUTE_DEPARTURE = "departure";
    public static final String PREFERENCES_ROUTE_ARRIVAL = "arrival";
    public static final String PREFERENCES_ROUTE_STOPOVER1 = "stopover1";
    public static final String PREFERENCES_ROUTE_STOPOVER2 = "stopover2";
    public static final String PREFERENCES_ROUTE_STOPOVER3 = "stopover3";
    public static final String PREFERENCES_ROUTE_STOPOVER4 = "stopover4";
    public static final String PREFERENCES_ROUTE_STOPOVER_SEARCH_FLAG = "stopoverSearchFlag";
    public static final String PREFERENCES_SEARCH_XPD = "xpd";

    public static final String PREFERENCES_TIMETABLE_SEARCH_KEYWORD = "TimetableSearchKeyword";
    public static final String PREFERENCES_TIMETABLE_RSHUBETSU_COLOR = "TimetableRShubetsuColor";
    public static final String PREFERENCES_SETTINGS_ROUTEHISTORY = "SettingsRouteHistory";
    public static final String PREFERENCES_SETTINGS_TIMETABLEHISTORY = "SettingsTimetableHistory";
    public static final String PREFERENCES_SETTINGS_TICKET_DATE = "SettingsTicketDate";
    public static final String PREFERENCES_SETTINGS_FARE_DISPLAY = "SettingFareDisplay";

    public static final String PREFERENCES_INPUT_SUGGEST_KEY = "PrefInputSuggestKey";

    public static final String ARGS_ROSEN_RES_MAP = "rosen_res_map";
    public static final String ARGS_CANDIDATE_DATA = "candidate_data";

    public static final String INTENT_CODE = "code";
    public static final String INTENT_NAME = "name";
    public static final String INTENT_DATA = "data";
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_YEAR = "year";
    public static final String INTENT_MONTH = "month";
    public static final String INTENT_DAY = "day";
    public static final String INTENT_HOUR = "hour";
    public static final String INTENT_MINUTE = "minute";
    public static final String INTENT_WEEK = "week";
    public static final String INTENT_SEARCH_WORD = "search_word";
    public static final String INTENT_TAB_CODE = "tab_code";

    /**
     * History limits in entries, where 0 is the value for saving no history.
     */
    public static final int HISTORY_DO_NOT_SAVE = 0;
    public static final int HISTORY_SAVE_LIMIT_20 = 20;
    public final static int HISTORY_SAVE_LIMIT_50 = 50;
    public final static int HISTORY_SAVE_LIMIT_5 = 5;

    /**
     * The value "_id" is the column name that Android's CursorAdapter requires.
     */
    public static final String DB_COLUMN_ID = "_id";
    public static final String DB_COLUMN_SEARCH_TIME = "search_time";

    public static final String DB_COLUMN_SEARCH_DATE = "search_date";
    public static final String DB_COLUMN_RESULT_JSON = "result_json";
    public static final String DB_COLUMN_SEARCH_TYPE = "search_type";

    public static final String DB_TABLE_ROUTE_HISTORY = "route_history";
    public static final String DB_TABLE_TIMETABLE_HISTORY = "timetable_history";


    public static final String DB_COLUMN_STATION_NAME_JP = "station_name_jp";
    public static final String DB_COLUMN_STATION_NAME_LOCAL = "station_name_local";
    public static final String DB_COLUMN_DIRECTION = "direction";
    public static final String DB_COLUMN_LINE = "line";
    public static final String DB_COLUMN_DEPARTURE = "departure";
    public static final String DB_COLUMN_ARRIVAL = "arrival";

    public static final String DB_TABLE_INPUT_HISTORY = "input_history";

    public static final String ARGS_SHOW_FARE_FLG = "show_fare_flg";
    public static final String ARGS_RESPONSE_INFO = "response_info";
    public static final String ARGS_RESULT_DATA = "result_data";
    public static final String ARGS_ID = "id";
    public static final String ARGS_TAB = "tab";
    public static final String ARGS_MODE = "mode";
    /**
     * This has the same string as DB_COLUMN_SEARCH_DATE. ARGS_HOUR, ARGS_MINUTE, ARGS_YEAR,
     * ARGS_MONTH and ARGS_DAY likewise equal the INTENT_ keys of the same names, which is fine as
     * long as bundles and intents stay separate.
     */
    public static final String ARGS_SEARCH_DATE = "search_date";
    public static final String ARGS_HOUR = "hour";
    public static final String ARGS_MINUTE = "minute";
    public static final String ARGS_T_STATION_NAME = "t_station_name";
    public static final String ARGS_F_STATION_NAME = "f_station_name";
    public static final String ARGS_STATION_NAME = "station_name";
    public static final String ARGS_YEAR = "year";
    public static final String ARGS_MONTH = "month";
    public static final String ARGS_DAY = "day";

    public static final String ARGS_XPD = "xpd";
    public static final String ARGS_F = "f";
    public static final String ARGS_T = "t";
    public static final String ARGS_K1 = "k1";
    public static final String ARGS_K2 = "k2";
    public static final String ARGS_K3 = "k3";
    public static final String ARGS_K4 = "k4";
    public static final String ARGS_FLAG = "flag";
    public static final String ARGS_STATION_CODE = "station_code";
    /**
     * "message" is also the literal argument key that LinkAddressDialog and SimpleMessageDialog
     * use for their text, so those bundles agree with this key.
     */
    public static final String ARGS_MESSAGE = "message";
}
