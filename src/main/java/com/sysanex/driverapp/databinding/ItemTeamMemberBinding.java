/*
 * Binds the item_team_member layout: a LinearLayout row with name, role, presence and unread
 * TextViews, plus an included presence badge exposed as its own ViewPresenceStatusBadgeBinding.
 * The inflate overloads build the tree and call bind. bind resolves the badge container first and
 * delegates its inner lookups to ViewPresenceStatusBadgeBinding.bind. It then finds the four
 * TextViews and builds the holder only when every lookup succeeds.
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

public final class ItemTeamMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a nested binding rather than a raw View, so callers reach the badge's own children
   * through it.
   */
  @NonNull
  public final ViewPresenceStatusBadgeBinding statusBadge;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textPresence;

  @NonNull
  public final TextView textRole;

  @NonNull
  public final TextView textUnread;

  private ItemTeamMemberBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPresenceStatusBadgeBinding statusBadge, @NonNull TextView textName,
      @NonNull TextView textPresence, @NonNull TextView textRole, @NonNull TextView textUnread) {
    this.rootView = rootView;
    this.statusBadge = statusBadge;
    this.textName = textName;
    this.textPresence = textPresence;
    this.textRole = textRole;
    this.textUnread = textUnread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the check below, so bind receives the same inflated root whether or
    // not a parent takes it.
    View root = inflater.inflate(R.layout.item_team_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamMemberBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.statusBadge;
      View statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }
      // The badge is bound before the TextView lookups run. Any exception thrown inside
      // ViewPresenceStatusBadgeBinding.bind therefore surfaces before name, presence, role or
      // unread are checked.
      ViewPresenceStatusBadgeBinding binding_statusBadge = ViewPresenceStatusBadgeBinding.bind(statusBadge);

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textPresence;
      TextView textPresence = ViewBindings.findChildViewById(rootView, id);
      if (textPresence == null) {
        break missingId;
      }

      id = R.id.textRole;
      TextView textRole = ViewBindings.findChildViewById(rootView, id);
      if (textRole == null) {
        break missingId;
      }

      id = R.id.textUnread;
      TextView textUnread = ViewBindings.findChildViewById(rootView, id);
      if (textUnread == null) {
        break missingId;
      }

      return new ItemTeamMemberBinding((LinearLayout) rootView, binding_statusBadge, textName,
          textPresence, textRole, textUnread);
    }
    // Only a missing outer id arrives here, and id reflects the lookup that broke out. For
    // example, it is R.id.textRole if the badge, name and presence were found but role was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
