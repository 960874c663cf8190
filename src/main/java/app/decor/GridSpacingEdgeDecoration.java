/*
 * Sets grid cell offsets so columns are equally wide and inner gaps equal spacing; includeEdge
 * also puts spacing on the outer sides.
 */
package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid布局，有边距
 *
 */
public class GridSpacingEdgeDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;
    public final boolean includeEdge;


    public GridSpacingEdgeDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);//当前item position
        int column = position % spanCount;//当前position的列位置
        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 30/10, 20/20
            // and 10/30, so the outer edges get 30 and each inner gap of 10+20 is 30.
            outRect.left = spacing - column * spacing / spanCount;//左边距
            outRect.right = (column + 1) * spacing / spanCount;//右边距
        } else {
            outRect.left = column * spacing / spanCount;//左边距
            outRect.right = spacing - (column + 1) * spacing / spanCount;//右边距
        }

        if (position < spanCount) { //第一行设置topSpace
            outRect.top = spacing;
        }
        outRect.bottom = spacing; //下部边距
    }
}
