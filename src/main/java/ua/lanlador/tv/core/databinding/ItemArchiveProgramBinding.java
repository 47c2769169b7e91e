/*
 * Holds the views of one item_archive_program entry, a CardView with an image, a title and a
 * description. A caller inflates a fresh entry with inflate, or passes the root of an entry
 * already inflated to bind. Either way the three children are found once and kept in final fields.
 * The annotations mark every field and return value non-null, and bind backs this by throwing
 * instead of returning a partial binding.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class ItemArchiveProgramBinding implements ViewBinding {
  /**
   * The root view of this binding.
   */
  @NonNull
  private final CardView rootView;

  /** The view for binding id: archiveShowDescription. */
  @NonNull
  public final TextView archiveShowDescription;

  /** The view for binding id: archiveShowImage. */
  @NonNull
  public final ImageView archiveShowImage;

  /** The view for binding id: archiveShowTitle. */
  @NonNull
  public final TextView archiveShowTitle;

  private ItemArchiveProgramBinding(@NonNull CardView rootView,
      @NonNull TextView archiveShowDescription, @NonNull ImageView archiveShowImage,
      @NonNull TextView archiveShowTitle) {
    this.rootView = rootView;
    this.archiveShowDescription = archiveShowDescription;
    this.archiveShowImage = archiveShowImage;
    this.archiveShowTitle = archiveShowTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArchiveProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArchiveProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_archive_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArchiveProgramBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search the whole subtree below the card, so the three views may sit at any depth
    // inside it.
    missingId: {
      id = R.id.archiveShowDescription;
      TextView archiveShowDescription = rootView.findViewById(id);
      if (archiveShowDescription == null) {
        break missingId;
      }

      id = R.id.archiveShowImage;
      ImageView archiveShowImage = rootView.findViewById(id);
      if (archiveShowImage == null) {
        break missingId;
      }

      id = R.id.archiveShowTitle;
      TextView archiveShowTitle = rootView.findViewById(id);
      if (archiveShowTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; any other root type fails here with
      // ClassCastException.
      return new ItemArchiveProgramBinding((CardView) rootView, archiveShowDescription,
          archiveShowImage, archiveShowTitle);
    }
    // For example, if archiveShowImage is absent, the description was already found, id holds
    // R.id.archiveShowImage, and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
