/*
 * Shows either a line symbol or a station-numbering icon for one station, using IconUtil lookups.
 * setIcon picks the path by index. The symbol path falls back to the numbering lookup when the
 * symbol lookup returns the dummy drawable. Whenever the final result is the dummy drawable,
 * padding is raised to at least 4 dp per side before the image is set. The numbering lookup reads
 * rosenName[1], so rosenName needs two entries on that path and whenever the fallback runs.
 */
package jp.co.draralor.japantransit.Tool.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.core.content.ContextCompat

import java.util.regex.Pattern

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Util.IconUtil
import jp.co.draralor.japantransit.Util.Util

class EknmIconView : ImageView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * アイコン設定
     *
     * @param index 0：路線シンボル(取得できなければ駅ナンバリング)、それ以外：駅ナンバリング
     * @param rosenName 路線名
     * @param name 駅名
     */
    fun setIcon(index: Int, rosenName: Array<String>, name: Array<String>) {
        if (index == 0) {
            setRosenSymbol(rosenName , name)
        } else {
            setEkiNumbering(rosenName , name)
        }
    }

    /**
     * 駅ナンバリング設定
     */
    private fun setEkiNumbering(rosenName: Array<String>, name: Array<String>) {
        val resId = IconUtil.getEkiNumberResourceId(context, rosenName[1], name, 2)
        if (resId == R.drawable.ic_eknm_dummy) {
            // ダミーアイコンの場合、パディングを最小化する
            setPaddingToMakeSmallIcon()
        }
        setImageResource(resId)
    }

    private fun setRosenSymbol(rosenName: Array<String>, name: Array<String>) {
        var resId = IconUtil.getLineSymbolResourceId(context, rosenName[0])

        // Runs before and apart from the fallback, so the background changes even when a numbering
        // or dummy icon ends up shown; nothing in this class clears it again.
        if (Pattern.compile("^nagoya_city_subway_.*\$").matcher(rosenName[0]).find()) {
            // 名古屋市営地下鉄の場合、アイコン領域の背景色を変更する
            this.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackgroundLight))
        }

        if (resId == R.drawable.ic_eknm_dummy) {
            resId = IconUtil.getEkiNumberResourceId(context, rosenName[1], name, 2)
        }

        if (resId == R.drawable.ic_eknm_dummy) {
            // ダミーアイコンの場合、パディングを最小化する
            setPaddingToMakeSmallIcon()
        }
        setImageResource(resId)
    }

    private fun setPaddingToMakeSmallIcon() {
        // Worked example at density 2: a paddingStart of 6 px is 3 dp, so 4 dp goes to
        // Util.cnvDp2Px. A 20 px padding is 10 dp and is kept. A 9 px padding is 4.5 dp and is
        // truncated to 4.
        val density = resources.displayMetrics.density
        // 設定済みのパディングをdp単位に換算して引き継ぎ、4未満なら4にする
        val leftPadding = if (paddingStart / density >= 4.0F) (paddingStart / density).toInt() else 4
        val rightPadding = if (paddingEnd / density >= 4.0F) (paddingEnd / density).toInt() else 4
        val topPadding = if (paddingTop / density >= 4.0F) (paddingTop / density).toInt() else 4
        val bottomPadding = if (paddingBottom / density >= 4.0F) (paddingBottom / density).toInt() else 4

        setPadding(Util.cnvDp2Px(leftPadding, context),
                Util.cnvDp2Px(topPadding, context),
                Util.cnvDp2Px(rightPadding, context),
                Util.cnvDp2Px(bottomPadding, context))
    }
}
