/*
 * Draws the sample bytes given to updateVisualizer in one of three styles: thin bars, wider bars
 * over every second sample, or a connected line. updateVisualizer keeps the array and invalidates,
 * and onDraw reads it on the next frame. Each touch event moves to the next style. The callback is
 * told once, when the first buffer holding a byte other than -128 arrives. Detaching drops the
 * paint, rect, buffers and callback, and reattaching rebuilds the paint and rect.
 */
package talvovio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 音效柱动画效果
 *
 */
public class VisualizerView extends View {

    private static final String TAG = VisualizerView.class.getSimpleName();
    private Rect mRect = new Rect();
    private byte[] mBytes;
    /**
     * Line-mode buffer of four floats per segment (x0, y0, x1, y1); it grows when too small and is
     * reused otherwise.
     */
    private float[] mPoints;
    private Paint mForePaint = new Paint();
    /**
     * Never reset once true, so startUpdate fires at most once per view, even across detach and
     * reattach.
     */
    private boolean mUpdateStarted;
    private byte type = 0;// 0->柱状，1->宽柱状，2->线状
    private Callback mCallback;

    public interface Callback {
        void startUpdate();
    }

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBytes = null;
        mForePaint.setStrokeWidth(2);//设置画笔宽度
        mForePaint.setAntiAlias(true);//设置画笔抗锯齿，提高绘画质量
        mForePaint.setColor(Color.WHITE);//设置画笔颜色
    }

    public void updateVisualizer(byte[] bytes) {//更新播放的音效数据
        // Kept by reference, so later writes to this array by the caller show on the next draw.
        mBytes = bytes;
        if (mUpdateStarted == false && (mBytes != null) && (mCallback != null)) {
            int num = 0;
            for (byte b : mBytes)
                if (b == -128)
                    num++;
            // onDraw maps -128 to zero height ((byte)(-128 + 128) = 0), so a buffer of only -128
            // does not start updates; an empty array passes the same test (0 == 0) and does not
            // either.
            if (num != mBytes.length) {
                mCallback.startUpdate();
                mUpdateStarted = true;
            }
        }
        invalidate();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each call advances the style and nothing invalidates here, so the new style appears at
        // the next redraw.
        if (++type >= 3)
            type = 0;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }
        if (mRect == null && mForePaint == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        switch (type) {
            case 0:
                for (int i = 0; i < mBytes.length - 1; i++) {
                    float left = getWidth() * i / (mBytes.length - 1);
                    // (byte)(b + 128) flips the sign bit: b = -1 gives 127 and b = 0 gives -128.
                    // With height 200, top = 100 - 127 * 100 / 128 = 1 in int math, so the bar
                    // spans 1 to 199, mirrored about the center. Zero or negative values put top
                    // at or below the center, which the test below turns into a 2 px line. Sample
                    // i + 1 is read, so byte 0 gets no bar.
                    float top = mRect.height() / 2 - (byte) (mBytes[i + 1] + 128) * (mRect.height() / 2) / 128;
                    float right = left + 2;
                    float bottom = mRect.height() / 2;
                    if ((bottom + (bottom - top)) <= top) {
                        canvas.drawRect(left, bottom - 1, right, bottom + 1, mForePaint);
                    } else {
                        canvas.drawRect(left, top, right, bottom + (bottom - top), mForePaint);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < mBytes.length - 1; i += 2) {
                    // Same mapping as mode 0 over every second sample, with 6 px bars and a 3 px
                    // center line; x still uses i / (length - 1).
                    float left = mRect.width() * i / (mBytes.length - 1);
                    float top = mRect.height() / 2 - (byte) (mBytes[i + 1] + 128) * (mRect.height() / 2) / 128;
                    float right = left + 6;
                    float bottom = mRect.height() / 2;
                    if (bottom + (bottom - top) <= top) {
                        canvas.drawRect(left, bottom - 1.5f, right, bottom + 1.5f, mForePaint);
                    } else {
                        canvas.drawRect(left, top, right, bottom + (bottom - top), mForePaint);
                    }
                }
                break;
            case 2:
                if ((mPoints == null) || (mPoints.length < mBytes.length * 4)) {
                    mPoints = new float[mBytes.length * 4];
                }
                for (int i = 0; i < mBytes.length - 1; i++) {
                    mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
                    // Here the value is added, so positive values plot below the center; segment i
                    // runs from sample i to sample i + 1.
                    mPoints[i * 4 + 1] = mRect.height() / 2
                            + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
                    mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
                    mPoints[i * 4 + 3] = mRect.height() / 2
                            + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
                }
                // Only the segments of the current data are drawn from the reused buffer.
                canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
                break;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach, it gets back the paint and rect that the detach released.
        if (mForePaint == null) {
            mRect = new Rect();
            mForePaint = new Paint();
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mForePaint != null) {
            mForePaint.reset();
            mForePaint = null;
        }
        mRect = null;
        mCallback = null;
        mPoints = null;
        mBytes = null;
    }
}
