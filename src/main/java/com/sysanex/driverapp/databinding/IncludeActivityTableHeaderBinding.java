/*
 * Wraps the table header layout, whose LinearLayout root has no bound child views, so the binding
 * holds only that root. inflate inflates without attaching and may add the view to the parent
 * before bind checks it.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sysanex.driverapp.R;

public final class IncludeActivityTableHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IncludeActivityTableHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeActivityTableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeActivityTableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_activity_table_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeActivityTableHeaderBinding bind(@NonNull View rootView) {
    // Makes a null argument fail here with a "rootView" message instead of reaching the
    // constructor. Because no children are looked up, the only other failure is the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    return new IncludeActivityTableHeaderBinding((LinearLayout) rootView);
  }
}
