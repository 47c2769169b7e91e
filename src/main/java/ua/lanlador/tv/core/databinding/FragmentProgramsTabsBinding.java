/*
 * Wraps the fragment_programs_tabs layout and exposes its progress bar, load-failure panel, tab
 * strip, view pager and reload button as final fields. Callers get an instance from either inflate
 * overload, or from bind on an existing tree. The constructor sets the fields once and they never
 * change. bind resolves the five views in a fixed order and stops at the first one that is
 * missing.
 */
package ua.lanlador.tv.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ua.lanlador.tv.core.R;

public final class FragmentProgramsTabsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ProgressBar categoriesProgressBar;

  public final LinearLayout loadFailedEmptyView;

  public final TabLayout pagerTabStrip;

  public final ViewPager programsViewPager;

  public final Button reloadButton;

  private FragmentProgramsTabsBinding(LinearLayout rootView, ProgressBar categoriesProgressBar,
      LinearLayout loadFailedEmptyView, TabLayout pagerTabStrip, ViewPager programsViewPager,
      Button reloadButton) {
    this.rootView = rootView;
    this.categoriesProgressBar = categoriesProgressBar;
    this.loadFailedEmptyView = loadFailedEmptyView;
    this.pagerTabStrip = pagerTabStrip;
    this.programsViewPager = programsViewPager;
    this.reloadButton = reloadButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentProgramsTabsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentProgramsTabsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_programs_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentProgramsTabsBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so when a lookup returns null the break leaves id
    // naming that view. For example, if loadFailedEmptyView is absent, categoriesProgressBar was
    // already found and the exception reports loadFailedEmptyView's resource name.
    missingId: {
      id = R.id.categoriesProgressBar;
      ProgressBar categoriesProgressBar = rootView.findViewById(id);
      if (categoriesProgressBar == null) {
        break missingId;
      }

      id = R.id.loadFailedEmptyView;
      LinearLayout loadFailedEmptyView = rootView.findViewById(id);
      if (loadFailedEmptyView == null) {
        break missingId;
      }

      id = R.id.pagerTabStrip;
      TabLayout pagerTabStrip = rootView.findViewById(id);
      if (pagerTabStrip == null) {
        break missingId;
      }

      id = R.id.programsViewPager;
      ViewPager programsViewPager = rootView.findViewById(id);
      if (programsViewPager == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      Button reloadButton = rootView.findViewById(id);
      if (reloadButton == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout raises
      // ClassCastException here rather than the missing-view error.
      return new FragmentProgramsTabsBinding((LinearLayout) rootView, categoriesProgressBar,
          loadFailedEmptyView, pagerTabStrip, programsViewPager, reloadButton);
    }
    // getResourceName turns the numeric ID back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
