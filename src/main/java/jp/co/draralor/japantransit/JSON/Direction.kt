/*
 * Jackson-bound direction record of name, node, dirname, dirnode and platform string arrays plus
 * symbol color and rosen symbol strings; every field defaults to empty.
 */
package jp.co.draralor.japantransit.JSON

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Direction(var name: Array<String> = arrayOf(),
                     var node: Array<String> = arrayOf(),
                     var dirname: Array<String> = arrayOf(),
		             var dirnode: Array<String> = arrayOf(),
		             var platform: Array<String> = arrayOf(),
		             var symbol_color: String = "",
		             var rosen_symbol: String = "")
