/*
 * Maps three-digit CGI status strings to enum values with numeric codes; both lookups scan
 * values() in order and fall back to ER01 when nothing matches.
 */
package jp.co.draralor.japantransit.account.data

enum class CGIStatusCode(val rawValue: String, val code: Int) {
    OK  ("000",     0),
    ER01("001", 20001),
    ER02("002", 20002),
    ER03("003", 20003),
    ER04("004", 20004),
    ER05("005", 20005),
    ER06("006", 20006),
    ER07("007", 20007),
    ER08("008", 20008),
    ER09("009", 20009),
    ER10("010", 20010),
    ER11("011", 20011),
    ER12("012", 20012),
    /**
     * ER13 carries code 13 rather than following the 200xx pattern of the other errors.
     */
    ER13("013",    13);

    companion object {
        fun fromString(cgiStatusCode: String): CGIStatusCode {
            for (enum in values()) {
                if (enum.rawValue == cgiStatusCode) return enum
            }
            return ER01
        }

        fun fromInt(code: Int): CGIStatusCode {
            for (enum in values()) {
                if (enum.code == code) return enum
            }
            return ER01
        }
    }
}
