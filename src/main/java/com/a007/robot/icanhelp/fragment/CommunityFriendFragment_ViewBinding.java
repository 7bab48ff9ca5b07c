/*
 * Connects the views of a CommunityFriendFragment to its annotated fields: the constructor looks
 * up three views by id in the inflated layout and stores them, and unbind clears them again.
 * ButterKnife.bind creates this binding.
 */
package com.a007.robot.icanhelp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.view.RefreshableView;

public class CommunityFriendFragment_ViewBinding implements Unbinder {
  private CommunityFriendFragment target;

  @UiThread
  public CommunityFriendFragment_ViewBinding(CommunityFriendFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the view is missing or of another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_friends, "field 'listView'", ListView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_list_video, "field 'linearLayout'", LinearLayout.class);
    target.refreshableView = Utils.findRequiredViewAsType(source, R.id.refreshable_view, "field 'refreshableView'", RefreshableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityFriendFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.linearLayout = null;
    target.refreshableView = null;
  }
}
