/*
 * Builds a HeaderData from a response: headers are matched case-insensitively onto its fields,
 * then the first body line is split into date, time, days and eid. Both readers call
 * parseHeaderFields first, because the CGI status it sets decides whether the body line is parsed
 * or kept as error text. The two readers differ only in how they lay out that line. A missing line
 * still returns a HeaderData with an error text, while any exception returns null.
 */
package jp.co.draralor.japantransit.account.data

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.ex.equalsIgnoreCase
import jp.co.draralor.japantransit.ex.toBufferedInputStream

/**
 * Assigns the first value of each recognised header to this HeaderData, matching names
 * case-insensitively; other headers are only logged.
 */
internal fun HeaderData.parseHeaderFields(headerFields: Map<String, List<String>>) {
    for (key in headerFields.keys) {
        key ?: continue 
        Logger.d("Header: $key: ${headerFields.getValue(key)}")
        when {
            // An X-CGI-Status value with no matching code becomes ER01, so the readers treat it as
            // a failure.
            key.equalsIgnoreCase("X-CGI-Status"     ) -> this.cgiStatus = CGIStatusCode.fromString(headerFields.getValue(key)[0])
            key.equalsIgnoreCase("X-User-Mail"      ) -> this.email = headerFields.getValue(key)[0]
            key.equalsIgnoreCase("X-User-Eid"       ) -> this.eid = headerFields.getValue(key)[0]
            key.equalsIgnoreCase("X-User-ResetDid"  ) -> this.resetDid = headerFields.getValue(key)[0]
            key.equalsIgnoreCase("NOT-SERVICE"      ) -> this.notService = headerFields.getValue(key)[0]
        }
    }
}


/**
 * Reads the first body line as "date time days,eid".
 */
internal fun InputStream.readHeaderFields(headerFields: Map<String, List<String>>): HeaderData? {
    try {
        val headerData = HeaderData()
        headerData.parseHeaderFields(headerFields)

        val bis = this.toBufferedInputStream()
        val reader = BufferedReader(InputStreamReader(bis))
        // Only the first body line is read; any further lines are ignored.
        val line: String? = reader.readLine()
        if (line == null) {
            headerData.errorText = "有効期限の取得に失敗しました。"
            return headerData
        }

        // For any status other than OK, the body line is kept whole as the error text and nothing
        // is parsed from it.
        if (headerData.cgiStatus != CGIStatusCode.OK) {
            when (headerData.cgiStatus) {
                CGIStatusCode.ER13 -> headerData.errorText = line
                else               -> headerData.errorText = line
            }
            return headerData
        }

        val pos0s = line.split(",")
        if (pos0s.isEmpty()) return headerData

        // With "d t n,e" the first part splits into date d, time t and days n; fewer than three
        // pieces leaves all three unset.
        val days = pos0s[0].split(" ")
        if (days.size >= 3) {
            headerData.date = days[0]
            headerData.time = days[1]
            headerData.days = days[2]
        }

        if (pos0s.size >= 2) {
            // The body's eid replaces any value already set from the X-User-Eid header.
            headerData.eid = pos0s[1]
        }

        return headerData
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}


/**
 * Reads the first body line as "date time,days,eid".
 */
internal fun InputStream.readLoginAppHeaderFields(headerFields: Map<String, List<String>>): HeaderData? {
    try {
        val headerData = HeaderData()
        headerData.parseHeaderFields(headerFields)

        val bis = this.toBufferedInputStream()
        val reader = BufferedReader(InputStreamReader(bis))
        val line = reader.readLine()
        if (line == null) {
            headerData.errorText = "DefaultErrorMessage"
            return headerData
        }

        if (headerData.cgiStatus != CGIStatusCode.OK) {
            when (headerData.cgiStatus) {
                CGIStatusCode.ER13 -> headerData.errorText = line
                else               -> headerData.errorText = line
            }
            return headerData
        }

        val pos0s = line.split(",")
        if (pos0s.isEmpty()) return headerData

        // Here the first part holds only date and time, so "d t,n,e" gives date d, time t, days n
        // and eid e.
        val days = pos0s[0].split(" ")
        if (days.size >= 2) {
            headerData.date = days[0]
            headerData.time = days[1]
        }

        if (pos0s.size >= 2) {
            headerData.days = pos0s[1]
        }

        if (pos0s.size >= 3) {
            headerData.eid = pos0s[2]
        }

        return headerData
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}
