/*
 * Draws the vertical route segment of a line, styled by a ColorPattern. Straight draws a two-tone
 * solid line, Cross a solid line with a dashed inner stripe, Transfer a black line and Direct a
 * black dashed line. setRosenColor reads one or two JSON color entries into pattern1, pattern2 and
 * color1 to color4, and sets pattern to the last entry's pattern. setColorPattern can override
 * pattern afterwards. onDraw switches on pattern alone and uses whatever colors were stored last.
 * No method here calls invalidate, so changes appear on the next redraw.
 */
package jp.co.draralor.japantransit.Tool.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import jp.co.draralor.japantransit.JSON.JapanTransitPlannerJSONObject
import jp.co.draralor.japantransit.Util.ColorPattern
import jp.co.draralor.japantransit.Util.Util

class RosenColorView : View {
    /**
     * Defaults to Transfer, so a view drawn before setRosenColor shows the black transfer line.
     */
    private var pattern = ColorPattern.Transfer
    private var pattern1 = ColorPattern.Straight
    private var pattern2 = ColorPattern.Straight

    private var color1 = Color.BLACK
    private var color2 = Color.BLACK
    private var color3 = Color.BLACK
    private var color4 = Color.BLACK

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setRosenColor(vararg colors: JapanTransitPlannerJSONObject.Color) {
        // colors[0] throws if the call passes no colors; entries after the second are ignored.
        colors[0].let { c ->
            pattern1 = ColorPattern.fromInt(c.pattern)
            pattern = pattern1

            ((c.rgb?.takeIf { it.isNotEmpty() } ?: arrayListOf("FFFFFF", "FFFFFF")).let { list ->
                if (list.size == 1) {
                    // A single rgb entry is duplicated so both stripes share it, so ["FF0000"]
                    // becomes two equal entries; a null or empty list falls back to two "FFFFFF"
                    // entries. The add changes the JSON object's own list.
                    list.add(1, list[0])
                }
                list
            }).let { list ->
                color1 = Util.cnvStrColor2IntColor(list[0])
                // color1 colors the outer stroke and color2 the inner stripe; color3 and color4
                // play the same roles for the second entry.
                color2 = Util.cnvStrColor2IntColor(list[1])
            }

            if (colors.size == 2) {
                colors[1].let { d ->
                    pattern2 = ColorPattern.fromInt(d.pattern)
                    // When two entries are given, the second entry's pattern is the one onDraw
                    // uses.
                    pattern = pattern2

                    ((d.rgb?.takeIf { it.isNotEmpty() } ?: arrayListOf("FFFFFF", "FFFFFF")).let { list ->
                        if (list.size == 1) {
                            list.add(1, list[0])
                        }
                        list
                    }).let { list ->
                        color3 = Util.cnvStrColor2IntColor(list[0])
                        color4 = Util.cnvStrColor2IntColor(list[1])
                    }
                }
            }
        }
    }

    fun setColorPattern(pattern: ColorPattern) {
        this.pattern = pattern
    }


    override fun onDraw(canvas: Canvas?) {
        // Any other ColorPattern value draws nothing.
        when (pattern) {
            ColorPattern.Straight -> {
                //１本線
                drawStraight(canvas)
            }
            ColorPattern.Cross -> {
                //線路
                drawCross(canvas)
            }
            ColorPattern.Transfer -> {
                // 乗換
                drawTransfer(canvas)
            }
            ColorPattern.Direct -> {
                // 直通
                drawDirect(canvas)
            }
            else -> {
            }
        }
    }

    /**
     * 1本線　ストレート
     */
    private fun drawStraight(canvas: Canvas?) {
        val paint = Paint()

        paint.color = color1
        // 幅が16px未満なら幅の2倍、それ以外は幅に密度を掛けた太さにする
        if (width < 16) {
            paint.strokeWidth = (width * 2.0F)
        } else {
            paint.strokeWidth = width.toFloat() * resources.displayMetrics.density
        }
        // The stroke is centered on x = 0, so only its right half is visible. For a 10 px wide
        // view the stroke is 20 px and covers x 0 to 10. For a 20 px view at density 2 it is 40 px
        // wide, and its visible half still fills the view.
        canvas?.drawLine(0.0F, 0.0F, 0.0F, height.toFloat(), paint)

        paint.color = color2
        paint.strokeWidth = width / 2.0F
        // A stroke of width/2 centered at width/2 colors the middle half, so a 20 px view shows
        // color2 from x 5 to 15 with color1 on each side.
        canvas?.drawLine((width / 2.0F), 0.0F, (width / 2.0F), height.toFloat(), paint)
    }

    /**
     * 1本線　ストレート　グラデーション
     */
    private fun drawGradationStraight(canvas: Canvas?) {
        val paint = Paint()

        paint.shader = getShader(color1, color3)
        // 幅が16px未満なら幅の2倍、それ以外は幅に密度を掛けた太さにする
        if (width < 16) {
            paint.strokeWidth = (width * 2.0F)
        } else {
            paint.strokeWidth = width.toFloat() * resources.displayMetrics.density
        }
        canvas?.drawLine(0.0F, 0.0F, 0.0F, height.toFloat(), paint)

        paint.shader = getShader(color2, color4)
        paint.strokeWidth = width / 3.0F
        canvas?.drawLine((width / 2.0F), 0.0F, (width / 2.0F), height.toFloat(), paint)
    }

