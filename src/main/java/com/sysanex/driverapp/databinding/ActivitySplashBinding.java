/*
 * Binds the splash layout: a ConstraintLayout root containing a hero image, a RoutePulseLoader
 * progress view, a subtitle text and a Space view. Both inflate overloads route to bind. bind
 * looks up four children by ID, treats the root itself as splashScreen, and builds the binding
 * only when every lookup succeeds. A missing child ends the lookups and throws a
 * NullPointerException naming that child's ID.
 */
package com.sysanex.driverapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysanex.driverapp.R;
import com.sysanex.driverapp.ui.common.RoutePulseLoader;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageSplashHero;

  @NonNull
  public final RoutePulseLoader progressSplash;

  @NonNull
  public final ConstraintLayout splashScreen;

  @NonNull
  public final TextView textSplashSubtitle;

  @NonNull
  public final Space toolbarSpace;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageSplashHero, @NonNull RoutePulseLoader progressSplash,
      @NonNull ConstraintLayout splashScreen, @NonNull TextView textSplashSubtitle,
      @NonNull Space toolbarSpace) {
    this.rootView = rootView;
    this.imageSplashHero = imageSplashHero;
    this.progressSplash = progressSplash;
    this.splashScreen = splashScreen;
    this.textSplashSubtitle = textSplashSubtitle;
    this.toolbarSpace = toolbarSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the root is what gets bound. It is added to parent only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, and that ID is what the error message reports if the
    // block is left early.
    int id;
    missingId: {
      id = R.id.imageSplashHero;
      ImageView imageSplashHero = ViewBindings.findChildViewById(rootView, id);
      if (imageSplashHero == null) {
        break missingId;
      }

      id = R.id.progressSplash;
      // The lookup is generic, so the found view is treated as a RoutePulseLoader; a view with
      // this ID but of another type would fail with ClassCastException.
      RoutePulseLoader progressSplash = ViewBindings.findChildViewById(rootView, id);
      if (progressSplash == null) {
        break missingId;
      }

      // splashScreen is the root view itself, not a searched child, so it has no null check and
      // leaves id unchanged. It and getRoot() return the same object.
      ConstraintLayout splashScreen = (ConstraintLayout) rootView;

      id = R.id.textSplashSubtitle;
      TextView textSplashSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSplashSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbarSpace;
      Space toolbarSpace = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSpace == null) {
        break missingId;
      }

      return new ActivitySplashBinding((ConstraintLayout) rootView, imageSplashHero,
          progressSplash, splashScreen, textSplashSubtitle, toolbarSpace);
    }
    // Reached only after a break, so id is the first missing ID in the order imageSplashHero,
    // progressSplash, textSplashSubtitle, toolbarSpace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
