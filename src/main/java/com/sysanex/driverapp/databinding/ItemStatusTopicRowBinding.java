/*
 * Binds the item_status_topic_row layout, a LinearLayout holding a topic number TextView and a
 * topic value TextView. The inflate methods create the tree from the resource and delegate to
 * bind. bind finds both children by id and returns the holder, or throws when either one is
 * missing.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;

/**
 * Fields are final and set once, so a holder stays tied to the one view tree it was bound against.
 * Reading a different tree needs a new bind call.
 */
public final class ItemStatusTopicRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView topicNumber;

  @NonNull
  public final TextView topicValue;

  private ItemStatusTopicRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView topicNumber, @NonNull TextView topicValue) {
    this.rootView = rootView;
    this.topicNumber = topicNumber;
    this.topicValue = topicValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatusTopicRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusTopicRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed here only for layout parameters. It is used for addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_status_topic_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusTopicRowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.topicNumber;
      TextView topicNumber = ViewBindings.findChildViewById(rootView, id);
      if (topicNumber == null) {
        break missingId;
      }

      id = R.id.topicValue;
      TextView topicValue = ViewBindings.findChildViewById(rootView, id);
      if (topicValue == null) {
        break missingId;
      }

      return new ItemStatusTopicRowBinding((LinearLayout) rootView, topicNumber, topicValue);
    }
    // id still holds the value assigned just before the failed lookup. For example, it is
    // R.id.topicValue when topicNumber was found but topicValue was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
