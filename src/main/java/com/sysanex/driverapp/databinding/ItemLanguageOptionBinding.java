/*
 * Binds the item_language_option layout, a LinearLayout root holding a selection image and flag
 * and label TextViews. inflate builds the tree and passes its root to bind, which finds the image,
 * then the flag, then the label. The languageOptionRoot field is the root itself, not a looked-up
 * child. A missing child yields a NullPointerException naming its ID, and a root that is not a
 * LinearLayout fails the cast.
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

public final class ItemLanguageOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageLanguageSelected;

  /**
   * Always the same object as rootView, since bind assigns it from the root, so getRoot() and this
   * field can be used interchangeably.
   */
  @NonNull
  public final LinearLayout languageOptionRoot;

  @NonNull
  public final TextView textLanguageFlag;

  @NonNull
  public final TextView textLanguageLabel;

  private ItemLanguageOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageLanguageSelected, @NonNull LinearLayout languageOptionRoot,
      @NonNull TextView textLanguageFlag, @NonNull TextView textLanguageLabel) {
    this.rootView = rootView;
    this.imageLanguageSelected = imageLanguageSelected;
    this.languageOptionRoot = languageOptionRoot;
    this.textLanguageFlag = textLanguageFlag;
    this.textLanguageLabel = textLanguageLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLanguageOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_language_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageLanguageSelected;
      ImageView imageLanguageSelected = ViewBindings.findChildViewById(rootView, id);
      if (imageLanguageSelected == null) {
        break missingId;
      }

      // There is no lookup or null check here, so this entry can never cause a break out of
      // missingId; the cast throws ClassCastException before the flag and label lookups if the
      // root is not a LinearLayout.
      LinearLayout languageOptionRoot = (LinearLayout) rootView;

      id = R.id.textLanguageFlag;
      TextView textLanguageFlag = ViewBindings.findChildViewById(rootView, id);
      if (textLanguageFlag == null) {
        break missingId;
      }

      id = R.id.textLanguageLabel;
      TextView textLanguageLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLanguageLabel == null) {
        break missingId;
      }

      return new ItemLanguageOptionBinding((LinearLayout) rootView, imageLanguageSelected,
          languageOptionRoot, textLanguageFlag, textLanguageLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
