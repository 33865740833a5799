/*
 * A modal loading dialog that shows a spinner next to a message and records the moment it was
 * shown. A delayed dismiss subtracts the time already elapsed, so the dialog stays visible for at
 * least the requested duration. After closing it can deliver a value through a MutableLiveData,
 * and dismissToast uses that path to show a toast through a lifecycle-bound observer. Its own
 * showing flag is combined with the platform's flag, so a dismiss issued right after show() still
 * finds the dialog showing.
 */
package talvovio.dialog;

import android.app.Dialog;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvovio.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import talvovio.view.DataBinding;
import talvovio.view.ToastSingleton;

public class LoadingDialog extends Dialog {
    private TextView msgView;
    /**
     * Millisecond timestamp written by show() and read by the delayed dismiss to work out how long
     * the dialog has been up.
     */
    private long showDate;
    /**
     * Set in show() and cleared in dismiss(); it is combined with the platform flag in
     * isShowing().
     */
    private boolean isShowing;

    public LoadingDialog(Context context) {
        super(context, R.style.FixedDialog);
        // The spinner is a square one eighth of the screen width; the window itself is 80% of the
        // screen width.
        int size = DataBinding.SCREEN_WIDTH / 8;
        int margin = DataBinding.getSize(20);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setInterpolator(new LinearInterpolator());
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_dialog_rotate));

        LinearLayout.LayoutParams msgViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgViewParams.leftMargin = DataBinding.getSize(10);

        msgView = new TextView(context);
        msgView.setLayoutParams(msgViewParams);
        msgView.setTextColor(Color.BLACK);

        DataBinding.setTextSize(msgView, 13);

        LinearLayout view = new LinearLayout(context);
        // Vertical padding reuses the message's 10-unit left margin, and horizontal padding uses
        // the 20-unit margin.
        view.setPadding(margin, msgViewParams.leftMargin, margin, msgViewParams.leftMargin);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        view.addView(progressBar);
        view.addView(msgView);
        setContentView(view);
        Window window = getWindow();
        if(window != null) {
            window.getAttributes().width = (int)(DataBinding.SCREEN_WIDTH * 0.8);
            window.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // Back presses and outside touches cannot close it; only a dismiss call does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The message stays set, so a later plain show() displays the same text.
     */
    public void show(String msg) {
        msgView.setText(msg);
        show();
    }

    public void dismiss(long duration) {
        dismiss(duration, null, null);
    }

    /**
     * Does nothing when the dialog is not showing, so in that case neither the dialog closes nor
     * the value is delivered.
     */
    public <T> void dismiss(long duration, final T data, final MutableLiveData<T> liveData) {
        if(isShowing()) {
            // Remaining wait = requested minus elapsed: with 500 ms requested and the dialog shown
            // 200 ms ago, the timer waits 300 ms; with 800 ms already elapsed it closes at once.
            duration -= System.currentTimeMillis() - showDate;
            if(duration > 0) {
                // The timer fires on the main thread, which is why setValue can be used here.
                Observable.timer(duration, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dismiss();
                        if(liveData != null) {
                            liveData.setValue(data);
                        }
                    }
                });
            }
            else{
                dismiss();
                if(liveData != null) {
                    // postValue is used because this branch runs on whatever thread called
                    // dismiss.
                    liveData.postValue(data);
                }
            }
        }
    }

    /**
     * The observer shows the toast only while the owner is at least started; the text is delivered
     * only if the dialog was showing.
     */
    public void dismissToast(LifecycleOwner owner, long duration, String text) {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        liveData.observe(owner, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastSingleton.getInstance().display(s);
            }
        });
        dismiss(duration, text, liveData);
    }

    @Override
    public void show() {
        showDate = System.currentTimeMillis();
        isShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    @Override
    public boolean isShowing() {
        // The flag covers the period after show() before the platform reports the dialog as
        // showing.
        return isShowing || super.isShowing();
    }
}
