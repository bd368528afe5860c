/*
 * Holds the app's compile-time constants and nothing else: no state, no methods and no required
 * call order. The values fall into groups: intent and bundle keys, request codes, deep-link
 * schemes, hosts and query names, preference file names and keys, JSON field names, database table
 * and column names, and endpoint paths. Every value is a const val, so Kotlin inlines the literal
 * at each use, and a changed value only reaches callers that are recompiled. Several strings recur
 * across groups, such as "node", "xpd" and "search_date", and string keys match by value, so equal
 * strings are interchangeable at runtime.
 */
package jp.co.draralor.japantransit.Util

/**
 * 定数クラスです。
 *
 */
object S {

    // ///////////////////////////////////
    //
    // アプリ全体の定数
    //
    // ///////////////////////////////////

    /** 有効期限日時。「yyyy/MM/dd HH:mm:ss」型で記載。 */
    const val EXPIRATION_DATE = "2018/01/08 23:59:59"
    /**
     * Uses the same "yyyy/MM/dd HH:mm:ss" layout as EXPIRATION_DATE above; keep both in that
     * layout if one date pattern is used to read them.
     */
    const val DEVELOPER_EXPIRATION_DATE = "2020/01/08 23:59:59"

    // ROUTEのリクエストコード
    /** ルート案内（出発） */
    const val CODE_INPUT_ROUTE_F = 0
    /** ルート案内（経由１） */
    const val CODE_INPUT_ROUTE_K1 = 1

    /** ルート案内（経由２） */
    const val CODE_INPUT_ROUTE_K2 = 2

    /** ルート案内（経由３） */
    const val CODE_INPUT_ROUTE_K3 = 3

    /** ルート案内（経由４） */
    const val CODE_INPUT_ROUTE_K4 = 4

    /** ルート案内（目的地） */
    const val CODE_INPUT_ROUTE_T = 5

    /** 時刻表 */
    const val CODE_INPUT_TIMETABLE = 6

    /** 時刻表 */
    const val CODE_TIMETABLE = 2000

    /**
     * Lies outside the 0 to 6 range of the input codes above, so it cannot be taken for one of
     * them.
     */
    const val CODE_TICKET_WEB = 3000

    // ログインモード
    /** ログイン画面へ */
    const val CODE_LOGIN = 0x01

    /** 会員登録画面へ */
    const val CODE_SIGN_UP = 0x02

    // データ取得filter
    const val KEY_CODE = "code"
    /**
     * Generic keys whose value is the lowercase form of the name after KEY_, e.g. KEY_MESSAGE is
     * "message"; the same rule holds down to KEY_INPUT_RESULT.
     */
    const val KEY_MESSAGE = "message"
    const val KEY_JSON = "json"
    const val KEY_DATA = "data"
    const val KEY_TITLE = "title"
    const val KEY_URL = "url"
    const val KEY_PLATFORM = "platform"

    /**
     * Same string as Pref.SEARCH_XPD and ArgsKey.XPD, so code that matches any of the three by
     * value sees one key.
     */
    const val KEY_XPD = "xpd"
    const val KEY_NAME = "name"
    const val KEY_EMAIL = "email"

    /**
     * KEY_NODE, JSON.NODE, ArgsKey.NODE and Timetable.NDOE all hold "node", so swapping one for
     * another changes nothing at runtime.
     */
    const val KEY_NODE = "node"

    const val KEY_NODES = "nodes"

    const val KEY_LIST = "list"

    const val KEY_TARGET_CODE = "target_code"

    const val KEY_INPUT_RESULT = "input_result"

    // FAQ
    const val SUPPORT_MAIL_ADDRESS = "support@transit.example"

    /* 公開用 */
    const val HOST_WORLD = "world.transit.example"

    /**
     * Differs from HOST_WORLD only by the staging label in its first part.
     */
    const val HOST_WORLD_STG = "world-stg.transit.example"

    // URL(検索タイプ)
    const val HOST = "host"
    /**
     * HOST is a key name, while HOST_ROUTE and the values below it are the host strings
     * themselves.
     */
    const val HOST_ROUTE = "route"
    const val HOST_TICKET = "ticket"
    /**
     * Written as one word with no underscore, unlike the snake_case query keys below.
     */
    const val HOST_PURCHASE_TICKET = "purchaseticket"
    const val HOST_TIMETABLE = "timetable"