    /**
     * 1本線 クロス（線路）
     */
    private fun drawCross(canvas: Canvas?) {
        val paint = Paint()
        val density = resources.displayMetrics.density
        // 2本線の線路の場合
        paint.color = color1
        // 幅が16px未満なら幅の2倍、それ以外は幅に密度を掛けた太さにする
        if (width < 16) {
            paint.strokeWidth = (width * 2.0F)
        } else {
            paint.strokeWidth = density * width
        }
        canvas?.drawLine(0.0F, 0.0F, 0.0F, height.toFloat(), paint)


        // 点線で2本目の線を書く
        paint.color = color2
        // Dashes and gaps are each twice the view width: a 10 px wide view gets 20 px dashes
        // separated by 20 px gaps.
        paint.pathEffect = DashPathEffect(floatArrayOf((width * 2.0F), (width * 2.0F)), 0.0F)
        paint.style = Paint.Style.STROKE
        // 点線をソフトウェアレイヤーで描画する
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val halfWidth = width / 2.0F
        val h = (halfWidth).toFloat()
        paint.strokeWidth = h

        // Starting at y = 2 × width leaves that top strip solid color1, and the first inner dash
        // then runs from 20 to 40 for a 10 px view.
        canvas?.drawLine(h, (width * 2.0F), h, height.toFloat(), paint)


    }

    /**
     * 1本線 クロス（線路） グラデーション
     */
    private fun drawGradationCross(canvas: Canvas?) {
        val paint = Paint()
        val density = resources.displayMetrics.density
        // 2本線の線路の場合
        paint.shader = getShader(color1, color3)
        // 幅が16px未満なら幅の2倍、それ以外は幅に密度を掛けた太さにする
        if (width < 16) {
            paint.strokeWidth = (width * 2.0F)
        } else {
            paint.strokeWidth = (width * density)
        }
        canvas?.drawLine(0.0F, 0.0F, 0.0F, height.toFloat(), paint)


        // 点線で2本目の線を書く
        paint.shader = getShader(color2, color4)
        val dashHeight = if ((height / density) > 60) (height / 6.0F) else (height / 2.0F)
        paint.pathEffect = DashPathEffect(floatArrayOf(dashHeight, dashHeight), 0.0F)
        paint.style = Paint.Style.STROKE
        // 点線をソフトウェアレイヤーで描画する
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val halfWidth = width / 2.0F
        val h = (halfWidth).toFloat()
        paint.strokeWidth = h

        canvas?.drawLine(h, (dashHeight), h, height.toFloat(), paint)


    }

    /**
     * 乗換
     */
    private fun drawTransfer(canvas: Canvas?) {
        val paint = Paint()
        paint.color = Color.BLACK
        // The view's pixel width is passed to Util.cnvDp2Px as if it were dp.
        paint.strokeWidth = Util.cnvDp2Px(width, context).toFloat()

        // Integer division before the conversion: a 9 px wide view centers the line at x = 4.0.
        val h = (width / 2).toFloat()
        canvas?.drawLine(h, 0.0F, h, height.toFloat(), paint)
    }

    private fun drawDirect(canvas: Canvas?) {
        val paint = Paint()
        val density = resources.displayMetrics.density
        paint.color = Color.BLACK
        // 幅が16px未満なら幅の2倍、それ以外は幅に密度を掛けた太さにする
        if (width < 16) {
            paint.strokeWidth = width * 2.0F
        } else {
            paint.strokeWidth = density * width
        }


        // 点線作成
        val dashHeight = when {
            height < 100 -> height / 1.0F
            height < 150 -> height / 2.0F
            else -> height / 8.0F
        }
        paint.pathEffect = DashPathEffect(floatArrayOf(dashHeight, dashHeight), 0.0F)
        paint.style = Paint.Style.STROKE
        // 点線をソフトウェアレイヤーで描画する
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val h = (width / 2.0F)
        // Starting the line at dashHeight, with dash phase 0, leaves the top dashHeight pixels
        // empty, so the pattern begins with a gap.
        canvas?.drawLine(h, dashHeight, h, height.toFloat(), paint)
    }

    private fun drawDirect2(canvas: Canvas?) {
        when (pattern1) {
            ColorPattern.Straight -> {
                drawGradationStraight(canvas)
            }
            ColorPattern.Cross -> {
                drawGradationCross(canvas)
            }
            else -> {
            }
        }
    }

    // 2色から色を変化させていくグラデーションを取得する
    private fun getShader(fColor: Int, tColor: Int): Shader {
        return LinearGradient(0.0F, 0.0F, 0.0F, height.toFloat(), fColor, tColor, android.graphics.Shader.TileMode.MIRROR)
    }
}
