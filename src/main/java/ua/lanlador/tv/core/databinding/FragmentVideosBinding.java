/*
 * Wraps the fragment_videos layout, exposing a load-failure panel, a reload button, a progress bar
 * and the list of shows. Both inflate overloads lead into bind, which looks the four views up by
 * ID beneath the LinearLayout root. It returns a binding only when all four are present.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

import ua.lanlador.tv.core.R;

public final class FragmentVideosBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout loadFailedEmptyView;

  public final Button reloadButton;

  public final ProgressBar seriesProgressBar;

  public final ListView videoShowsList;

  private FragmentVideosBinding(LinearLayout rootView, LinearLayout loadFailedEmptyView,
      Button reloadButton, ProgressBar seriesProgressBar, ListView videoShowsList) {
    this.rootView = rootView;
    this.loadFailedEmptyView = loadFailedEmptyView;
    this.reloadButton = reloadButton;
    this.seriesProgressBar = seriesProgressBar;
    this.videoShowsList = videoShowsList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentVideosBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentVideosBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets the parent only for layout parameters. When attachToParent is true the
    // parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVideosBinding bind(View rootView) {
    int id;
    // Lookups run in declaration order: loadFailedEmptyView, reloadButton, seriesProgressBar, then
    // videoShowsList. Each sets id first, so the shared error path below can name whichever lookup
    // failed.
    missingId: {
      id = R.id.loadFailedEmptyView;
      LinearLayout loadFailedEmptyView = rootView.findViewById(id);
      if (loadFailedEmptyView == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      Button reloadButton = rootView.findViewById(id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.seriesProgressBar;
      ProgressBar seriesProgressBar = rootView.findViewById(id);
      if (seriesProgressBar == null) {
        break missingId;
      }

      id = R.id.videoShowsList;
      ListView videoShowsList = rootView.findViewById(id);
      if (videoShowsList == null) {
        break missingId;
      }

      // Only reached when all four lookups succeeded, so every public field of the result is
      // non-null.
      return new FragmentVideosBinding((LinearLayout) rootView, loadFailedEmptyView, reloadButton,
          seriesProgressBar, videoShowsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