    /** URLスキーム。ディープリンクからの起動ではないときはこのスキームが入る */
    const val SCHEME_JAPANTRANSIT = "japantransit"
    /**
     * Scheme names without the "://" separator, the form that Uri.getScheme returns.
     */
    const val SCHEME_HTTPS = "https"
    const val SCHEME_HTTP = "http"
    /** URL Queryキー (出発地) */
    const val PARAM_FROM = "from"
    /** URL Queryキー (到着地) */
    const val PARAM_TO = "to"
    /** URL Queryキー (日付) */
    const val PARAM_DATE = "date"
    /** URL Queryキー (時刻) */
    const val PARAM_TIME = "time"
    /** URL Queryキー (駅名) */
    const val PARAM_STATION = "station"
    /** URL Queryキー (駅コード) */
    const val PARAM_SPOT_CODE = "spot_code"
    /** URL Queryキー (出発地名) */
    const val PARAM_FROM_NAME = "from_name"
    /** URL Queryキー (到着地名) */
    const val PARAM_TO_NAME = "to_name"
    /** URL Queryキー (出発地名(検索結果でのみ使用)) */
    const val PARAM_FROM_NAME_JA = "from_name_ja"
    /** URL Queryキー (到着地名(検索結果でのみ使用)) */
    const val PARAM_TO_NAME_JA = "to_name_ja"
    /** URL Queryキー (到着・出発指定) */
    const val PARAM_FT = "ft"

    // Referrer
    /** 企業通しコード */
    const val JTPUUID = "_JtpUUID"
    /** 乗換NAVIでの分岐コード */
    const val NRKJUUID = "_NrKjUUID"
    /** 乗換NAVIのpackage名 */
    const val NRKJ_PACKAGE_NAME = "jp.co.draralor.nrkj"
    /**
     * Same text as the last segment of NRKJ_PACKAGE_NAME.
     */
    const val NRKJ = "nrkj"
    /** スポンサー向け広告に関するアドレス */
    const val AD_NORIKAE = "ad_jtp_android.xml"
    /** フッター(スポンサー向け広告受付フォーム) */
    const val AD_FOOTER = "ajtptim"
    /** ヘッダー(広告掲載に関するお問い合わせ) */
    const val AD_HEADER = "ajtprst"
    /** 経路結果 */
    const val AD_ROUTE_RESULT = "RouteResult"
    /** 時刻表結果 */
    const val AD_TIMETABLE_RESULT = "TimetableResult"
    /** Google Play URL */
    const val MARKET_URL = "market://details?id="

    /**
     * Extension with its leading dot, so it is appended straight to a base name, e.g. "index"
     * becomes "index.html".
     */
    const val HTML = ".html"

    // SMail連携
    /** SMailへのIntentに乗せるパラメータ（タグ） */
    const val SMAIL_PARAM_TAG_CODE = "CODE"
    /** SMailへのIntentに乗せるパラメータ（値） */
    const val SMAIL_TPL_PASSCODE = "passcode"

    // ///////////////////////////////////
    //
    // 共通データ保持プリファレンス
    //
    // ///////////////////////////////////

    /** 共通プリファレンス保持用ファイル名 */
    const val DEFAULT_PREF_FILE_NAME = "jtPreFile"

    /** プリファレンス Account保持用ファイル名 */
    const val ACCOUNT_PREF_FILE_NAME = "account"

    /** 旧有効期限保持キー */
    const val PREF_KEY_OLD_VALID = "ExpirationDate"

    /** プリファレンス 端末UUID保持キー */
    const val PREF_KEY_UUID = "PREF_KEY_UUID"

    /** プリファレンス ユーザーID保持キー */
    const val PREF_KEY_ID = "PREF_KEY_ID"

    /** プリファレンス EID保持キー */
    const val PREF_KEY_EID = "PREF_KEY_EID"

    /** プリファレンス ユーザーメールアドレス保持キー */
    const val PREF_KEY_EMAIL = "PREF_KEY_EMAIL"

