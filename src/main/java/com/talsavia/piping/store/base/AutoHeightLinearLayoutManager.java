/*
 * A LinearLayoutManager that sizes the RecyclerView to its content when all items fit inside the
 * given measure spec. onMeasure measures every adapter item through measureChild. That method
 * takes a view from the recycler, measures it with margins and decorations, writes the size into
 * the shared measuredSizes array and recycles the view. The totals then decide between setting the
 * content size directly and falling back to the normal LinearLayoutManager measurement.
 */
package com.talsavia.piping.store.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AutoHeightLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scratch buffer reused for each child: index 0 holds the width and index 1 the height, both
     * including margins.
     */
    private int[] measuredSizes = new int[2];

    public AutoHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize) {
          View view = recycler.getViewForPosition(position);

          super.measureChildWithMargins(view, 0, 0);

          RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

          int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                  getPaddingLeft() + getPaddingRight() + getDecoratedLeft(view) + getDecoratedRight(view)
                  , params.width);
          int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                  getPaddingTop() + getPaddingBottom() + getDecoratedTop(view) + getDecoratedBottom(view)
                  , params.height);
          view.measure(childWidthSpec, childHeightSpec);

          measuredSize[0] = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
          measuredSize[1] = getDecoratedMeasuredHeight(view) + params.bottomMargin + params.topMargin;

          // Returns the view to the recycler so measuring does not hold views outside the layout.
          recycler.recycleView(view);
      }
      @Override
      public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
          final int widthMode = View.MeasureSpec.getMode(widthSpec);
          final int heightMode = View.MeasureSpec.getMode(heightSpec);
          final int widthSize = View.MeasureSpec.getSize(widthSpec);
          final int heightSize = View.MeasureSpec.getSize(heightSpec);
   
          int width = 0;
          int height = 0;
          // Every item is measured on each pass, so the cost grows with the item count.
          for (int i = 0; i < getItemCount(); i++) {
                  measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);

                  // sum up along the orientation, take the first item's size across it
                  if (getOrientation() == LinearLayoutManager.VERTICAL) {
                      height = measuredSizes[1] + height;
                      // Example: a vertical list with rows 40, 50 and 60 tall gives a height of
                      // 150 and the first row's width.
                      width = i == 0 ? measuredSizes[0] : width;
                  } else {
                      width = measuredSizes[0] + width;
                      height = i == 0 ? measuredSizes[1] : height;
                  }
          }

          // The content size is used only when both totals are smaller than the spec sizes;
          // otherwise the base class measures as usual.
          if(height < heightSize && width < widthSize){
              switch (widthMode) {
                  case View.MeasureSpec.EXACTLY:
                      // EXACTLY replaces the content width with the given size; other modes keep
                      // the summed content width.
                      width = widthSize;
                  case View.MeasureSpec.AT_MOST:
                  case View.MeasureSpec.UNSPECIFIED:
                  default:
              }

              switch (heightMode) {
                  case View.MeasureSpec.EXACTLY:
                      height = heightSize;
                  case View.MeasureSpec.AT_MOST:
                  case View.MeasureSpec.UNSPECIFIED:
                  default:
              }

              setMeasuredDimension(width, height);
          }
          else {
              super.onMeasure(recycler, state, widthSpec, heightSpec);
          }
      }
}
