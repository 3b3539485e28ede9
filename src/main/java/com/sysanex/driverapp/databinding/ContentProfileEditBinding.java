/*
 * Binds content_profile_edit, a LinearLayout tree with a save button, display-name, email and
 * username fields, and a language Spinner. bind looks up those five children by id in field order
 * and throws an exception naming the first missing one. profileEditScreen is not looked up; it is
 * rootView cast to LinearLayout, so it and getRoot() refer to the same object. Both inflate
 * overloads build the tree and hand it to bind.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

public final class ContentProfileEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final EditText editDisplayName;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editUsername;

  /**
   * bind sets this to rootView itself, so it is the same LinearLayout that getRoot returns, not a
   * separate child.
   */
  @NonNull
  public final LinearLayout profileEditScreen;

  @NonNull
  public final Spinner spinnerLanguage;

  private ContentProfileEditBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonSave, @NonNull EditText editDisplayName,
      @NonNull EditText editEmail, @NonNull EditText editUsername,
      @NonNull LinearLayout profileEditScreen, @NonNull Spinner spinnerLanguage) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.editDisplayName = editDisplayName;
    this.editEmail = editEmail;
    this.editUsername = editUsername;
    this.profileEditScreen = profileEditScreen;
    this.spinnerLanguage = spinnerLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root is the layout's own root with parameters taken
    // from parent. addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_profile_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentProfileEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttonSave;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.editDisplayName;
      // Three EditText lookups follow in turn. A missing display-name field is reported even if
      // email and username are also absent, because it is checked first.
      EditText editDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (editDisplayName == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editUsername;
      EditText editUsername = ViewBindings.findChildViewById(rootView, id);
      if (editUsername == null) {
        break missingId;
      }

      // The root is cast here, between the EditText lookups and the Spinner lookup. A root of the
      // wrong type fails with ClassCastException before spinnerLanguage is checked.
      LinearLayout profileEditScreen = (LinearLayout) rootView;

      id = R.id.spinnerLanguage;
      // The view under this id must be a Spinner, or the assignment cast throws
      // ClassCastException.
      Spinner spinnerLanguage = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLanguage == null) {
        break missingId;
      }

      // rootView is cast a second time here; both the root field and profileEditScreen end up
      // holding the same reference.
      return new ContentProfileEditBinding((LinearLayout) rootView, buttonSave, editDisplayName,
          editEmail, editUsername, profileEditScreen, spinnerLanguage);
    }
    // The error names the id, e.g. "com.sysanex.driverapp:id/editEmail".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
