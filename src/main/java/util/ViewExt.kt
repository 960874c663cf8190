/*
 * View helpers for visibility and margins, a number formatter with a fixed locale, and the screen
 * width in pixels.
 */
package util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import java.util.Locale

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Sets the given margins and keeps the others. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Does nothing when the view has no margin layout params. Reassigning the params afterwards
    // makes the view apply the new margins.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}

/**
 * Locale.US keeps the decimal separator a dot; 3.14159.format(2) gives "3.14".
 */
fun Double.format(digits: Int): String = String.format(Locale.US, "%.${digits}f", this)

object ScreenUtils {
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
