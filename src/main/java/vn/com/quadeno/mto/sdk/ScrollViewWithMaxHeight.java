/*
 * A ScrollView whose height is capped at maxHeight during measurement when maxHeight is above
 * zero; it rewrites the height spec before calling the normal measure.
 */
package vn.com.quadeno.mto.sdk;

import android.content.Context;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {

    private int maxHeight;

    public ScrollViewWithMaxHeight(Context context){
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Zero, the default, or a negative value leaves measuring unchanged.
        if (maxHeight > 0) {

            int hSize = MeasureSpec.getSize(heightMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);

            switch (hMode) {

                case MeasureSpec.AT_MOST:
                    // For example, AT_MOST 800 with a max of 500 becomes AT_MOST 500.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(hSize, maxHeight), MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.UNSPECIFIED:
                    // An unbounded parent still gets a cap, so content cannot grow past maxHeight.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            maxHeight, MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.EXACTLY:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(hSize, maxHeight), MeasureSpec.EXACTLY);
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