    /** プリファレンス Masabiモード保持キー */
    const val PREF_KEY_BELSAVIK_MODE = "PREF_KEY_BELSAVIK_MODE"

    /** プリファレンス 有効日時保持キー */
    const val PREF_KEY_VALID = "PREF_KEY_VALID"

    /** プリファレンス ECONID保持キー */
    const val PREF_KEY_ECONID = "PREF_KEY_ECONID"

    /**
     * Like most PREF_KEY_* entries, the stored key equals the constant's own name;
     * PREF_KEY_OLD_VALID is the exception. Changing a value leaves anything saved under the old
     * text unread.
     */
    const val PREF_KEY_JTICKET_API_ADD_DGDATE_TO_REQUEST = "PREF_KEY_JTICKET_API_ADD_DGDATE_TO_REQUEST"

    /** MaaSモードの認証ID */
    const val PREF_KEY_MAAS_DID = "PREF_KEY_MAAS_DID"

    /** MaaSチケット初回フラグ保持キー */
    const val PREF_KEY_MAAS_TICKET_FIRST_FLG = "PREF_KEY_MAAS_TICKET_FIRST_FLG"

    /** MaaS有効化チケット保持キー */
    const val PREF_KEY_MAAS_ACTIVATE_TICKETS = "PREF_KEY_MAAS_ACTIVATE_TICKETS"

    /** 券使用履歴保持プリファレンス保持キー */
    const val PREF_KEY_MAAS_TICKET_USAGE_LOG = "PREF_KEY_MAAS_TICKET_USAGE_LOG"

    /**
     * A bare file name with no extension.
     */
    const val FILENAME_AUTH = "auth"

    /** バス用カメラ デバッグ用GPS設定保持キー */
    const val PREF_KEY_CAMERA_FOR_BUS_DEBUG_GPS =
        "PREF_KEY_CAMERA_FOR_BUS_DEBUG_GPS"

    /** バス用カメラ デバッグ用結果ダイアログ設定保持キー */
    const val PREF_KEY_CAMERA_FOR_BUS_DEBUG_RESULT_DIALOG =
        "PREF_KEY_CAMERA_FOR_BUS_DEBUG_RESULT_DIALOG"

    /**
     * Flag keys whose values equal their constant names.
     */
    object Permission {
        /** 位置情報許可 - 初回確認判定プリファレンス保持キー */
        const val ACCESS_FINE_LOCATION_FIRST_FLG = "ACCESS_FINE_LOCATION_FIRST_FLG"

        /** カメラ許可 - 初回確認判定プリファレンス保持キー */
        const val CAMERA_FIRST_FLG = "CAMERA_FIRST_FLG"
    }

    /**
     * Parameter names for a paired title and message.
     */
    object FirebaseRemoteConfig {
        const val CLOSING_MESSAGE = "closing_message"
        const val CLOSING_TITLE = "closing_title"
    }

    // ///////////////////////////////////
    //
    // Navicon由来のIF
    //
    // ///////////////////////////////////

    /** 公開/開発用の乗換案内API */
    object NORIMLAPI {
        /**
         * Held as a String, not an Int, so it can go into text such as a query string without
         * conversion.
         */
        const val VERSION = "1"

        /** CGIのパス */
        object CGIPATH {

            /* 公開用 */
            const val PUBLIC = "https://mbapi.transit.example/mlapi/norimlapi.cgi"
            /**
             * The PRIVATE entries keep PUBLIC's directory and script name and vary the host and
             * whether the script name ends in _test; PRIVATE1 and PRIVATE3 are the _test forms of
             * PRIVATE and PRIVATE2.
             */
            const val PRIVATE = "https://imbt.transit.example/mlapi/norimlapi.cgi"
            const val PRIVATE1 = "https://imbt.transit.example/mlapi/norimlapi_test.cgi"
            const val PRIVATE2 = "https://kmbt.transit.example/mlapi/norimlapi.cgi"
            const val PRIVATE3 = "https://kmbt.transit.example/mlapi/norimlapi_test.cgi"

