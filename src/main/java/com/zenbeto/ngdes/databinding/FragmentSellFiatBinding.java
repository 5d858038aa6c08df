/*
 * Gives typed access to the tab strip and the ViewPager2 of the fragment_sell_fiat layout. Its
 * static methods either inflate that layout or wrap a view already built from it. Every
 * non-deprecated overload adds DataBindingUtil's default component and reaches a deprecated one,
 * which passes the layout resource to ViewDataBinding; a concrete subclass then supplies the two
 * views through the protected constructor.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenbeto.ngdes.R;

public abstract class FragmentSellFiatBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores the two views once in final fields, without checks, so each binding stays tied to one
   * hierarchy.
   */
  protected FragmentSellFiatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout tabLayout, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public static FragmentSellFiatBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component is an Object for overload purposes, so this resolves to the deprecated
    // two-argument inflate.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentSellFiatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false give a detached root view that the caller must attach.
    return ViewDataBinding.<FragmentSellFiatBinding>inflateInternal(inflater, R.layout.fragment_sell_fiat, null, false, component);
  }

  @NonNull
  public static FragmentSellFiatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentSellFiatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the hierarchy joins root; with false, root only supplies layout
    // parameters, as in LayoutInflater.
    return ViewDataBinding.<FragmentSellFiatBinding>inflateInternal(inflater, R.layout.fragment_sell_fiat, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSellFiatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentSellFiatBinding bind(@NonNull View view, @Nullable Object component) {
    // Calls ViewDataBinding's static three-argument bind, keyed by fragment_sell_fiat, and casts
    // the result to this type.
    return (FragmentSellFiatBinding)bind(component, view, R.layout.fragment_sell_fiat);
  }
}
