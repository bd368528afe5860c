/*
 * Wraps a single inner Button in a FrameLayout that takes clicks and focus itself. The inner
 * button only displays the text, text colour, optional left drawable and background. Colour,
 * radius, text and drawable are kept in fields and pushed to the inner button by the setters.
 * Presses are shown by a translucent overlay drawn as the container's foreground. The overlay uses
 * the same corner radius as the background.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.ui.configuration.DrawableFactory
import com.belsavik.justride.sdk.ui.dpToPx
import com.belsavik.justride.sdk.ui.getDisplayMetrics

internal class TicketActivationButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private var backgroundColour: Int = Color.BLACK,
    private var text: CharSequence = "",
    private var cornerRadius: Float = 0F
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        isClickable = true
        isFocusable = true
    }

    private var leftDrawable: Int? = null

    private val activationButton: Button by lazy {
        createButton(context)
    }

    private val textColour: Int = Color.WHITE

    private val pressedStateColour: Int = 0x66000000
    private val shadowColour: Int = 0x33000000
    private val disabledStateColour = Color.parseColor("#FFE4E4E4")

    /**
     * The pressed overlay is rebuilt as well as the background, because both shapes depend on the
     * corner radius.
     */
    fun setBackgroundWithCornerRadius(backgroundColour: Int, cornerRadius: Float) {
        this.backgroundColour = backgroundColour
        this.cornerRadius = cornerRadius
        updateBackgroundColour()
        updatePressedState()
    }

    fun setText(text: CharSequence) {
        this.text = text
        activationButton.text = text
    }

    fun setLeftDrawable(drawable: Int?) {
        leftDrawable = drawable

        if (drawable == null) {
            activationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            addTintedLeftDrawable(activationButton, drawable)
        }
    }

    /**
     * The container and the inner button are kept in the same enabled state, so the button's
     * disabled colour shows whenever the container stops taking clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        activationButton.isEnabled = enabled
    }

    private fun createButton(context: Context): Button {
        // The four-argument Button constructor that takes a style resource needs API 21. Older
        // versions apply padding, text appearance and caps by hand instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Button(context, null, 0, R.style.JustRideSDKUniversalTicketActivationButton)
        } else {
            Button(context).apply {
                // Padding is based on the container's display metrics, not the button's
                val padding = this@TicketActivationButton.getDisplayMetrics().dpToPx(16F).toInt()
                setPadding(padding, padding, padding, padding)
                ButtonCompat.setTextAppearance(this, R.style.JustRideSDKUniversalTicketActivationButton)
                isAllCaps = false
            }
        }.apply {
            layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // With the inner button not clickable, touches reach this FrameLayout, whose
            // foreground carries the pressed state.
            isClickable = false
            isFocusable = false
        }
    }

    /**
     * This block runs after the colour fields above are initialised, since Kotlin runs
     * initialisers in source order. Placed earlier, textColour and the pressed and shadow colours
     * would still be 0.
     */
    init {
        activationButton.run {
            setText(text)
            setTextColor(textColour)
            leftDrawable?.let {
                addTintedLeftDrawable(this, it)
            }
        }
        updateBackgroundColour()
        updatePressedState()
        addView(activationButton)
    }

    private fun updateBackgroundColour() {
        setBackground(activationButton, backgroundColour, disabledStateColour, shadowColour, cornerRadius)
    }

    private fun updatePressedState() {
        val pressedDrawable =
            DrawableFactory(getDisplayMetrics()).create(pressedStateColour, cornerRadius)
        // Only the pressed state has a drawable, so in every other state the foreground draws
        // nothing.
        foreground = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        }
    }
}
