package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid列布局中，两边宽度不固定
 *
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;


    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);//当前item position
        int column = position % spanCount;//当前position的列位置

        // Every cell's left and right add up alike, so the columns are equally wide. With spanCount
        // 3 and spacing 30, columns 0, 1 and 2 get left/right of 0/20, 10/10 and 20/0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;

        if (position < spanCount) { //第一行设置topSpace
            outRect.top = spacing;
        }
        outRect.bottom = spacing; //下部边距

    }
}
