/*
 * Binds the app-key entry layout to typed fields: a ScrollView root holding a submit button, a key
 * text field, a logo image and an error text. Callers can inflate the layout through either
 * inflate method or pass an already inflated root to bind, and both inflate methods end in bind.
 * bind looks up each child by ID and builds the object only when all four are found. A layout
 * missing any of them makes bind throw instead of returning a partly filled object.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.sysanex.driverapp.R;

public final class ActivityAppKeyGateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonSubmit;

  @NonNull
  public final EditText editAppKey;

  @NonNull
  public final ImageView imageAppKeyGateLogo;

  @NonNull
  public final TextView textError;

  private ActivityAppKeyGateBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonSubmit, @NonNull EditText editAppKey,
      @NonNull ImageView imageAppKeyGateLogo, @NonNull TextView textError) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.editAppKey = editAppKey;
    this.imageAppKeyGateLogo = imageAppKeyGateLogo;
    this.textError = textError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppKeyGateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so inflation gives the root no container layout params and the root is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppKeyGateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; parent only supplies layout params, and attaching is done
    // below so the same root reaches bind either way. When attachToParent is true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_app_key_gate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppKeyGateBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so when a lookup fails and the block is left, id still holds
    // the ID of the first missing view in lookup order.
    int id;
    missingId: {
      id = R.id.buttonSubmit;
      MaterialButton buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.editAppKey;
      EditText editAppKey = ViewBindings.findChildViewById(rootView, id);
      if (editAppKey == null) {
        break missingId;
      }

      id = R.id.imageAppKeyGateLogo;
      ImageView imageAppKeyGateLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageAppKeyGateLogo == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ScrollView; any other root type throws
      // ClassCastException here.
      return new ActivityAppKeyGateBinding((ScrollView) rootView, buttonSubmit, editAppKey,
          imageAppKeyGateLogo, textError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
