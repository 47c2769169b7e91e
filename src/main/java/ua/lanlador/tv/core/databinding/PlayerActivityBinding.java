/*
 * Binds the player_activity layout, a FrameLayout holding an ExoPlayer PlayerView. bind finds the
 * player view by its player_view ID and stores the root twice: as the private rootView returned by
 * getRoot and as the public field root.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import ua.lanlador.tv.core.R;

public final class PlayerActivityBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final PlayerView playerView;

  public final FrameLayout root;

  private PlayerActivityBinding(FrameLayout rootView, PlayerView playerView, FrameLayout root) {
    this.rootView = rootView;
    this.playerView = playerView;
    this.root = root;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PlayerActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayerActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayerActivityBinding bind(View rootView) {
    int id;
    missingId: {
      // The ID uses snake_case while the field is named playerView.
      id = R.id.player_view;
      PlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      // The root field is the same FrameLayout object as rootView. No lookup is made for it, so
      // only the player view can trigger the missing-view exception.
      FrameLayout root = (FrameLayout) rootView;

      return new PlayerActivityBinding((FrameLayout) rootView, playerView, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
