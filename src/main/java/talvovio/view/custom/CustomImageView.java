/*
 * An AppCompatImageView whose measure specs pass through a ProportionHelper, built from its XML
 * attributes, before the usual measuring.
 */
package talvovio.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import talvovio.view.helper.ProportionHelper;

/**
 * 封装 ImageView, 方便扩展
 *
 */
public class CustomImageView extends AppCompatImageView {

    private ProportionHelper proportionHelper;

    public CustomImageView(final Context context) {
        this(context, null);
    }

    public CustomImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        proportionHelper = new ProportionHelper(getContext(), attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int[] measureSpec = proportionHelper.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
        // Index 0 is the width spec and index 1 the height spec the image view then measures
        // against.
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public ProportionHelper getProportionHelper() {
        // Exposes the instance onMeasure consults.
        return proportionHelper;
    }
}
