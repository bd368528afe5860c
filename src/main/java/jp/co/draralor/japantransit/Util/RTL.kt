/*
 * Sets layout direction from the app language; isArabic is a getter, so each call reads Mlang
 * again. setLayoutDirection always sets RTL or LTR explicitly, and setMirrored returns a bitmap
 * flipped left to right.
 */
package jp.co.draralor.japantransit.Util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View

private val isArabic get() = Mlang.isArabic()

fun setLayoutDirection(view: View){
    if (isArabic){
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
    }
    else
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
}

fun setMirrored(bitmap: Bitmap): Bitmap {
    val matrix = Matrix()
    matrix.preScale(-1.0f, 1.0f);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
}
