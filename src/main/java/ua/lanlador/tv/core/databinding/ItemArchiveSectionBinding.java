/*
 * Binds the item_archive_section layout, whose root is itself the section TextView, so there is no
 * child to search for. inflate creates the view and bind wraps it, storing the same TextView both
 * as the root and as sectionTextView.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ua.lanlador.tv.core.R;

public final class ItemArchiveSectionBinding implements ViewBinding {
  /**
   * The root view of this binding.
   */
  @NonNull
  private final TextView rootView;

  /** The view for binding id: sectionTextView. */
  @NonNull
  public final TextView sectionTextView;

  private ItemArchiveSectionBinding(@NonNull TextView rootView,
      @NonNull TextView sectionTextView) {
    this.rootView = rootView;
    this.sectionTextView = sectionTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArchiveSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArchiveSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_archive_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArchiveSectionBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException whose message is rootView, before any
    // cast.
    Objects.requireNonNull(rootView, "rootView");
    // No findViewById is done; the root is cast directly, so a root that is not a TextView throws
    // ClassCastException instead of the missing-view error used elsewhere.
    TextView sectionTextView = (TextView) rootView;
    return new ItemArchiveSectionBinding((TextView) rootView, sectionTextView);
  }
}
