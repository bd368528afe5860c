/*
 * Lists application error codes, where ER01–ER22 map to 1001–1022 and ER97–ER99 map to 1997–1999.
 * fromString scans values() for an exact, case-sensitive raw-value match and falls back to ER01.
 */
package jp.co.draralor.japantransit.account.data

enum class ErrorCode(val rawValue: String, val code: Int) {
    ER01  ("ER01",  1001),
    ER02  ("ER02",  1002),
    ER03  ("ER03",  1003),
    ER04  ("ER04",  1004),
    ER05  ("ER05",  1005),
    ER06  ("ER06",  1006),
    ER07  ("ER07",  1007),
    ER08  ("ER08",  1008),
    ER09  ("ER09",  1009),
    ER10  ("ER10",  1010),
    ER11  ("ER11",  1011),
    ER12  ("ER12",  1012),
    ER13  ("ER13",  1013),
    ER14  ("ER14",  1014),
    ER15  ("ER15",  1015),
    ER16  ("ER16",  1016),
    ER17  ("ER17",  1017),
    ER18  ("ER18",  1018),
    ER19  ("ER19",  1019),
    ER20  ("ER20",  1020),
    ER21  ("ER21",  1021),
    ER22  ("ER22",  1022),
    ER97  ("ER97",  1997),
    ER98  ("ER98",  1998),
    ER99  ("ER99",  1999);

    /**
     * Enum entries are singletons, so this text is shared by every use of the same constant, and a
     * value set through setErrorText stays until it is set again.
     */
    private var errorText = "DefaultErrorText"

    fun setErrorText(errorText: String) {
        this.errorText = errorText
    }

    companion object {
        fun fromString(errorCode: String): ErrorCode {
            for (enum in values()) {
                if (enum.rawValue == errorCode) return enum
            }
            return ER01
        }
    }
}
