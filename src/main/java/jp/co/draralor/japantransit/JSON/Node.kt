/*
 * Models a place read from search or route JSON. name and company are read by index 0 and 1, kubun
 * marks the kind ("R", "B" and others), and spotCode is built from two JSON keys by private
 * setters. Constructors fill it from plain values or from a nearest-search result. Display helpers
 * join names with company names, and members marked @JsonIgnore stay out of toJsonString output.
 */
package jp.co.draralor.japantransit.JSON

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.Serializable

import jp.co.draralor.japantransit.Input.Nearest.NearestSearchJSONObject
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.LocationUtil

/**
 * 地点を管理するクラス
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Node: Serializable {
    /**
     * The getters read indexes 0 and 1, so an array shorter than two entries throws.
     */
    var name = arrayOf<String>()

    var company = arrayOf<String>()

    var lat = -1.0

    var lon = -1.0

    var kubun: String? = null

    var spotCode: String? = null

    // 経路探索の候補はスポットコードを spot_kubun + spot_code で返す (RouteJSONParse と同じ)
    @JsonSetter("spot_kubun")
    private fun setSpotKubun(spotKubun: String) { spotCode = spotKubun + (spotCode ?: "") }

    /**
     * Either key order gives spot_kubun followed by spot_code, e.g. "A" and "123" give "A123".
     */
    @JsonSetter("spot_code")
    private fun setSpotCodeOfRoute(code: String) { spotCode = (spotCode ?: "") + code }

    constructor() {}

    constructor(kubun: String?, name: Array<String>) {
        this.name = name
        this.kubun = kubun
    }

    constructor(kubun: String?, name: Array<String>, spotCode: String? = null, lat: Double = -1.0, lon: Double = -1.0) {
        this.name = name
        this.kubun = kubun
        this.spotCode = spotCode
        this.lat = lat
        this.lon = lon
    }

    constructor(kubun: String?, name: Array<String>, company: Array<String>, spotCode: String? = null, lat: Double = -1.0, lon: Double = -1.0) {
        this.name = name
        this.company = company
        this.kubun = kubun
        this.spotCode = spotCode
        this.lat = lat
        this.lon = lon
    }

    /**
     * Coordinates are converted through LocationUtil.msecond2dms, and spotCode stays null.
     */
    constructor(nearestNode: NearestSearchJSONObject.Node) {
        kubun = nearestNode.kubun
        name = nearestNode.name
        company = nearestNode.company
        lat = LocationUtil.msecond2dms(nearestNode.lat)
        lon = LocationUtil.msecond2dms(nearestNode.lon)
    }

    /**
     * A new ObjectMapper is built on every call.
     */
    fun toJsonString(): String {
        return ObjectMapper().writeValueAsString(this)
    }

    @JsonIgnore
    fun getMainName(): String {
        return name[0]
    }

    @JsonIgnore
    fun getSubName(): String {
        return name[1]
    }

    fun getMainNameWithCompany(context: Context): String {
        return if (!company.isNullOrEmpty()) name[0] + context.getString(R.string.company_kakko) + company[0] + context.getString(R.string.company_kakko_end) else name[0]
    }

    @JsonIgnore
    fun getSubNameWithCompany(): String {
        return if (!company.isNullOrEmpty()) name[1] + "\u3014" + company[1] + "\u3015" else name[1]
    }

    /**
     * Only a node of kind "R" with both names blank counts as empty.
     */
    @get:JsonIgnore
    val isEmpty: Boolean get() = kubun == "R" && name[0].isEmpty() && name[1].isEmpty()

    @JsonIgnore
    fun isBusNode(): Boolean {
        return kubun == "B"
    }

    @JsonIgnore
    fun setNameFromCompany(context: Context) {
        // Names are built before company is cleared, so a second call finds no company and leaves
        // the names unchanged.
        name = arrayOf(this.getMainNameWithCompany(context), this.getSubNameWithCompany())
        company = arrayOf<String>()
    }

    // 会社名が無い場合はサブ名末尾の〔〕内を会社名とする
    @JsonIgnore
    fun getCompanyFromName(): String {
        if (!company.isNullOrEmpty()) {
            return company[1]
        }

        if (name[1].isNotEmpty()) {
            // The greedy match runs from the first 〔 to the closing 〕, so "X〔A〕〔B〕" yields "AB"
            // once the brackets are removed.
            val matches = Regex("\u3014" + ".*" + "\u3015" + "$").findAll(name[1]).lastOrNull()
            return matches?.value?.replace("\u3014", "")?.replace("\u3015", "") ?: ""
        }
        return ""
    }

    @JsonIgnore
    fun subNameContainsCompany(): Boolean {
        return Regex("^.*" + "\u3014" + ".*" + "\u3015" + "$").containsMatchIn(name[1])
    }

    @JsonIgnore
    fun clone(): Node {
        // The new node receives the same name and company array references, so changing an element
        // shows in both nodes.
        return Node(kubun, name, company, spotCode, lat, lon)
    }
}
