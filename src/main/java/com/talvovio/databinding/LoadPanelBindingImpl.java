/*
 * Concrete binding that keeps a RelativeLayout, TextView and ProgressBar in step with a LoadPanel
 * and its observable integer state. Changes are recorded as bits in mDirtyFlags under the object's
 * lock: 0x1 when the observed state fires, 0x2 when setPanel replaces the panel, and 0x4 for a
 * full invalidation. executeBindings takes and clears those bits, then recomputes and applies only
 * the view properties that depend on them. Clicks on the root call reload on whatever panel is
 * current.
 */
package com.talvovio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovio.BR;
import com.talvovio.generated.callback.OnClickListener;

import talvovio.layout.LoadPanel;
import talvovio.view.DataBinding;

public class LoadPanelBindingImpl extends LoadPanelBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public LoadPanelBindingImpl(@Nullable DataBindingComponent _bindingComponent, @NonNull View _root) {
        // Three views are collected; the private constructor reads index 0 as the root
        // RelativeLayout, 1 as the ProgressBar and 2 as the TextView.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 3, sIncludes, sViewsWithIds));
    }

    private LoadPanelBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        // The local field count of 1 reserves slot 0 for the observed panel state, which
        // executeBindings registers and onFieldChange handles.
        super(_bindingComponent, _root, 1
                , (ProgressBar) bindings[1]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(_root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Marks everything dirty so the first executeBindings also applies the fixed click
        // listener, text size and view sizes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x4 alone already selects every branch of executeBindings,
            // so other pending bits add nothing.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.panel == variableId) {
            setPanel((LoadPanel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPanel(@Nullable LoadPanel Panel) {
        this.mPanel = Panel;
        synchronized (this) {
            // Only bit 0x2 is set, which skips the fixed-setup branch gated on 0x4 but still
            // covers the background, text, icon and visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.panel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePanelState(((ObservableInt) object), fieldId);
        }
        return false;
    }

    private boolean onChangePanelState(ObservableInt PanelState, int fieldId) {
        // Only a whole-object change (BR._all) marks the state dirty; ObservableInt notifies with
        // that id, so each set() that changes the value leads to a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and zeroed under the lock, so changes made while bindings are
            // being applied are kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int panelIntPanelState1 = 0;
        int progressBarVisibility = 0;
        Drawable panelGetIcon = null;
        Drawable panelGetBackground = null;
        java.lang.String panelGetText = null;
        LoadPanel panel = mPanel;
        android.databinding.ObservableInt panelState = null;
        java.lang.Boolean panelPanelStateIsZero = false;

        if ((dirtyFlags & 0x7L) != 0) {


            if (panel != null) {
                // read panel.state
                panelState = panel.state;
            }
            // Re-registers slot 0 on every relevant pass, so replacing the panel moves the
            // listener to the new panel's state, and a null panel or state leaves nothing
            // observed.
            updateRegistration(0, panelState);


            // read panel.state.get()
            if (panelState != null) {
                // A missing panel or state leaves the value at 0, which counts as zero below and
                // shows the progress bar.
                panelIntPanelState1 = panelState.get();
            }


            if ((dirtyFlags & 0x7L) != 0) {
                // read panel.state.zero
                panelPanelStateIsZero = (panelIntPanelState1) == (0);
                if ((dirtyFlags & 0x7L) != 0) {
                    if (panelPanelStateIsZero) {
                        dirtyFlags |= 0x10L;
                    } else {
                        dirtyFlags |= 0x8L;
                    }
                }
            }


            if ((dirtyFlags & 0x7L) != 0) {
                // read panel.getIcon(panel.state.get())
                if (panel != null) {
                    panelGetIcon = panel.getIcon(panelIntPanelState1);
                }

                // read panel.getText(panel.state.get())
                if (panel != null) {
                    panelGetText = panel.getText(panelIntPanelState1);
                }

                // read panel.state.zero ? View.VISIBLE : View.GONE
                if (panelPanelStateIsZero) {
                    progressBarVisibility = android.view.View.VISIBLE;
                } else {
                    progressBarVisibility = android.view.View.GONE;
                }
            }
            // The background depends only on the panel, not on its state, so a state change alone
            // (flags 0x1) skips it because 0x1 & 0x6 is 0.
            if ((dirtyFlags & 0x6L) != 0) {
                // read panel.getBackground()
                if (panel != null) {
                    panelGetBackground = panel.getBackground();
                }
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView0, panelGetBackground);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
            DataBinding.setTextSize(this.mboundView2, 13.0F);
            DataBinding.setViewSize(this.progressBar, 60, 60);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, panelGetText);
            DataBinding.setDrawables(this.mboundView2, (android.graphics.drawable.Drawable) null, panelGetIcon, (android.graphics.drawable.Drawable) null, (android.graphics.drawable.Drawable) null, (java.lang.Number) null, 60, (java.lang.Number) null, (java.lang.Number) null, 5);
            this.progressBar.setVisibility(progressBarVisibility);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // panel
        LoadPanel panel = mPanel;
        // panel != null
        boolean panelJavaLangObjectNull = false;


        panelJavaLangObjectNull = (panel) != (null);
        if (panelJavaLangObjectNull) {

            // The panel is read when the click happens, so a click after setPanel(null) does
            // nothing.
            panel.reload();
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