            /* 開発用 */
            const val PRIVATE4 = "http://172.19.0.5/mlapi/norimlapi_test.cgi"
            const val PRIVATE5 = "http://web5.m.transit.example/mlapi/norimlapi_4946_test.cgi"
            const val PRIVATE6 = "http://172.19.0.12/mlapi/norimlapi_test.cgi"
        }
    }

    /** JSONに関するKey */
    object JSON {
        /**
         * JSON object keys are case-sensitive strings, so each value must match the field text
         * exactly, including case and underscores.
         */
        const val CANDIDATES = "candidates"
        /**
         * F and T hold "f" and "t", the same values as ArgsKey.F and ArgsKey.T; K1 to K4 below
         * likewise match ArgsKey.K1 to K4 and form the prefixes of the Pref.Route node keys, e.g.
         * "k2" and "k2_node".
         */
        const val F = "f"
        const val T = "t"
        const val NODE = "node"
        const val NODES = "nodes"
        const val EXIT = "exit"
        const val EXITS = "exits"
        const val LINE_NAME = "line_name"
        const val COLOR = "color"
        const val RGB = "rgb"
        const val DATES = "dates"
        const val CO2 = "co2"
        const val INDEX = "index"
        const val AIR_UKUBUN = "air_ukubun"
        const val WEATHER = "weather"
        const val JOSYAICHI = "josyaichi"

        const val KOUJI = "kouji"
        const val ID = "id"
        const val NPATH = "npath"
        const val K1 = "k1"
        const val K2 = "k2"
        const val K3 = "k3"
        const val K4 = "k4"
        const val RAILPASS = "railpass"
        const val LINE_DIAGRAM = "line_diagram"
        const val MESSAGES = "messages"
        const val KUBUN = "kubun"
        const val FLAGS = "flags"
        /**
         * U_TUUSAN and R_TUUSAN differ only in their first letter, and each has an IC_ counterpart
         * further down.
         */
        const val U_TUUSAN = "u_tuusan"
        const val R_TUUSAN = "r_tuusan"
        const val W_OUFUKU = "w_oufuku"
        const val USE_TEIKI = "use_teiki"
        const val E_ADD = "e_add"
        const val R_ADD = "r_add"
        const val STATUS = "status"
        const val TYPE = "type"
        const val JIKOKU = "jikoku"
        const val JIKAN = "jikan"
        const val FTSW = "ftsw"
        const val SEARCH_PARAM = "search_param"
        const val REROUTE = "reroute"
        const val STATION = "station"
        const val PLATFORM = "platform"
        /**
         * Keys come in pairs: each of hiyou, ryoukin, tokurei, u_tuusan, r_tuusan and r_seat has a
         * twin whose value is the same text with "ic_" in front, so the choice between the two
         * forms comes down to that prefix.
         */
        const val IC_HIYOU = "ic_hiyou"
        const val HIYOU = "hiyou"
        const val IC_RYOUKIN = "ic_ryoukin"
        const val RYOUKIN = "ryoukin"
        const val IC_TOKUREI = "ic_tokurei"
        const val TOKUREI = "tokurei"
        const val IC_U_TUUSAN = "ic_u_tuusan"
        const val IC_R_TUUSAN = "ic_r_tuusan"
        const val IC_R_SEAT = "ic_r_seat"
        const val R_SEAT = "r_seat"
        const val SEAT = "seat"
        /**
         * IC_UMU has no un-prefixed twin among these keys.
         */
        const val IC_UMU = "ic_umu"
        const val ROSEN = "rosen"
        const val ROUTE_NO = "route_no"
        const val PATHS = "paths"
        const val DISTANCE = "distance"

        const val RESPONSE_INFO = "response_info"
        const val SELECT_LINE = "select_line"
        const val ROSEN_NAME = "rosen_name"
        const val ROSEN_KUBUN = "rosen_kubun"

        const val HOTEL_LINK2_QUERY = "hotel_link2_query"
        const val NAME = "name"
        const val RESULTS = "results"
        const val DATE = "date"
        const val TIME = "time"
        const val HYOUKA = "hyouka"
        const val TITLE = "title"

