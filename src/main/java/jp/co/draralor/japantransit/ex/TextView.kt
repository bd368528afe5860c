/*
 * Underlines a TextView's text by wrapping it in <u> tags and parsing the result with
 * Html.fromHtml.
 */
package jp.co.draralor.japantransit.ex

import android.text.Html
import android.widget.TextView

/**
 * 文字に下線を付ける
 */
fun TextView.setUnderline() {
    val underline = "<u>" + this.text + "</u>"
    this.text = Html.fromHtml(underline)
}
