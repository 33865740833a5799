/*
 * Bindable top-bar model supplying a title, an action object and a button handler flagged for the
 * tool button.
 */
package talvovio.layout;

import android.databinding.BaseObservable;

public abstract class TopBarBTA extends BaseObservable{
    public abstract CharSequence getTitle();
    public abstract void btnEvent(boolean isToolButton);
    public abstract Object getAction();
}