        const val NODES_CANDIDATES = "nodes_candidates"
        const val AMBIGUOUS = "ambiguous"
        const val HINT = "hint"
        const val TOEKI_SHIHATSU = "toeki_shihatsu"
        /**
         * SEARCH_DATE and SEARCH_TIME repeat the strings of DB.Column and ArgsKey members with the
         * same names.
         */
        const val SEARCH_DATE = "search_date"
        const val SEARCH_TIME = "search_time"

        const val LIVE = "live"
        const val TRANS_TIME = "trans_time"
        const val SPOT_CODE = "spot_code"
        const val SPOT_KUBUN = "spot_kubun"
        const val PATTERN = "pattern"
        const val WAIT_TIME = "wait_time"
        const val PATH_NO = "path_no"
        const val RAIL_INFOS = "rail_infos"
        const val TASHA_INFO = "tasha_info"
        const val EKI_COUNT = "eki_count"
        const val UNKOU = "unkou"
        const val LAT = "lat"
        const val LON = "lon"
        /**
         * The constant name has an underscore that the value "rlang" lacks; in every other key of
         * this object the value is the constant name in lowercase.
         */
        const val R_LANG = "rlang"

        const val SEAT_TEXT = "seat_text"
    }

    /** POIに関する値 */
    class POI {
        /**
         * The three entries share one path and differ only in the leading host labels; PRIVATE2's
         * literal is merely wrapped onto the next line.
         */
        object SUGGEST_CGI_PATH {

            /* 公開用 */
            const val PUBLIC = "https://navi.transit.example/api/compat/suggest/multilang/agg"
            const val PRIVATE = "https://rel.navi.transit.example/api/compat/suggest/multilang/agg"
            const val PRIVATE2 =
                "https://ope.navi.transit.example/api/compat/suggest/multilang/agg"
        }
    }

    // ///////////////////////////////////
    //
    // 利用規約やライセンス画面の表示のための値
    //
    // ///////////////////////////////////

    object Rules {
        const val ASCT = "asct"
        const val TERMS = "terms"
        const val PRIVACY = "privacy"
        const val LICENSES = "licenses"
    }

    /**
     * Eleven codes: 0 for no area, then 1 through 10 for the regions in the order listed; no Int
     * outside 0..10 has an entry here.
     */
    object Area {
        /** 設定なし */
        const val DEFAULT = 0

        /** 北海道エリア */
        const val HOKKAIDO = 1

        /** 東北エリア */
        const val TOUHOKU = 2

        /** 北陸エリア */
        const val HOKURIKU = 3

        /** 関東エリア */
        const val KANTO = 4

        /** 中部（東海）エリア */
        const val CHUBU = 5

        /** 近畿エリア */
        const val KINKI = 6

        /** 中国エリア */
        const val CHUGOKU = 7

        /** 四国エリア */
        const val SHIKOKU = 8

        /** 九州エリア */
        const val KYUSYU = 9

        /** 沖縄エリア */
        const val OKINAWA = 10
    }

    // ///////////////////////////////////
    //
    // チケット購入処理で使用する値
    //
    // ///////////////////////////////////
    class Billing {
        /**
         * The product IDs below are built with string templates over APP_NAME and stay
         * compile-time constants because APP_NAME is const too. For example, _15DAYS_TICKET is
         * APP_NAME followed by ".15days".
         */
        object ItemId {
            const val APP_NAME = "jp.co.draralor.japantransitplanner"
            const val _7DAYS_TICKET =
                "$APP_NAME.7days"
            const val _15DAYS_TICKET =
                "$APP_NAME.15days"
            const val _30DAYS_TICKET =
                "$APP_NAME.30days"
        }

        /**
         * Two consecutive codes; neither equals any other request code in this object.
         */
        object RequestCode {
            const val PURCHASE_TICKET = 13570
            const val BUY_TRANSACTION = 13571
        }

        /**
         * Tag values contain spaces and are compared as whole strings, so a lookup must use these
         * exact constants.
         */
        object Tag {

            const val MESSAGE = "message"
            const val TICKET_SELECTION = "ticket selection"
            const val USE_TICKET = "use ticket"
        }
    }

    // ///////////////////////////////////
    //
    // 各タブの識別コード
    //
    // ///////////////////////////////////

    class Tab {
        /**
         * Sequential Ints starting at 0.
         */
        object Code {
            const val ROUTE = 0
            const val TIMETABLE = 1
            const val RUGBY = 2

