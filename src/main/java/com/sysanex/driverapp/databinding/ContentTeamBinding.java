/*
 * Binds the content_team layout, whose root is a LinearLayout, to three typed fields: a
 * RecyclerView and two TextViews. The inflate overloads build the tree and pass its root to bind.
 * bind looks up each id in turn, then either builds the binding through the private constructor or
 * throws naming the first id it could not find.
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

import com.sysanex.driverapp.R;

public final class ContentTeamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerTeam;

  @NonNull
  public final TextView textCompanyContact;

  @NonNull
  public final TextView textEmpty;

  private ContentTeamBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerTeam,
      @NonNull TextView textCompanyContact, @NonNull TextView textEmpty) {
    this.rootView = rootView;
    this.recyclerTeam = recyclerTeam;
    this.textCompanyContact = textCompanyContact;
    this.textEmpty = textEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTeamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as this layout's root, which bind needs.
    // The attach happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTeamBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The lookup order is recyclerTeam, textCompanyContact, then textEmpty. A layout lacking
    // recyclerTeam reports that id even if the other two are also absent.
    missingId: {
      id = R.id.recyclerTeam;
      RecyclerView recyclerTeam = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTeam == null) {
        break missingId;
      }

      id = R.id.textCompanyContact;
      TextView textCompanyContact = ViewBindings.findChildViewById(rootView, id);
      if (textCompanyContact == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      // The cast to LinearLayout means bind throws ClassCastException when handed a root of
      // another type.
      return new ContentTeamBinding((LinearLayout) rootView, recyclerTeam, textCompanyContact,
          textEmpty);
    }
    // The name is resolved only after a failed lookup, through the root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
