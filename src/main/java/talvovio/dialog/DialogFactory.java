/*
 * Builds three kinds of unshown dialogs for callers to show. The first is an alert dialog whose
 * buttons hand a caller-supplied data item to RxJava consumers. The second is a bottom-anchored
 * list dialog backed by a caller's adapter. The third is a bottom-anchored volume dialog that
 * encodes mute in the sign of the level it reports back when the dialog closes.
 */
package talvovio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.ObservableBoolean;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovio.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import talvovio.view.DataBinding;
import talvovio.view.custom.CustomImageView;
import talvovio.view.helper.ProportionHelper;
import talvovio.view.listview.LinearView;

public class DialogFactory {
    public static final int WAITING_DAWN = 300;

    /**
     * Shortcut with a single positive button using a fixed label, no negative button and no
     * negative callback.
     */
    public static <T> Dialog normalDialog(Context context, String title, String message, T data, Consumer<T> event) {
        return normalDialog(context, title, message, "确定", null, data, event);
    }

    /**
     * Passes no neglect consumer, so a negative button, if shown, only closes the dialog.
     */
    public static <T> Dialog normalDialog(Context context, String title, String message, String positive, String negative, T data, Consumer<T> event) {
        return normalDialog(context, title, message, positive, negative, data, event, null);
    }

    /**
     * Each button wraps data in Observable.just and subscribes the matching consumer, so the
     * consumer runs synchronously in the click callback; the dialog is only built here and the
     * caller must call show().
     */
    public static <T> Dialog normalDialog(Context context, String title, String message, String positive, String negative, T data, Consumer<T> event, Consumer<T> neglect) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null data item suppresses the callback even when a consumer is given.
                if(data != null && event != null) {
                    Observable.just(data).subscribe(event);
                }
            }
        });
        // A null or empty negative label leaves the dialog with only the positive button.
        if(!TextUtils.isEmpty(negative)){
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(data != null && neglect != null) {
                        Observable.just(data).subscribe(neglect);
                    }
                }
            });
        }
        return builder.create();
    }


    /** 列表型对话窗口 */
    public static Dialog listDialog(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The ListView is the dialog's entire content, so the adapter alone decides the rows and
        // the height.
        ListView layout = new ListView(context);
        // A transparent selector, a transparent cache colour hint and no scrolling cache keep the
        // rounded dialog background visible while the list scrolls.
        layout.setSelector(new ColorDrawable(Color.TRANSPARENT));
        layout.setCacheColorHint(Color.TRANSPARENT);
        layout.setScrollingCacheEnabled(false);
        // Rows are separated by a grey divider whose height is scaled through DataBinding.getSize.
        layout.setDivider(new ColorDrawable(0xffb3b3b3));
        layout.setDividerHeight(DataBinding.getSize(1));
        layout.setBackgroundResource(R.drawable.shape_dialog_bg);
        layout.setOnItemClickListener(listener);
        layout.setAdapter(adapter);
        // Touching outside closes the dialog without any callback from this method; item clicks go
        // only to the caller's listener.
        Dialog dialog = new Dialog(context, R.style.FixedDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if(window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
            // Window attributes are set before the caller shows the dialog: zero decor padding and
            // MATCH_PARENT width let the list fill the window width, and BOTTOM gravity anchors it
            // to the bottom edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.getAttributes().gravity = Gravity.BOTTOM;
        }
        return dialog;
    }
    /** 声音调节对话窗口 */
    public static Dialog soundSeekDialog(Context context, final int volume, final Consumer<Integer> event) {
        // Volume sign encodes mute: a negative value starts muted, while zero or positive starts
        // unmuted, and the absolute value is the level in both cases.
        final ObservableBoolean mute = new ObservableBoolean(volume < 0);
        final CustomImageView imageView = new CustomImageView(context);
        imageView.setPadding(DataBinding.getSize(22), DataBinding.getSize(22), DataBinding.getSize(10), DataBinding.getSize(22));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.getProportionHelper().setWidthProportionType(ProportionHelper.PROPORTION_TYPE_ANOTHER_BORDER);
        imageView.getProportionHelper().setWidthProportion(0.80F);
        imageView.setImageResource(mute.get() ? R.drawable.icon_mute : R.drawable.icon_sound);
        // Tapping the icon flips only the mute flag and its icon; the level on the seek bar and
        // label stays as it was.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mute.set(!mute.get());
                imageView.setImageResource(mute.get() ? R.drawable.icon_mute : R.drawable.icon_sound);
            }
        });

        // The two-layer drawable carries the background and progress ids so the SeekBar can find
        // its layers; the progress layer is a ClipDrawable clipped horizontally from the left, so
        // the visible part grows with the level.
        Drawable[] layers = new Drawable[2];
        layers[0] = context.getResources().getDrawable(R.drawable.icon_volume_background);
        layers[1] = new ClipDrawable(context.getResources().getDrawable(R.drawable.icon_volume_progress), Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        // Weight 1 with zero width lets the seek bar take all space left between the icon and the
        // label.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = 18;

        SeekBar seekBar = new SeekBar(context);
        seekBar.setProgressDrawable(layerDrawable);
        seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_bar_thumb));
        // Math.abs strips the mute sign, so a volume of -40 shows progress 40 and label "40" with
        // the mute icon.
        seekBar.setProgress(Math.abs(volume));
        seekBar.setLayoutParams(params);
        seekBar.setThumbOffset(0);
        seekBar.setMax(100);

        // The label doubles as the stored level: the close listeners parse its text to build the
        // result.
        final TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(DataBinding.getSize(30), ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setText(String.valueOf(Math.abs(volume)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xff212121);
        DataBinding.setTextSize(textView, 15);

        LinearView layout = new LinearView(context);
        layout.setPadding(0, 0, DataBinding.getSize(16), 0);
        layout.setBackgroundResource(R.drawable.shape_dialog_bg);
        layout.addView(imageView);
        layout.addView(seekBar);
        layout.addView(textView);
        // The listener is attached after the initial setProgress, so that initial value does not
        // clear a starting mute.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change, including a drag, turns mute off and restores the sound
                // icon before the label is updated.
                if(mute.get()) {
                    mute.set(false);
                    imageView.setImageResource(R.drawable.icon_sound);
                }
                textView.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Dialog dialog = new Dialog(context, R.style.FixedDialog);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Result is the label level with the mute sign applied; label "65" while muted
                // gives -65, unmuted gives 65.
                Observable.just(Integer.parseInt(textView.getText().toString()) * (mute.get() ? -1 : 1)).subscribe(event);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal reports the same signed level as cancelling, computed from the same
                // label and flag.
                Observable.just(Integer.parseInt(textView.getText().toString()) * (mute.get() ? -1 : 1)).subscribe(event);
            }
        });
        Window window = dialog.getWindow();
        if(window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The window height is fixed via DataBinding.getSize rather than wrapping the content,
            // and the window is anchored to the bottom.
            window.getAttributes().height = DataBinding.getSize(60);
            window.getAttributes().gravity = Gravity.BOTTOM;
        }
        return dialog;
    }
}
