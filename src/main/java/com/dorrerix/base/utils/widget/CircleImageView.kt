package com.dorrerix.base.utils.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

class CircleImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // Radius is half the measured width, whatever the parent offered: width 120 gives radius
        // 60, which makes a circle only if height is also 120.
        val shapeModel = shapeAppearanceModel
                .toBuilder()
                .setAllCornerSizes(width.toFloat() / 2)
                .build()
        shapeAppearanceModel = shapeModel
    }
}
