/*
 * Binds content_qr_scan, a LinearLayout holding a CameraX PreviewView and a hint text. inflate
 * builds the tree and passes it to bind, which requires both ids to be present. bind throws an
 * exception naming the first missing id and otherwise returns an instance with both fields set.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ContentQrScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the androidx.camera.view PreviewView from the layout. This class only exposes it;
   * nothing here connects a camera to it.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView textScanHint;

  private ContentQrScanBinding(@NonNull LinearLayout rootView, @NonNull PreviewView previewView,
      @NonNull TextView textScanHint) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.textScanHint = textScanHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ContentQrScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentQrScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root equal to the layout's root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.content_qr_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentQrScanBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.previewView;
      // previewView is checked first, so if both views are missing the message names previewView.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.textScanHint;
      TextView textScanHint = ViewBindings.findChildViewById(rootView, id);
      if (textScanHint == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast runs only once both children are found.
      return new ContentQrScanBinding((LinearLayout) rootView, previewView, textScanHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id is either R.id.previewView or R.id.textScanHint, whichever lookup broke out of the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
