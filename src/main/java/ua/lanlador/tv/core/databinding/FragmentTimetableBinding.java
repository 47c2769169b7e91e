/*
 * Wraps the fragment_timetable layout: a calendar grid, a date label, a load-failure panel with a
 * reload button, a progress bar and the timetable list. inflate builds the tree from the layout
 * resource, and bind collects the six children into final fields, so each is found only once per
 * inflation. If any child is missing from the tree, binding stops with a NullPointerException
 * naming that child.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class FragmentTimetableBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final GridView calendarView;

  public final TextView dateText;

  public final LinearLayout loadFailedEmptyView;

  public final ProgressBar programProgressBar;

  public final Button reloadButton;

  public final ListView timetableList;

  private FragmentTimetableBinding(LinearLayout rootView, GridView calendarView, TextView dateText,
      LinearLayout loadFailedEmptyView, ProgressBar programProgressBar, Button reloadButton,
      ListView timetableList) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.dateText = dateText;
    this.loadFailedEmptyView = loadFailedEmptyView;
    this.programProgressBar = programProgressBar;
    this.reloadButton = reloadButton;
    this.timetableList = timetableList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentTimetableBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentTimetableBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false stops the inflater from attaching the view. Attaching is done by hand below,
    // so bind always receives the layout's own root rather than the parent, which is what inflate
    // returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentTimetableBinding bind(View rootView) {
    int id;
    missingId: {
      // The IDs mix two styles, snake_case calendar_view and date_text beside camelCase ones,
      // while the fields are all camelCase. Renaming an ID in the layout means updating the
      // matching constant here.
      id = R.id.calendar_view;
      GridView calendarView = rootView.findViewById(id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.loadFailedEmptyView;
      LinearLayout loadFailedEmptyView = rootView.findViewById(id);
      if (loadFailedEmptyView == null) {
        break missingId;
      }

      id = R.id.programProgressBar;
      ProgressBar programProgressBar = rootView.findViewById(id);
      if (programProgressBar == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      Button reloadButton = rootView.findViewById(id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.timetableList;
      ListView timetableList = rootView.findViewById(id);
      if (timetableList == null) {
        break missingId;
      }

      return new FragmentTimetableBinding((LinearLayout) rootView, calendarView, dateText,
          loadFailedEmptyView, programProgressBar, reloadButton, timetableList);
    }
    // Reached only through a break. The message names the first absent view in lookup order, for
    // example calendar_view if the grid is missing, even when later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
