/*
 * Connects BlogActivity's list, container and refreshable view fields to views found by id, and
 * clears them again on unbind.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.view.RefreshableView;

public class BlogActivity_ViewBinding implements Unbinder {
  private BlogActivity target;

  @UiThread
  public BlogActivity_ViewBinding(BlogActivity target) {
    // Searching from the window's decor view covers the whole activity layout, so this form needs
    // the content view to be set before it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlogActivity_ViewBinding(BlogActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the named class.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_friends, "field 'listView'", ListView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_list_video, "field 'linearLayout'", LinearLayout.class);
    target.refreshableView = Utils.findRequiredViewAsType(source, R.id.refreshable_view, "field 'refreshableView'", RefreshableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws, because the target reference is already dropped.
    this.target = null;

    target.listView = null;
    target.linearLayout = null;
    target.refreshableView = null;
  }
}
