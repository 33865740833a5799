/*
 * Scales sizes given in design-width units (a 360-wide layout by default) to real screen pixels
 * and applies them to views: padding, margins, layout size, text size, compound drawables, shape
 * backgrounds or dividers, image content and coloured text ranges. A static initializer reads the
 * screen metrics once. Every size then passes through getSize, which maps a design value to pixels
 * as value / DESIGN_WIDTH * SCREEN_WIDTH and caches the result by its float key. The methods are
 * static and share only the two caches and the screen fields. They take nullable boxed arguments
 * so a caller can leave any option unset.
 */
package talvovio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import talvovio.utils.ShapeUtils;
import talvovio.utils.Utils;

/**
 *  提供按设计图宽度自动计算size的静态方法
 */
public class DataBinding {
    /**
     *  额外添加map来保存转换值，数字作为key，同样的数字从map取，避免重复计算
     */
    private static ArrayMap<Float,Integer> sizeMap = new ArrayMap<>();
    /**
     * Caches text sizes already converted to sp, keyed by the design value passed to setTextSize.
     * It is kept apart from sizeMap because it stores an unrounded float that has been divided by
     * density.
     */
    private static ArrayMap<Float,Float> textSizeMap = new ArrayMap<>();
    /**
     *  一些公用的运行时常量
    */
    /**
     *  设计图宽度
     */
    public static float DESIGN_WIDTH = 360f;

    /**
     *  屏幕密度
     */
    public static float SCREEN_DENSITY;

    /**
     * 屏幕实际宽度
     */
    public static int SCREEN_WIDTH;

    /**
     * 屏幕实际高度
     */
    public static int SCREEN_HEIGHT;


    static {
        // Runs when the class is first used, so Utils.appContext must already hold a context by
        // then. getRealMetrics reports the full display size, including areas covered by system
        // bars; the resources' metrics are the fallback when no window service is returned.
        WindowManager windowManager = (WindowManager) Utils.appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = null;
        //获取屏幕
        if (windowManager != null) {
            outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        }else{
            outMetrics = Utils.appContext.getResources().getDisplayMetrics();
        }

        // These values are read once for the process, so every scaled size uses the width read
        // here, even after rotation or a display change.
        SCREEN_DENSITY = outMetrics.density;
        SCREEN_WIDTH = outMetrics.widthPixels;
        SCREEN_HEIGHT = outMetrics.heightPixels;
    }
    /**
     * Converts a design-width value to whole pixels, truncating toward zero. With DESIGN_WIDTH 360
     * and SCREEN_WIDTH 1080, getSize(36) is 36 / 360 * 1080 = 108, and getSize(0.5) gives 1.5,
     * truncated to 1. Zero returns 0 without touching the cache. Results are cached per float key,
     * so changing DESIGN_WIDTH afterwards leaves already cached values on the old ratio.
     */
    public static int getSize(float size){
        if(0f==size){return 0;}
        if(sizeMap.containsKey(size)){
            return sizeMap.get(size);
        }
        sizeMap.put(size,(int)(size / DESIGN_WIDTH * SCREEN_WIDTH));
        return sizeMap.get(size);
    }