            /** 旧マイページ */
            const val OLD_MYPAGE = 3

            /** マイページ */
            const val MYPAGE = 3
        }
    }

    // ///////////////////////////////////
    //
    // データベース関連
    //
    // ///////////////////////////////////

    class DB {
        /**
         * Lowercase snake_case names, so they can be used in SQL as plain identifiers without
         * quoting.
         */
        object Table {
            const val ROUTE_HISTORY = "route_history"
            const val TIMETABLE_HISTORY = "timetable_history"
            const val INPUT_HISTORY = "input_history"
        }

        object Column {
            /**
             * Android's CursorAdapter requires a column named "_id", and this name meets that
             * requirement.
             */
            const val ID = "_id"
            /**
             * Station names are kept in two columns, a local form and a Japanese form.
             */
            const val STATION_NAME_LOCAL = "station_name_local"
            const val STATION_NAME_JP = "station_name_jp"
            const val NODE = "node"
            const val DEPARTURE = "departure"
            const val ARRIVAL = "arrival"
            const val RESULT_JSON = "result_json"
            const val SEARCH_TYPE = "search_type"
            /**
             * Same strings as JSON.SEARCH_DATE and ArgsKey.SEARCH_DATE.
             */
            const val SEARCH_DATE = "search_date"
            const val SEARCH_TIME = "search_time"
            const val LINE = "line"
            const val DIRECTION = "direction"
        }
    }

    // ///////////////////////////////////
    //
    // 各タブごとの履歴保持数
    //
    // ///////////////////////////////////

    object History {
        /**
         * Each value is the entry count itself, so it can serve directly as a row limit;
         * DO_NOT_SAVE is a limit of 0.
         */
        const val DO_NOT_SAVE = 0
        const val SAVE_LIMIT_5 = 5
        const val SAVE_LIMIT_20 = 20
        const val SAVE_LIMIT_50 = 50
    }

    // ///////////////////////////////////
    //
    // プリファレンス関連
    //
    // ///////////////////////////////////

    object Pref {
        /** プリファレンス保持用ファイル名 */
        const val PREFERENCES_FILENAME = "jtPreFile"
        /** プリファレンス（有効期限） */
        const val EXPIRATION_DATE = "ExpirationDate"
        /** プリファレンス（起動確認キー） */
        const val LAUNCHED = "Launched"
        /** プリファレンス（更新確認キー） */
        const val UPDATED = "updated"
        /** プリファレンス（APPバージョン名（起動確認・更新確認共通）） */
        const val APP_VERSION_NAME = "AppVersionName"

        /** マイページ最後に確認したチケットID */
        const val OWN_TICKET_ID = "OwnTicketId"
        /** マイページ残時間 */
        const val REMAINING_TIME = "RemainingTime"
        /** マイページ「購入券選択」画面/「パスコード」画面切り替え識別子 */
        const val TICKET_DATE = "SettingsTicketDate"

        /** アプリバージョンアップ時保持用 検索時使用xpd */
        const val SEARCH_XPD = "xpd"

        /** 入力候補保持キー */
        const val INPUT_SUGGEST_KEY = "PrefInputSuggestKey"

        /**
         * The node keys follow the pattern of JSON key plus "_node": "f_node", "k1_node" through
         * "k4_node", and "t_node".
         */
        object Route {
            const val DEPARTURE = "f_node"
            const val STOPOVER1 = "k1_node"
            const val STOPOVER2 = "k2_node"
            const val STOPOVER3 = "k3_node"
            const val STOPOVER4 = "k4_node"
            const val ARRIVAL = "t_node"
            const val RESULT_BACK_FLAG = "RouteResultBackFlag"
            const val STOPOVER_SEARCH_FLAG = "stopoverSearchFlag"

