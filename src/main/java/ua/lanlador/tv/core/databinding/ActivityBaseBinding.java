package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import ua.lanlador.tv.core.R;

/**
 * Binding for activity_base, a DrawerLayout root holding the toolbar, the fragment container and
 * the drawer's slider; all three child views are required.
 */
public final class ActivityBaseBinding implements ViewBinding {
  private final DrawerLayout rootView;

  public final FrameLayout container;

  public final MaterialDrawerSliderView slider;

  public final Toolbar toolbar;

  /**
   * Private, so every instance comes from bind, which has already found all three views.
   */
  private ActivityBaseBinding(DrawerLayout rootView, FrameLayout container,
      MaterialDrawerSliderView slider, Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.slider = slider;
    this.toolbar = toolbar;
  }

  public DrawerLayout getRoot() {
    return rootView;
  }

  public static ActivityBaseBinding inflate(LayoutInflater inflater) {
    // With no parent the root is returned unattached, and its layout_ attributes have no parent to
    // produce layout params.
    return inflate(inflater, null, false);
  }

  public static ActivityBaseBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so bind receives the DrawerLayout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBaseBinding bind(View rootView) {
    int id;
    // A labelled block: each break skips the return and lands on the throw, so bind returns a
    // complete binding or throws.
    missingId: {
      // Lookups run in field order and stop at the first missing view.
      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.slider;
      MaterialDrawerSliderView slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a DrawerLayout or the cast throws.
      return new ActivityBaseBinding((DrawerLayout) rootView, container, slider, toolbar);
    }
    // id holds the lookup that returned null; its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception, never as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
