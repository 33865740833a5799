/*
 * Paints a filled rounded rectangle carrying a Paint shadow layer behind a view's content, inside
 * its padding. The constructor reads radius, offsets, color and corner from XML, and update sets
 * them in code. Both paths convert values through DataBinding.getSize and turn drawing off when
 * the radius is not above 0. drawShadow must run before the view draws its own content so the
 * content lands on top.
 */
package talvovio.view.helper;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talvovio.R;

import talvovio.view.DataBinding;

/**
 * 阴影工具类
 */
public class ShadowHelper {

    private Paint paint;

    //圆角半径
    private float corner;

    //是否画阴影
    private boolean draw;

    /**
     * 新建一个来自xml的阴影辅助类<br>
     */
    public ShadowHelper(View v, AttributeSet attrs) {

        //ViewGroup默认不绘制，需要打开绘制
        if (v instanceof ViewGroup) {
            v.setWillNotDraw(false);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        TypedArray array = v.getContext().obtainStyledAttributes(attrs, R.styleable.ShadowHelper);

        // The check is made on the converted size, so a dimension that converts to 0 also turns
        // the shadow off; offsets, color and corner are then never read.
        int radius = DataBinding.getSize(array.getDimension(R.styleable.ShadowHelper_shadowRadius, 0));
        //radius不大于0时不画阴影
        draw = radius > 0;

        if (draw) {
            //deltaX,deltaY也有可能是0
            int deltaX = DataBinding.getSize(array.getDimension(R.styleable.ShadowHelper_shadowDeltaX, 0));
            int deltaY = DataBinding.getSize(array.getDimension(R.styleable.ShadowHelper_shadowDeltaY, 0));
            int color = array.getColor(R.styleable.ShadowHelper_shadowColor, 0);

            corner = DataBinding.getSize(array.getDimension(R.styleable.ShadowHelper_shadowCorner, 0));

            init(radius, color, deltaX, deltaY);
        }

        array.recycle();
    }

    /**
     * 更新阴影参数<br>
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void update(float radius, int color, float deltaX, float deltaY, float corner) {
        // With a radius of 0 or less, only the flag changes, and the earlier paint and corner stay
        // for a later positive update. Nothing here invalidates the view, so the new values appear
        // on the next draw.
        draw = radius > 0;

        if (draw) {
            int deltaXSize = DataBinding.getSize(deltaX);
            int deltaYSize = DataBinding.getSize(deltaY);

            this.corner = DataBinding.getSize(corner);

            init(DataBinding.getSize(radius), color, deltaXSize, deltaYSize);

        }
    }

    private void init(int radius, int color, int deltaX, int deltaY) {

        // The fill drops the alpha and draws opaque, while the shadow keeps the full color.
        // Example: 0x80FF0000 fills 0xFFFF0000 and casts a half-transparent red shadow.
        if (Color.alpha(color) != 255) {
            paint.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            paint.setColor(color);
        }

        paint.setShadowLayer(radius, deltaX, deltaY, color);
    }

    /**
     * 画阴影，在Canvas#super.draw方法之前调用<br>
     */
    public void drawShadow(View v, Canvas canvas) {
        if (draw) {

            // The view is switched to a software layer only once, when it is not one already, and
            // the shadow paint is handed to the layer.
            if (v.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                v.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            }

            // The rectangle is the padding box in view coordinates, so the blur and offset spread
            // outward into the padding.
            int left = v.getPaddingLeft();
            int top = v.getPaddingTop();
            int right = v.getWidth() - v.getPaddingRight();
            int bottom = v.getHeight() - v.getPaddingBottom();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(left, top, right, bottom, corner, corner, paint);
            } else {
                //低版本没有drawRoundRect(float...)，用路径画圆角矩形
                Path path = new Path();

                // The outline starts just right of the top-left corner and turns through four
                // corner arcs, each swept by -90 degrees. Lines join the straight edges. With left
                // 0, top 0 and corner 10, it begins at (10,0) and arcs down to (0,10).
                path.moveTo(left + corner, top);
                path.arcTo(new RectF(left, top, left + corner * 2, top + corner * 2), -90, -90, false);
                path.lineTo(left, bottom - corner);
                path.arcTo(new RectF(left, bottom - corner * 2, left + corner * 2, bottom), 180, -90, false);
                path.lineTo(right - corner, bottom);
                path.arcTo(new RectF(right - corner * 2, bottom - corner * 2, right, bottom), 90, -90, false);
                path.lineTo(right, top + corner);
                path.arcTo(new RectF(right - corner * 2, top, right, top + corner * 2), 0, -90, false);
                path.close();

                canvas.drawPath(path, paint);
            }
        }
    }
}