            object Setting {
                /**
                 * These keys mix the "Settings", "Setting" and "Route" prefixes. Keep the values
                 * as written, because stored data is found only by the exact text.
                 */
                const val DATE = "RouteDate"
                const val FARE_DISPLAY = "SettingFareDisplay"
                const val EXPRESS = "SettingsExpress"
                const val SEAT = "SettingsSeat"
                const val STOP_VIA_STATION = "SettingsStopViaStation"
                const val TYPE = "RouteType"
                const val ROUTE_ORDER = "SettingsRouteOrder"
                const val AIRPLANE = "SettingsAirplane"
                const val JAPAN_RAIL_PASS = "SettingJapanRailPass"
                const val TOKYO_SUBWAY_TICKET = "SettingTokyoSubwayTicket"
                const val PRIORITY_TRAIN = "SettingsPriorityTrain"
            }
        }

        /**
         * DAY is stored under "TimeSpecifiedToday", not a "Day" form, so code must use the
         * constant rather than a key spelled out by hand.
         */
        object TimeSpecified {
            const val CURRENT_FLAG = "TimeSpecifiedCurrentFlag"
            const val FLAG = "TimeSpecifiedFlag"
            const val SEARCH_TYPE = "TimeSpecifiedSearchType"
            const val MONTH = "TimeSpecifiedMonth"
            const val DAY = "TimeSpecifiedToday"
            const val YEAR = "TimeSpecifiedYear"
            const val HOUR = "TimeSpecifiedHour"
            const val MINUTE = "TimeSpecifiedMinute"
        }

        /**
         * These are preference keys, separate from the DB.Table strings with similar names:
         * "SettingsRouteHistory" is not "route_history".
         */
        object Settings {
            const val ROUTE_HISTORY = "SettingsRouteHistory"
            const val TIMETABLE_HISTORY = "SettingsTimetableHistory"

            const val PREFERRED_AREA = "PreferredArea"

            /**
             * Settings screens use 2001 to 2005 in sequence, login and email change use 3000 and
             * 3001, and developer mode stands apart at 2099.
             */
            object RequestCode {
                const val SHOW_FARE = 2001
                const val ROUTE_HISTORY = 2002
                const val TIMETABLE_HISTORY = 2003
                const val CLEAR_HISTORY = 2004
                const val PREFERRED_AREA = 2005
                const val LOGIN = 3000
                const val CHANGE_EMAIL = 3001

                const val DEVELOPER_MODE = 2099
            }

            object Timetable {
                const val RSHUBETSU_COLOR = "TimetableRShubetsuColor"
            }
        }

        object Developer {
            const val CGI_PATH = "DeveloperCGIPath"
            const val POI_PATH = "DeveloperPOIPath"
            const val LANGUAGE = "DeveloperLanguage"
        }

        object MainTab {

            const val BACK_FLAG = "MainBackFlag"

            // Intent of Main Activity
            const val INTENT_TAB_CODE = "tab_code"
        }
    }

    // ///////////////////////////////////
    //
    // 外部アプリ連携
    //
    // ///////////////////////////////////

    object ServiceCooperation {
        /**
         * The values repeat the deep-link strings: HOST, ROUTE and TIMETABLE match S.HOST,
         * HOST_ROUTE and HOST_TIMETABLE, and FROM, STATION, TO, TIME, DATE and FT match the
         * PARAM_* values.
         */
        const val HOST = "host"
        const val FROM = "from"
        const val STATION = "station"
        const val TO = "to"
        const val TIME = "time"
        const val DATE = "date"
        const val DATA = "data"
        const val FT = "ft"
        const val ROUTE = "route"
        const val TIMETABLE = "timetable"
    }

    // ///////////////////////////////////
    //
    // Route(経路検索で使う値)
    //
    // ///////////////////////////////////

    object Route {
        /** 経路検索の読み込みID */
        const val LOADER_ID = 10

        /**
         * Four search modes numbered 0 to 3.
         */
        object SearchType {
            const val FIRST = 0
            const val DEPART = 1
            const val ARRIVE = 2
            const val LAST = 3
        }

        object TimeSet {
            const val VALUES = "const values"
            const val CURRENT = "current"
            const val HOUR = "hour"
            const val MINUTE = "minute"
            const val YEAR = "year"
            const val MONTH = "month"
            const val DAY = "day"
        }

