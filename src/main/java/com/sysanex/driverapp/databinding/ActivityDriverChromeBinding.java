/*
 * Wraps the driver chrome layout in typed fields: a FrameLayout root with a back button, a content
 * container and a material toolbar. Both inflate methods lead into bind, which finds each child by
 * ID under the root. bind stops at the first child that is missing and throws with that child's
 * resource name. chromeRoot is the root view itself, so chromeRoot and getRoot() refer to the same
 * object.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.sysanex.driverapp.R;

public final class ActivityDriverChromeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnChromeBack;

  @NonNull
  public final FrameLayout chromeContent;

  @NonNull
  public final FrameLayout chromeRoot;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityDriverChromeBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnChromeBack, @NonNull FrameLayout chromeContent,
      @NonNull FrameLayout chromeRoot, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnChromeBack = btnChromeBack;
    this.chromeContent = chromeContent;
    this.chromeRoot = chromeRoot;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriverChromeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverChromeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params during inflation. Adding to it is done
    // below, so bind always receives the inflated root. Passing true for attachToParent with a
    // null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_driver_chrome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriverChromeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnChromeBack;
      ImageButton btnChromeBack = ViewBindings.findChildViewById(rootView, id);
      if (btnChromeBack == null) {
        break missingId;
      }

      id = R.id.chromeContent;
      FrameLayout chromeContent = ViewBindings.findChildViewById(rootView, id);
      if (chromeContent == null) {
        break missingId;
      }

      // Taken from the root instead of searched for, so it needs no missing check and does not
      // change the id used in the error message.
      FrameLayout chromeRoot = (FrameLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDriverChromeBinding((FrameLayout) rootView, btnChromeBack, chromeContent,
          chromeRoot, toolbar);
    }
    // Reached only through a break, with id naming the lookup that returned null. For example, a
    // layout without the toolbar reports the toolbar's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
