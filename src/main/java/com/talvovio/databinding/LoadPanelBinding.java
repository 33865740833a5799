/*
 * Abstract binding for the load_panel layout that holds its ProgressBar and the bound LoadPanel,
 * with static factories that create it. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.load_panel. bind goes through the registered
 * mapper, which builds the concrete LoadPanelBindingImpl after checking the root view's tag.
 */
package com.talvovio.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.talvovio.R;

import talvovio.layout.LoadPanel;

public abstract class LoadPanelBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Set by the subclass's setPanel, which also schedules a rebind.
   */
  @Bindable
  protected LoadPanel mPanel;

  protected LoadPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  public abstract void setPanel(@Nullable LoadPanel panel);

  @Nullable
  public LoadPanel getPanel() {
    return mPanel;
  }

  @NonNull
  public static LoadPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoadPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.load_panel, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates without a parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static LoadPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoadPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<LoadPanelBinding>inflateInternal(inflater, R.layout.load_panel, null, false, bindingComponent);
  }

  public static LoadPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoadPanelBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast relies on the mapper returning a LoadPanelBinding for this layout id; if the root
    // tag is missing or does not match, the mapper throws instead.
    return (LoadPanelBinding)bind(bindingComponent, view, R.layout.load_panel);
  }
}
