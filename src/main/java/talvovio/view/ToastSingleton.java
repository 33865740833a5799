/*
 * Shows messages through one reused Toast made from the application context, optionally styled by
 * registered Style callbacks. The public display methods choose a style index and pass it on to
 * the private one. When called off the main thread, it reposts itself to that thread. It drops a
 * repeat of the same text while that text is still showing and records the text and its expected
 * display time.
 */
package talvovio.view;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import talvovio.utils.Utils;

/**
 * 单例Toast，可添加样式
 * <pre>
 *  <code>
 *          ToastSingleton.getInstance().addStyle(new ToastStyle());
 *          ToastSingleton.getInstance().display("显示内容");
 *    </code>
 * </pre>
 *
 */
public class ToastSingleton {
    private Toast toast;
    private String displayText;
    private long displayBegin;
    private int displayDuration;
    /**
     * Style callbacks are kept in registration order. The public methods only ever choose index 0,
     * and styleIndex records the style last applied, with -1 meaning none.
     */
    private ArrayList<Style> styles =new ArrayList<>();
    private int styleIndex=-1;
    private ToastSingleton(){}
    private static class SingletonHandler {
        static ToastSingleton singleton = new ToastSingleton();
    }
    public static ToastSingleton getInstance() {
        return SingletonHandler.singleton;
    }

    public interface Style{
        void setStyle(Toast toast);
    }
    public void addStyle(Style style){
        styles.add(style);
    }
    public void display(String text){ display(text,Toast.LENGTH_SHORT); }
    public void display(String text,int duration){
        display(text,duration,styleIndex==-1&&!styles.isEmpty()?0:styleIndex);
    }

    private void display(final String displayText, final int duration, final int styleIndex) {
        if(TextUtils.isEmpty(displayText)){
            return;
        }
        // Toast calls are made only on the main thread; other threads go through the branch below.
        if(Thread.currentThread()== Looper.getMainLooper().getThread()){
            if(toast==null){
                toast = Toast.makeText(Utils.appContext,displayText,duration);
                toast.show();
            }else{
                // A repeat of the displayed text is dropped until its estimated time runs out:
                // 2500 ms for a short toast and 3000 ms for a long one, counted from the last
                // show.
                if(displayText.equals(this.displayText)){
                    if(System.currentTimeMillis()-displayBegin<displayDuration){
                        return;
                    }
                }
                toast.setText(displayText);
                toast.setDuration(duration);
                toast.show();
            }
            // A style is applied only when its index differs from the last applied one. The toast
            // is reused, so a style stays in effect for later messages.
            if(!styles.isEmpty()&&styleIndex>=0&&styleIndex<styles.size()&&styleIndex!=this.styleIndex){
                styles.get(styleIndex).setStyle(toast);
                this.styleIndex=styleIndex;
            }
            displayBegin=System.currentTimeMillis();
            this.displayText=displayText;
            if(duration!=Toast.LENGTH_LONG){
                displayDuration=2500;
            }else{
                displayDuration=3000;
            }
        }else{
            // subscribeOn runs the subscription, and with it the synchronous emission of just, on
            // the main thread, so the recursive call takes the main-thread branch.
            Observable.just(displayText).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String displayText) {
                    display(displayText,duration, styleIndex);
                }
            });
        }
    }
}
