/*
 * Holds the views of one item_timetable_row: a time, a program title, a video title, the
 * layoutProgram container and the currentRedLine view. bind looks each one up by ID beneath the
 * LinearLayout root and stores them in final fields. inflate is a shortcut that creates the row
 * first.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class ItemTimetableRowBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final View currentRedLine;

  public final LinearLayout layoutProgram;

  public final TextView txtProgramTime;

  public final TextView txtProgramTitle;

  public final TextView txtVideoTitle;

  private ItemTimetableRowBinding(LinearLayout rootView, View currentRedLine,
      LinearLayout layoutProgram, TextView txtProgramTime, TextView txtProgramTitle,
      TextView txtVideoTitle) {
    this.rootView = rootView;
    this.currentRedLine = currentRedLine;
    this.layoutProgram = layoutProgram;
    this.txtProgramTime = txtProgramTime;
    this.txtProgramTitle = txtProgramTitle;
    this.txtVideoTitle = txtVideoTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemTimetableRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemTimetableRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; the optional addView below does, and it requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.item_timetable_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemTimetableRowBinding bind(View rootView) {
    int id;
    // The five lookups run in field order. The first one that returns null breaks out with id
    // still set to its ID, which the code after the block turns into the exception message.
    missingId: {
      id = R.id.currentRedLine;
      // currentRedLine is held as a plain View, so any view type with this ID is accepted; the
      // other four lookups require a LinearLayout or a TextView.
      View currentRedLine = rootView.findViewById(id);
      if (currentRedLine == null) {
        break missingId;
      }

      id = R.id.layoutProgram;
      LinearLayout layoutProgram = rootView.findViewById(id);
      if (layoutProgram == null) {
        break missingId;
      }

      id = R.id.txtProgramTime;
      TextView txtProgramTime = rootView.findViewById(id);
      if (txtProgramTime == null) {
        break missingId;
      }

      id = R.id.txtProgramTitle;
      TextView txtProgramTitle = rootView.findViewById(id);
      if (txtProgramTitle == null) {
        break missingId;
      }

      id = R.id.txtVideoTitle;
      TextView txtVideoTitle = rootView.findViewById(id);
      if (txtVideoTitle == null) {
        break missingId;
      }

      // Reached only when none of the five lookups returned null.
      return new ItemTimetableRowBinding((LinearLayout) rootView, currentRedLine, layoutProgram,
          txtProgramTime, txtProgramTitle, txtVideoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
