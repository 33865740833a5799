/*
 * Abstract loading-state holder for a panel that moves between loading, loaded, empty and error
 * states through an ObservableInt for data binding. Subclasses veto transitions in changeable and
 * react to them in changed. They also supply text, icon and background for each state. A change
 * may be delayed so that a loading state lasts a minimum time. Only one pending change is kept at
 * a time, and each new request cancels the previous one.
 */
package talvovio.layout;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableInt;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public abstract class LoadPanel {
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;


    /**
     * Public so bindings can observe it; change() is the path that keeps changed() and
     * changeable() in step with it.
     */
    public ObservableInt state;
    private Disposable disposable;
    /**
     * Time the last loading state began; it stays 0 until the first change to STATE_LOADING.
     */
    private long loadTime;

    /**
     * Duration 0 makes the switch immediate, with no minimum loading time.
     */
    public void change(int state) {
        change(0, state, null, null);
    }

    public LoadPanel(int state) {
        this.state = new ObservableInt(state);
    }

    /**
     * changeable(now, old) is asked before each switch, and changed(now, old) runs before the
     * field updates, so old is still readable there.
     */
    public abstract void changed(int now, int old);
    public abstract boolean changeable(int now, int old);
    public abstract String getText(int state);
    public abstract Drawable getIcon(int state);
    public void reload() {

    }
    public Drawable getBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Any pending change is cancelled first, so only the latest request takes effect.
     */
    public final <T> void change(int duration, final int state, final T data, final MutableLiveData<T> liveData) {
        disposable();
        if(state == STATE_LOADING) {
            loadTime = System.currentTimeMillis();
        }
        if(duration > 0) {
            // The wait is measured from the start of loading: with 800 ms requested and loading
            // started 300 ms ago it waits 500 ms; if loading was never entered, loadTime is 0 and
            // the wait drops to 0.
            duration = (int) Math.max(duration - (System.currentTimeMillis() - loadTime), 0);
        }
        if(duration > 0) {
            disposable = Observable.timer(duration, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // Changeability is checked again when the timer fires, against the state
                    // current at that moment.
                    if(changeable(state, LoadPanel.this.state.get())) {
                        changed(state, LoadPanel.this.state.get());
                        LoadPanel.this.state.set(state);
                        if(liveData != null) {
                            liveData.setValue(data);
                        }
                    }
                }
            });
        }
        else if(changeable(state, this.state.get())){
            // The immediate path is checked now but applied through the main-thread scheduler
            // rather than inline.
            disposable = Observable.just(state).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    changed(integer, LoadPanel.this.state.get());
                    LoadPanel.this.state.set(integer);
                    if(liveData != null) {
                        liveData.setValue(data);
                    }
                }
            });
        }
    }
    /**
     * Cancels the pending change, if any; calling it when nothing is pending does nothing.
     */
    public void disposable() {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
