/*
 * Binds the include_section_header layout, a LinearLayout row with a status check image and a
 * title text. inflate builds the view tree and hands its root to bind. bind finds
 * sectionStatusCheck, then sectionTitle, and throws naming whichever is absent first. The binding
 * keeps only these references and sets no content itself.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class IncludeSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sectionStatusCheck;

  @NonNull
  public final TextView sectionTitle;

  private IncludeSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sectionStatusCheck, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionStatusCheck = sectionStatusCheck;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a parent, and
    // the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the check image is missing, the title is never looked up, so the exception reports
      // sectionStatusCheck even when both views are absent.
      id = R.id.sectionStatusCheck;
      ImageView sectionStatusCheck = ViewBindings.findChildViewById(rootView, id);
      if (sectionStatusCheck == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new IncludeSectionHeaderBinding((LinearLayout) rootView, sectionStatusCheck,
          sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
