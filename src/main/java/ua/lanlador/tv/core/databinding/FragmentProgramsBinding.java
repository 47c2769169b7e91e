/*
 * Wraps the fragment_programs layout, whose root must be a LinearLayout, and keeps a typed
 * reference to its RecyclerView so callers need not search the tree again. Either inflate overload
 * builds the view tree and hands it to bind, which looks the list up once and throws if it is
 * absent.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class FragmentProgramsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RecyclerView videoCategoriesList;

  private FragmentProgramsBinding(LinearLayout rootView, RecyclerView videoCategoriesList) {
    this.rootView = rootView;
    this.videoCategoriesList = videoCategoriesList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentProgramsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentProgramsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters. Any
    // attaching happens afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_programs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentProgramsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.videoCategoriesList;
      RecyclerView videoCategoriesList = rootView.findViewById(id);
      if (videoCategoriesList == null) {
        break missingId;
      }

      return new FragmentProgramsBinding((LinearLayout) rootView, videoCategoriesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