        /**
         * Stopover codes are 1200 plus the stopover number, e.g. STOPOVER_3 is 1203; DEPARTING and
         * ARRIVING sit at 1000 and 1100, outside that run.
         */
        object RequestCode {
            const val DEPARTING = 1000
            const val ARRIVING = 1100
            const val STOPOVER_1 = 1201
            const val STOPOVER_2 = 1202
            const val STOPOVER_3 = 1203
            const val STOPOVER_4 = 1204
            const val TIME_SPECIFIED = 2359
        }
    }

    // ///////////////////////////////////
    //
    // Timetable(時刻表で使う値)
    //
    // ///////////////////////////////////

    object Timetable {
        /** 時刻表の読み込みID */
        const val ROUTE_POSSIBLE_LOADER_ID = 23

        /** requestCodeをセットするときに使用 値は任意 */
        const val REQUEST_CODE = 2000

        /**
         * Holds "node", the same text as JSON.NODE.
         */
        const val NDOE = "node"
    }

    // ///////////////////////////////////
    //
    // 引数として使う場合のキー
    //
    // ///////////////////////////////////

    object ArgsKey {
        /**
         * T, F and K1 to K4 carry the same strings as JSON.T, JSON.F and JSON.K1 to K4, so one
         * text serves both sets of keys.
         */
        const val T = "t"
        const val F = "f"
        const val K1 = "k1"
        const val K2 = "k2"
        const val K3 = "k3"
        const val K4 = "k4"
        const val SEARCH_DATE = "search_date"
        const val SEARCH_TIME = "search_time"
        const val STATION_CODE = "station_code"

        const val F_STATION_NAME = "f_station_name"
        const val T_STATION_NAME = "t_station_name"
        const val STATION_NAME = "station_name"
        const val SHOW_FARE_FLG = "show_fare_flg"
        const val LOCK = "lock"
        const val URL = "url"
        const val MESSAGE = "message"
        const val NODES = "nodes"
        const val NODE = "node"
        const val YEAR = "year"
        const val MONTH = "month"
        const val WEEK = "week"
        const val DAY = "day"
        const val HOUR = "hour"
        const val MINUTE = "minute"
        const val CURRENT = "current"
        const val IC = "ic"
        const val XPD = "xpd"
        const val ADDRESS = "address"
        const val RESULT_DATA = "result_data"
        const val TYPE = "type"
        const val TITLE = "title"
        const val CODE = "code"
        const val NAME = "name"
    }

    // ///////////////////////////////////
    //
    // ダイアログのタグ
    //
    // ///////////////////////////////////

    object DialogTag {
        /**
         * "expiration_date" is a different string from Pref.EXPIRATION_DATE ("ExpirationDate"), so
         * the two never match each other.
         */
        const val EXPIRATION_DATE = "expiration_date"
    }

    // ///////////////////////////////////
    //
    // ブラウザで開く際のURL
    // FAQ関連
    // ///////////////////////////////////

    class FAQ {
        /**
         * Both paths end in the "%@" marker. Java's String.format rejects that conversion, so the
         * page name has to be put in by plain text replacement.
         */
        object PATH {

            /* 公開用 */
            const val PUBLIC = "https://touch.transit.example/android/japantransit/%@"
            /**
             * The literal is split with + over two lines; joining two literals still gives a
             * compile-time constant.
             */
            const val PRIVATE = "http://egt-dev.local.transit.example/www/document/touch/" +
                    "android/japantransit/%@"
        }

        /**
         * Element and attribute names for the FAQ XML. INDEX already ends in the ".xml" that
         * FILE_EXTENTION holds, so appending FILE_EXTENTION to it would double the extension.
         */
        object XML {
            const val INDEX = "index.xml"
            const val CATEGORY = "category"
            const val QUESTION = "question"
            const val ANSWER = "answer"
            const val FILE_EXTENTION = ".xml"

            const val MAIL_TITLE = "mailTitle"
            const val LINK_ADDRESS = "link_address"
            const val LINK_CAPTION = "link_caption"
            const val LINK_MESSAGE = "link_message"

            const val DICTIONARY = "dictionary"
            const val DOCUMENT = "document"

            const val TITLE = "title"
            const val SUBTITLE = "subtitle"
            /**
             * RETURN holds "br", the name of a line-break element inside the text.
             */
            const val RETURN = "br"
        }
    }
}
