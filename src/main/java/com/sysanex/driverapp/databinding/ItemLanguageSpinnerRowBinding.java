/*
 * Binds the item_language_spinner_row layout, whose root is itself the single TextView, so bind
 * performs no child lookups. The root and textLanguageSpinnerItem both refer to that one TextView.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sysanex.driverapp.R;

public final class ItemLanguageSpinnerRowBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textLanguageSpinnerItem;

  private ItemLanguageSpinnerRowBinding(@NonNull TextView rootView,
      @NonNull TextView textLanguageSpinnerItem) {
    this.rootView = rootView;
    this.textLanguageSpinnerItem = textLanguageSpinnerItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLanguageSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_language_spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageSpinnerRowBinding bind(@NonNull View rootView) {
    // This explicit check is needed because no lookup would otherwise reject a null rootView
    // before the cast; the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here, before any binding is built.
    TextView textLanguageSpinnerItem = (TextView) rootView;

    return new ItemLanguageSpinnerRowBinding((TextView) rootView, textLanguageSpinnerItem);
  }
}
