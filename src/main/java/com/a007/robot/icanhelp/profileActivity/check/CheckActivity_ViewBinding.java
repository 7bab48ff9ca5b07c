/*
 * Looks up four views of a CheckActivity (a cursor image, two text labels and a ViewPager) inside
 * a root view and stores them in the activity's fields; unbind clears them again. The one-argument
 * constructor uses the window's decor view as the root, so it must run after the activity has set
 * its content view. unbind may be called only once per binding.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;

public class CheckActivity_ViewBinding implements Unbinder {
  private CheckActivity target;

  @UiThread
  public CheckActivity_ViewBinding(CheckActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckActivity_ViewBinding(CheckActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type; the quoted field
    // name appears in that error.
    target.cursor = Utils.findRequiredViewAsType(source, R.id.cursor, "field 'cursor'", ImageView.class);
    target.communityText = Utils.findRequiredViewAsType(source, R.id.dongtai, "field 'communityText'", TextView.class);
    target.helpText = Utils.findRequiredViewAsType(source, R.id.qiuzhu, "field 'helpText'", TextView.class);
    target.vpage = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'vpage'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckActivity target = this.target;
    // A second unbind finds target already null and throws, rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cursor = null;
    target.communityText = null;
    target.helpText = null;
    target.vpage = null;
  }
}
