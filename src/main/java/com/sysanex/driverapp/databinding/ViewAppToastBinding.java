/*
 * Binds the view_app_toast layout, whose root is a MaterialCardView containing an accent bar, an
 * icon, a title, a message and a progress bar. Inflation builds the tree, and bind resolves the
 * children by id. The toastCard field is not looked up; it is the root itself, so toastCard and
 * getRoot return the same object. All five child lookups must succeed, or bind throws naming the
 * first absent id.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.sysanex.driverapp.R;

public final class ViewAppToastBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View toastAccentBar;

  /**
   * Same object as rootView: bind assigns the cast root to it instead of searching among the
   * children.
   */
  @NonNull
  public final MaterialCardView toastCard;

  @NonNull
  public final ImageView toastIcon;

  @NonNull
  public final TextView toastMessage;

  @NonNull
  public final ProgressBar toastProgress;

  @NonNull
  public final TextView toastTitle;

  private ViewAppToastBinding(@NonNull MaterialCardView rootView, @NonNull View toastAccentBar,
      @NonNull MaterialCardView toastCard, @NonNull ImageView toastIcon,
      @NonNull TextView toastMessage, @NonNull ProgressBar toastProgress,
      @NonNull TextView toastTitle) {
    this.rootView = rootView;
    this.toastAccentBar = toastAccentBar;
    this.toastCard = toastCard;
    this.toastIcon = toastIcon;
    this.toastMessage = toastMessage;
    this.toastProgress = toastProgress;
    this.toastTitle = toastTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; the check below adds the root to parent only when asked, and
    // bind then reads the children.
    View root = inflater.inflate(R.layout.view_app_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppToastBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.toastAccentBar;
      View toastAccentBar = ViewBindings.findChildViewById(rootView, id);
      if (toastAccentBar == null) {
        break missingId;
      }

      // Taken from rootView instead of looked up, so this field never triggers the missing-view
      // path. A root that is not a MaterialCardView fails this cast instead.
      MaterialCardView toastCard = (MaterialCardView) rootView;

      id = R.id.toastIcon;
      ImageView toastIcon = ViewBindings.findChildViewById(rootView, id);
      if (toastIcon == null) {
        break missingId;
      }

      id = R.id.toastMessage;
      TextView toastMessage = ViewBindings.findChildViewById(rootView, id);
      if (toastMessage == null) {
        break missingId;
      }

      id = R.id.toastProgress;
      // A child with this id that is not a ProgressBar throws ClassCastException at this
      // assignment rather than breaking out.
      ProgressBar toastProgress = ViewBindings.findChildViewById(rootView, id);
      if (toastProgress == null) {
        break missingId;
      }

      id = R.id.toastTitle;
      TextView toastTitle = ViewBindings.findChildViewById(rootView, id);
      if (toastTitle == null) {
        break missingId;
      }

      return new ViewAppToastBinding((MaterialCardView) rootView, toastAccentBar, toastCard,
          toastIcon, toastMessage, toastProgress, toastTitle);
    }
    // id names whichever of the accent bar, icon, message, progress or title lookups returned null
    // first, in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