    public static ColorDrawable getColorDrawable(int color){
        return new ColorDrawable(color);
    }
    /**
     * sp为单位的大小,单位与size一致
     */
    public static void setTextSize(TextView textView, float textSize){
        // The design value is scaled as in getSize, but without truncation, and then divided by
        // density, giving an sp value that the platform multiplies back by the scaled density.
        // With width 1080 and density 3, textSize 12 becomes 12 / 360 * 1080 / 3 = 12 sp, which at
        // font scale 1 draws at 36 px, the same as getSize(12).
        if(!textSizeMap.containsKey(textSize)){
            textSizeMap.put(textSize,(textSize / DESIGN_WIDTH * SCREEN_WIDTH)/SCREEN_DENSITY);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeMap.get(textSize));
    }
    /**
     *  全边距和水平竖直只能设置1个，如果设置了all，horizontal,vertical都失效，设置了vertical和horizontal，left,right,top,bottom失效，都没设置,另外的需要设置有效值
     * @param view 要设置的控件
     * @param all 全边距，可空
     * @param horizontal 水平边距，可空
     * @param vertical 垂直边距，可空
     * @param directs 四边边距，可空
     * @param left 左边距，可空
     * @param top 上边距，可空
     * @param right 右边距，可空
     * @param bottom 下边距，可空
     */
    public static void setPadding(View view, Number all, Number horizontal, Number vertical, Number[] directs, Number left, Number top, Number right, Number bottom){

        // Only the first matching group is applied, in the order all, horizontal/vertical,
        // directs, individual sides; later arguments are ignored once an earlier one is non-null.
        // Sides not covered by the chosen group keep the view's current padding.
        if(all!= null){
            int size = getSize(all.floatValue());
            view.setPadding(size,size,size,size);
        }else if (horizontal!=null || vertical!=null){
            // Either axis may be null: horizontal 8 with vertical null sets left and right to
            // getSize(8) and keeps top and bottom as they are.
            view.setPadding(horizontal==null? view.getPaddingLeft(): getSize(horizontal.floatValue()),
                    vertical==null? view.getPaddingTop(): getSize(vertical.floatValue()),
                    horizontal==null? view.getPaddingRight(): getSize(horizontal.floatValue()),
                    vertical==null? view.getPaddingBottom(): getSize(vertical.floatValue()));
        }else if(directs!=null){
            // directs is read as left, top, right, bottom and must hold at least one element. A
            // shorter array fills only the leading sides, so {10, 4} sets left and top and keeps
            // right and bottom.
            view.setPadding(getSize(directs[0].floatValue()),
                    directs.length>1? getSize(directs[1].floatValue()): view.getPaddingTop(),
                    directs.length>2? getSize(directs[2].floatValue()): view.getPaddingRight(),
                    directs.length>3? getSize(directs[3].floatValue()): view.getPaddingBottom());
        }else{
            // This is the fallback when no group is given. With every argument null, each side is
            // set back to its current value, so nothing changes.
            view.setPadding(left!=null?getSize(left.floatValue()):view.getPaddingLeft(),
                    top!=null?getSize(top.floatValue()):view.getPaddingTop(),
                    right!=null?getSize(right.floatValue()):view.getPaddingRight(),
                    bottom!=null?getSize(bottom.floatValue()):view.getPaddingBottom());
        }
    }
    /**
     * 设置边距，只有控件的LayoutParams是MarginLayoutParams时才有用
     * @param view 要设置的控件
     * @param all 全边距，可空
     * @param horizontal 水平边距，可空
     * @param vertical 垂直边距，可空
     * @param directs 四边边距，可空
     * @param left 左边距，可空
     * @param top 上边距，可空
     * @param right 右边距，可空
     * @param bottom 下边距，可空
     */
    public static void setMargin(View view, Number all, Number horizontal, Number vertical, Number[] directs, Number left, Number top, Number right, Number bottom){
        //控件ViewGroup的LayoutParams需要是MarginLayoutParams才有用
        if (!(view.getLayoutParams() instanceof MarginLayoutParams)) return;

        // Uses the same priority as setPadding: all, then horizontal/vertical, then directs, then
        // individual sides, with unchosen sides keeping the current margins. The margins are
        // changed in place on the existing LayoutParams object.
        if(all!= null){
            int size = getSize(all.floatValue());
            ((MarginLayoutParams) view.getLayoutParams()).setMargins(size,size,size,size);
        }else if (horizontal!=null || vertical!=null){
            ((MarginLayoutParams) view.getLayoutParams()).setMargins(horizontal==null? ((MarginLayoutParams) view.getLayoutParams()).leftMargin: getSize(horizontal.floatValue()),
                    vertical==null? ((MarginLayoutParams) view.getLayoutParams()).topMargin: getSize(vertical.floatValue()),
                    horizontal==null? ((MarginLayoutParams) view.getLayoutParams()).rightMargin: getSize(horizontal.floatValue()),
                    vertical==null? ((MarginLayoutParams) view.getLayoutParams()).bottomMargin: getSize(vertical.floatValue()));
        }else if(directs!=null){

            ((MarginLayoutParams) view.getLayoutParams()).setMargins(getSize(directs[0].floatValue()),
                    directs.length>1? getSize(directs[1].floatValue()): ((MarginLayoutParams) view.getLayoutParams()).topMargin,
                    directs.length>2? getSize(directs[2].floatValue()): ((MarginLayoutParams) view.getLayoutParams()).rightMargin,
                    directs.length>3? getSize(directs[3].floatValue()): ((MarginLayoutParams) view.getLayoutParams()).bottomMargin);
        }else{
            // Individual sides are written straight into the fields instead of through setMargins,
            // so null sides stay untouched.
            if(left!=null){((MarginLayoutParams) view.getLayoutParams()).leftMargin=getSize(left.floatValue());}
            if(top!=null){((MarginLayoutParams) view.getLayoutParams()).topMargin=getSize(top.floatValue());}
            if(right!=null){((MarginLayoutParams) view.getLayoutParams()).rightMargin=getSize(right.floatValue());}
            if(bottom!=null){((MarginLayoutParams) view.getLayoutParams()).bottomMargin=getSize(bottom.floatValue());}
        }
        //已经绑定到窗口，直接设置
        if (view.isAttachedToWindow()) {
            // Passing the same LayoutParams back makes an attached view lay out again with the
            // changed values. A view not yet attached picks up the mutated params at its first
            // layout.
            view.setLayoutParams(view.getLayoutParams());
        }
    }
    /**
     *  设置View实际宽高
     * @param view 要设置的控件
     * @param width 宽度，可空
     * @param height 高度，可空
     */
    public static void setViewSize(View view, Number width, Number height){
        // The view must already have LayoutParams, since they are modified in place. Values are in
        // design units, so width 36 becomes 108 px on a 1080-wide screen. A null side keeps its
        // current value, including MATCH_PARENT or WRAP_CONTENT.
        if(width!=null){
            view.getLayoutParams().width= getSize(width.floatValue());
        }
        if(height!=null){
            view.getLayoutParams().height= getSize(height.floatValue());
        }
        //已经绑定到窗口，直接设置
        if (view.isAttachedToWindow()) {
            view.setLayoutParams(view.getLayoutParams());
        }
    }
    /**
     *  设置ImageView显示的图片，按资源、Drawable、Bitmap的顺序取第一个非空值
     * @param imageView 要设置的ImageView
     * @param resId 资源位图
     * @param drawable Drawable对象
     * @param bitmap Bitmap位图
     */
    public static void setImageContent(ImageView imageView, Integer resId, Drawable drawable, Bitmap bitmap){
        // With all three arguments null, the image is left as it was.
        if(resId!=null){
            imageView.setImageResource(resId);
        }else if(drawable!=null){
            imageView.setImageDrawable(drawable);
        }else if(bitmap!=null){
            imageView.setImageBitmap(bitmap);
        }
    }
    /**
     *  设置View控件的边框,背景颜色或渐变
     * @param view 要设置的控件
     * @param target 目标 0:普通/背景 1:分割线
     * @param shape 形状 Type
     * @param width 设置背景为固定宽度，单位与size一致
     * @param height 设置背景为固定高度，单位与size一致
     * @param fillColor 填充颜色，可空
     * @param gradientOrientation 渐变方向
     * @param gradientColor 渐变颜色，可空
     * @param cornerRadius 四角边角，单位与size一致
     * @param cornerRadii 四角弧度，单位与size一致
     * @param strokeWidth 边框粗细
     * @param strokeColor 边框颜色，可空
     * @param dashWidth 指定虚线，单位与size一致
     * @param dashGap 指定虚线之间的空隙，单位与size一致
     * @param insets 分割线的四边内边距，单位与size一致
     * @param shadowColor 阴影颜色
     * @param shadowRadius 阴影半径
     * @param shadowX 阴影X轴偏移
     * @param shadowY 阴影Y轴偏移
     */
    public static void setShape(final View view, int target, Number shape, Number width, Number height, Integer fillColor, int gradientOrientation, int[] gradientColor, Number cornerRadius, Number[] cornerRadii, float strokeWidth, Integer strokeColor, float dashWidth, float dashGap, Number[] insets,
                                    Integer shadowColor, final float shadowRadius, final float shadowX, final float shadowY){
        // Builds one shape drawable and configures it in order: type, size, fill, corners and
        // stroke. It then applies the shape either as a divider (target 1) or as the background.
        ShapeUtils shapeUtils = ShapeUtils.builder();
        if(shape!=null){shapeUtils.setType(shape.intValue());}
        // A fixed size matters only through the drawable's intrinsic size, for example the divider
        // height a ListView takes below. A null side keeps the current intrinsic value.
        if (width != null || height != null) {
            shapeUtils.shape.setSize(width == null ? shapeUtils.shape.getIntrinsicWidth() : getSize(width.floatValue()),
                    height == null ? shapeUtils.shape.getIntrinsicHeight() : getSize(height.floatValue()));
        }
        // A solid fillColor wins over gradientColor. With neither, the shape is filled
        // transparent, so only a stroke, if any, is visible.
        if(fillColor!=null){
            shapeUtils.shape.setColor(fillColor);
        }else if(gradientColor != null){
            shapeUtils.setGradient(gradientOrientation, gradientColor);
        }else{
            shapeUtils.shape.setColor(Color.TRANSPARENT);
        }
        // cornerRadius is negated, cut to an int and passed to setCorners, while cornerRadii is
        // passed unchanged; with both null, no corners are set here.
        if(cornerRadius != null){
            shapeUtils.setCorners(-cornerRadius.intValue());
        }else if(cornerRadii != null){
            shapeUtils.setCorners(cornerRadii);
        }
        // No stroke is drawn unless strokeColor is given. A strokeWidth of 0 or less still yields
        // a 1 px stroke, while a positive width is scaled, so 2 becomes 6 px on a 1080-wide
        // screen.
        if(strokeColor!=null){
            // A dash needs both a width and a gap above 0. dashWidth and dashGap are scaled with
            // getSize. Once the view is switched to a software layer, it stays on it.
            if(dashWidth>0&&dashGap>0){
                if(view.getLayerType()!= View.LAYER_TYPE_SOFTWARE) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                shapeUtils.shape.setStroke(strokeWidth > 0 ? getSize(strokeWidth) : 1, strokeColor, getSize(dashWidth), getSize(dashGap));
            }else{
                shapeUtils.shape.setStroke(strokeWidth > 0 ? getSize(strokeWidth) : 1,strokeColor);
            }
        }
        // In divider mode the shape goes to a LinearLayout or ListView divider and the method
        // returns, so shadow and background are skipped. Any other view type is left unchanged in
        // this mode.
        if(1==target){
            Drawable drawable = shapeUtils.shape;
            // insets are left, top, right, bottom, with missing trailing entries treated as 0. The
            // first entry is required when the array is given.
            if(insets!=null){
                drawable = new InsetDrawable(shapeUtils.shape, getSize(insets[0].floatValue()),
                        insets.length > 1 ? getSize(insets[1].floatValue()) : 0,
                        insets.length > 2 ? getSize(insets[2].floatValue()) : 0,
                        insets.length > 3 ? getSize(insets[3].floatValue()) : 0);
            }
            // ListView takes the divider height from the drawable's intrinsic height, so the
            // height argument decides how thick the line is there.
            if(view instanceof LinearLayout){
                ((LinearLayout)view).setDividerDrawable(drawable);
            }else if(view instanceof ListView){
                ((ListView)view).setDivider(drawable);
                ((ListView)view).setDividerHeight(drawable.getIntrinsicHeight());
            }
            return;
        }
        // A shadow needs a colour and a non-zero radius. The work is deferred to a global layout
        // callback because it needs the view's measured size. The callback waits for a pass where
        // width and height are both positive and then removes itself, so the bitmap is built once
        // and is not rebuilt when the view later resizes.
        if(shadowColor!=null && shadowRadius!=0){//阴影
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if(view.getLayerType()!= View.LAYER_TYPE_SOFTWARE) {
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }

                        int paddingLeft = view.getPaddingLeft();
                        int paddingTop = view.getPaddingTop();
                        int paddingRight = view.getPaddingRight();
                        int paddingBottom = view.getPaddingBottom();

                        // The shape fills only the content box, leaving the padding as room for
                        // the shadow: a 300 x 200 view with 10 px padding on every side draws the
                        // shape into a 280 x 180 bitmap. Both sizes must stay above 0, as
                        // createBitmap rejects a zero or negative size.
                        int width = view.getWidth() - paddingLeft - paddingRight;
                        int height = view.getHeight() - paddingTop - paddingBottom;

                        // The shadow's rounded rect uses only the scaled cornerRadius; when
                        // cornerRadii is used instead, it is drawn with square corners.
                        int radius = cornerRadius!=null?getSize(cornerRadius.floatValue()):0;

                        Bitmap realBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas realCanvas = new Canvas(realBackground);
                        shapeUtils.shape.setBounds(0, 0, width, height);
                        shapeUtils.shape.draw(realCanvas);
                        // Once rasterized, the shape is dropped from shapeUtils; the view ends up
                        // with a BitmapDrawable, not the shape.
                        shapeUtils.shape=null;

                        Paint paint = new Paint();
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        paint.setColor(shadowColor);
                        // The paint fills a rect in the shadow colour and casts a shadow of the
                        // same colour, with radius and offsets scaled by getSize. Any part of the
                        // shadow beyond the view's own bounds is cut off, because the bitmap is
                        // only view-sized.
                        paint.setShadowLayer(getSize(shadowRadius), getSize(shadowX), getSize((shadowY)), shadowColor);//阴影

                        RectF rect = new RectF(paddingLeft, paddingTop, view.getWidth()-paddingRight, view.getHeight() - paddingBottom);

                        // The shadowed rounded rect is drawn into a full-size bitmap at the
                        // content box, then the rasterized shape is drawn over the same rect. The
                        // shape covers the rect, so only the shadow shows around it in the
                        // padding.
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawRoundRect(rect,radius,radius,paint);
                        canvas.drawBitmap(realBackground,new Rect(0,0,width,height),rect,null);

                        Drawable drawable=new BitmapDrawable(view.getResources(),bitmap);
                        view.setBackground(drawable);

                    }
                }
            });
        }else{
            view.setBackground(shapeUtils.shape);
        }
    }

    /**
     * Varargs helper that hands its arguments back as an array, so callers can write the Number[]
     * arguments of setPadding, setMargin and setShape inline.
     */
    public static Number[] getNumbers(Number... nums){return nums;}

    /***
     * 设置DrawableTop(Bottom/Left/Right)属性
     * @param view 要设置的TextView
     * @param drawableLeft 左侧图片
     * @param drawableTop 上方图片
     * @param drawableRight 右侧图片
     * @param drawableBottom 下方图片
     * @param drawableLeftWidth 左侧图片宽度
     * @param drawableTopWidth 上方图片宽度
     * @param drawableRightWidth 右侧图片宽度
     * @param drawableBottomWidth 下方图片宽度
     * @param drawablePadding 图片与文字的间距
     */
    public static void setDrawables(TextView view, Drawable drawableLeft, Drawable drawableTop, Drawable drawableRight, Drawable drawableBottom, Number drawableLeftWidth, Number drawableTopWidth,Number drawableRightWidth,Number drawableBottomWidth,Number drawablePadding) {

        // Each drawable that has a width gets bounds scaled to that width, with the height keeping
        // the intrinsic aspect ratio: intrinsic 40 x 20 with width 24 on a 1080-wide screen gives
        // 72 x 36. Equal intrinsic sides give a square. Observable.just with no scheduler emits on
        // the calling thread during subscribe, so all bounds are set before setCompoundDrawables
        // below.
        Observable.just(Pair.create(drawableLeft,drawableLeftWidth),Pair.create(drawableTop,drawableTopWidth), Pair.create(drawableRight,drawableRightWidth),Pair.create(drawableBottom,drawableBottomWidth))
                .subscribe(new Consumer<Pair<Drawable,Number>>() {
                    @Override
                    public void accept(Pair<Drawable, Number> dws) throws Exception {
                        if(dws.first!=null && dws.second!=null){
                            int width = getSize(dws.second.floatValue());
                            int oldwidth = dws.first.getIntrinsicWidth();
                            int oldheight = dws.first.getIntrinsicHeight();
                            int height=oldwidth==oldheight?width: (int) ((oldheight*1.0/oldwidth)*width);
                            dws.first.setBounds(0, 0, width, height);
                        }
                    }
                });

        if(drawablePadding!=null){
            view.setCompoundDrawablePadding(getSize(drawablePadding.floatValue()));
        }
        // setCompoundDrawables uses each drawable's current bounds, so a drawable passed without a
        // width keeps whatever bounds it already has. A null entry clears that side.
        view.setCompoundDrawables(drawableLeft,drawableTop,drawableRight,drawableBottom);
    }

    /***
     * 设置局部颜色
     * @param view 要设置的TextView
     * @param color 颜色
     * @param startIndex 起始位置
     * @param endIndex 结束位置
     */
    public static void setSpannable(final TextView view, final int color, final int startIndex, final int endIndex){
        // If the text is still empty, the span is applied at the first change that produces
        // non-empty text. startIndex and endIndex must lie within that text, because setSpan
        // rejects a range past its end.
        if(TextUtils.isEmpty(view.getText())){
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty range (startIndex >= endIndex) never applies a span and leaves the
                    // listener registered. Otherwise the listener removes itself before setText,
                    // so the change that setText triggers does not run it again.
                    if(startIndex<endIndex&& !TextUtils.isEmpty(s)){
                        SpannableString sp = new SpannableString(view.getText());
                        sp.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        view.removeTextChangedListener(this);
                        view.setText(sp);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }else{
            // When text is already present, the span is applied at once, replacing the text with a
            // SpannableString copy that colours [startIndex, endIndex).
            if(startIndex<endIndex){
                SpannableString sp = new SpannableString(view.getText());
                sp.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                view.setText(sp);
            }
        }
    }
}
