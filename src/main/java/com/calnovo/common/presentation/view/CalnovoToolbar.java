/*
 * Wraps an inflated AppCompat Toolbar in a FrameLayout and keeps its title, back arrow and
 * home-button state in fields. Every setter stores its value and calls refresh, which reapplies
 * all of them at once. Setters can therefore be called in any order, and settings made before
 * setupWithActivity take effect once an activity is attached. Several public methods are aliases
 * that forward to another setter.
 */
package com.calnovo.common.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.audiencemedia.app316.R;

public class CalnovoToolbar extends FrameLayout {
  private final Toolbar toolbar;
  private Drawable navigationIcon;
  private CharSequence title;
  private boolean titleVisible = true;
  private boolean backButtonVisible;
  private boolean homeButtonEnabled;
  private boolean searchMode;
  /**
   * Null until setNavigationListener receives an AppCompatActivity; refresh then also drives that
   * activity's support action bar.
   */
  private AppCompatActivity activity;

  public CalnovoToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.view_calnovo_toolbar, this);
    toolbar = findViewById(R.id.calnovo_toolbar);
    // Default navigation icon, shown only once the back button is made visible.
    navigationIcon = AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material);
    refresh();
  }

  public void setupWithActivity(Activity activity) {
    setNavigationListener(activity);
  }

  public void setNavigationListener(Activity activity) {
    if (activity instanceof AppCompatActivity) {
      this.activity = (AppCompatActivity) activity;
      this.activity.setSupportActionBar(toolbar);
      // The action bar's own title display is turned off; refresh then sets the title on the
      // toolbar directly.
      this.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    // Installed for any activity, AppCompat or not, so the navigation icon always acts as back.
    toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
    refresh();
  }

  public void showBackButton(boolean visible) {
    setBackButtonVisible(visible);
  }

  public void setBackButtonVisible(boolean visible) {
    backButtonVisible = visible;
    refresh();
  }

  public boolean isBackButtonVisible() {
    return backButtonVisible;
  }

  public void setHomeButtonEnabled(boolean enabled) {
    homeButtonEnabled = enabled;
    refresh();
  }

  public boolean isHomeButtonEnabled() {
    return homeButtonEnabled;
  }

  public void setNavigationIcon(int resId) {
    navigationIcon = AppCompatResources.getDrawable(getContext(), resId);
    refresh();
  }

  public void setSearchMode(boolean searchMode) {
    this.searchMode = searchMode;
    refresh();
  }

  public void setToolbarTitle(String title) {
    setTitle(title);
  }

  public void setTitle(String title) {
    this.title = title;
    // Setting a title always makes it visible again: after showTitle(false), setTitle("News")
    // shows "News".
    setTitleVisible(true);
  }

  public void showTitle(boolean visible) {
    setTitleVisible(visible);
  }

  public void setTitleVisible(boolean visible) {
    titleVisible = visible;
    refresh();
  }

  private void refresh() {
    toolbar.setTitle(titleVisible ? title : null);
    // Search mode hides the arrow even when the back button is set visible: back on with search on
    // gives no icon.
    toolbar.setNavigationIcon(backButtonVisible && !searchMode ? navigationIcon : null);
    ActionBar actionBar = activity == null ? null : activity.getSupportActionBar();
    // Without an attached AppCompat activity, the home-button flag is only stored and is applied
    // on a later refresh.
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(homeButtonEnabled);
    }
  }
}
