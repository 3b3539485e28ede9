/*
 * Binds the content_team_chat layout, whose root is a LinearLayout, to a MaterialButton, a
 * TextInputEditText, a RecyclerView and a TextView. Either inflate overload inflates without
 * attaching, attaches by hand if asked, and then calls bind. bind finds the four views in a set
 * order and throws a NullPointerException naming the first absent id, so no instance ever holds a
 * null field.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.sysanex.driverapp.R;

/**
 * Instances come only from bind because the constructor is private. The fields are public and
 * final, so callers read the views directly but cannot replace them.
 */
public final class ContentTeamChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonSend;

  @NonNull
  public final TextInputEditText editMessage;

  @NonNull
  public final RecyclerView recyclerMessages;

  @NonNull
  public final TextView textEmpty;

  private ContentTeamChatBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonSend, @NonNull TextInputEditText editMessage,
      @NonNull RecyclerView recyclerMessages, @NonNull TextView textEmpty) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.editMessage = editMessage;
    this.recyclerMessages = recyclerMessages;
    this.textEmpty = textEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTeamChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTeamChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as this layout's root, which bind needs.
    // The attach happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_team_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTeamChatBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.buttonSend;
      // The Material Components types are checked at this assignment. A view with this id of a
      // plainer type, such as a plain Button, fails with ClassCastException here rather than with
      // the missing-view error.
      MaterialButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.editMessage;
      TextInputEditText editMessage = ViewBindings.findChildViewById(rootView, id);
      if (editMessage == null) {
        break missingId;
      }

      id = R.id.recyclerMessages;
      RecyclerView recyclerMessages = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMessages == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      // The cast to LinearLayout means bind throws ClassCastException when handed a root of
      // another type, even after all four lookups have succeeded.
      return new ContentTeamChatBinding((LinearLayout) rootView, buttonSend, editMessage,
          recyclerMessages, textEmpty);
    }
    // Reached only through a break, when id still holds the first absent view's id. Its full
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
