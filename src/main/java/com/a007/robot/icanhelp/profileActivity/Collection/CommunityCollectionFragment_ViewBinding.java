/*
 * Connects a CommunityCollectionFragment's listView and refreshLayout fields to the views with
 * matching ids under a given root, and clears those fields on unbind.
 */
package com.a007.robot.icanhelp.profileActivity.Collection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;
import com.baoyz.widget.PullRefreshLayout;

public class CommunityCollectionFragment_ViewBinding implements Unbinder {
  private CommunityCollectionFragment target;

  @UiThread
  public CommunityCollectionFragment_ViewBinding(CommunityCollectionFragment target, View source) {
    this.target = target;

    // ButterKnife throws if the id is missing or the view has another type, and it names the field
    // in its message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_community_collect, "field 'listView'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_community_collect, "field 'refreshLayout'", PullRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityCollectionFragment target = this.target;
    // Unbinding twice throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.refreshLayout = null;
  }
}
