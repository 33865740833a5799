package talvovio.view.listener;

import android.view.View;
import android.view.ViewGroup;

/**
 * ListView|LinearView用的ItemClick
 */
public interface OnItemClickListener {

    /**
     * ListView|LinearView中的数据项被点击时调用。
     *
     * @param parent
     *            被点击的ListView|LinearView
     * @param view
     *            ListView和Adapter中子项的视图
     * @param position
     *            被点击子项在ListView和Adapter中的位置
     *
     */
    void onItemClick(ViewGroup parent, View view, int position);
    
}
