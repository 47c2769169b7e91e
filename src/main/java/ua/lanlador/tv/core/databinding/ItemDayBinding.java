/*
 * Holds one item_day cell, a LinearLayout containing a date TextView and a day TextView. inflate
 * creates a cell and bind finds both labels once, so later code reads them through the fields
 * instead of searching the tree again.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class ItemDayBinding implements ViewBinding {
  /**
   * The root view of this binding.
   */
  @NonNull
  private final LinearLayout rootView;

  /** The view for binding id: date. */
  @NonNull
  public final TextView date;

  /** The view for binding id: day. */
  @NonNull
  public final TextView day;

  private ItemDayBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView day) {
    this.rootView = rootView;
    this.date = date;
    this.day = day;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the result stays detached and parent may be null.
    View root = inflater.inflate(R.layout.item_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayBinding bind(@NonNull View rootView) {
    int id;
    // date is looked up before day. If both are absent the exception names date, because the first
    // failed lookup breaks out at once.
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.day;
      TextView day = rootView.findViewById(id);
      if (day == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, matching getRoot's return type; a layout with another
      // root type fails here.
      return new ItemDayBinding((LinearLayout) rootView, date, day);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
