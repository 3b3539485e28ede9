/*
 * Binds the item_chat_message layout, where a FrameLayout root holds a LinearLayout bubble
 * container with body and meta TextViews. inflate builds the tree and gives its root to bind. bind
 * resolves bubbleContainer, textBody and textMeta in that order. It returns a binding only when
 * all three are found; otherwise a NullPointerException names the first ID that was missing.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bubbleContainer;

  @NonNull
  public final TextView textBody;

  @NonNull
  public final TextView textMeta;

  private ItemChatMessageBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bubbleContainer, @NonNull TextView textBody,
      @NonNull TextView textMeta) {
    this.rootView = rootView;
    this.bubbleContainer = bubbleContainer;
    this.textBody = textBody;
    this.textMeta = textMeta;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bubbleContainer;
      // The bubble is found by ID anywhere below the root, not assumed to be a direct child, so it
      // may sit at any depth in the layout.
      LinearLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContainer == null) {
        break missingId;
      }

      id = R.id.textBody;
      TextView textBody = ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) {
        break missingId;
      }

      id = R.id.textMeta;
      TextView textMeta = ViewBindings.findChildViewById(rootView, id);
      if (textMeta == null) {
        break missingId;
      }

      // The cast to FrameLayout comes last, so a layout whose root has some other type passes all
      // three lookups and then fails here with ClassCastException.
      return new ItemChatMessageBinding((FrameLayout) rootView, bubbleContainer, textBody,
          textMeta);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
