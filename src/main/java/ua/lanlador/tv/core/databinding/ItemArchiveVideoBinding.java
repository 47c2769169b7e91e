/*
 * Holds the views of one item_archive_video row: a LinearLayout with a date, a description, an
 * image and a title. inflate builds the row from its layout resource and passes the root to bind.
 * bind finds the four children, in alphabetical order of their IDs, and stores them in final
 * fields. A binding exists only when all four were found; otherwise bind throws, so code that
 * holds an instance can use the fields without null checks.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class ItemArchiveVideoBinding implements ViewBinding {
  /**
   * The root view of this binding.
   */
  @NonNull
  private final LinearLayout rootView;

  /** The view for binding id: archiveSeriesDate. */
  @NonNull
  public final TextView archiveSeriesDate;

  /** The view for binding id: archiveSeriesDescription. */
  @NonNull
  public final TextView archiveSeriesDescription;

  /** The view for binding id: archiveSeriesImage. */
  @NonNull
  public final ImageView archiveSeriesImage;

  /** The view for binding id: archiveSeriesTitle. */
  @NonNull
  public final TextView archiveSeriesTitle;

  private ItemArchiveVideoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView archiveSeriesDate, @NonNull TextView archiveSeriesDescription,
      @NonNull ImageView archiveSeriesImage, @NonNull TextView archiveSeriesTitle) {
    this.rootView = rootView;
    this.archiveSeriesDate = archiveSeriesDate;
    this.archiveSeriesDescription = archiveSeriesDescription;
    this.archiveSeriesImage = archiveSeriesImage;
    this.archiveSeriesTitle = archiveSeriesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArchiveVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArchiveVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached; when attachToParent is true it is added afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_archive_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArchiveVideoBinding bind(@NonNull View rootView) {
    int id;
    // id is declared outside the labelled block so it is still in scope at the error path after a
    // break.
    missingId: {
      id = R.id.archiveSeriesDate;
      TextView archiveSeriesDate = rootView.findViewById(id);
      if (archiveSeriesDate == null) {
        break missingId;
      }

      id = R.id.archiveSeriesDescription;
      TextView archiveSeriesDescription = rootView.findViewById(id);
      if (archiveSeriesDescription == null) {
        break missingId;
      }

      // This is the only ImageView among the children; the others are TextViews. A view with this
      // ID of another type would fail the assignment with ClassCastException.
      id = R.id.archiveSeriesImage;
      ImageView archiveSeriesImage = rootView.findViewById(id);
      if (archiveSeriesImage == null) {
        break missingId;
      }

      id = R.id.archiveSeriesTitle;
      TextView archiveSeriesTitle = rootView.findViewById(id);
      if (archiveSeriesTitle == null) {
        break missingId;
      }

      return new ItemArchiveVideoBinding((LinearLayout) rootView, archiveSeriesDate,
          archiveSeriesDescription, archiveSeriesImage, archiveSeriesTitle);
    }
    // The message names only the first missing ID. Fixing it and running again may reveal the next
    // one further down the order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
