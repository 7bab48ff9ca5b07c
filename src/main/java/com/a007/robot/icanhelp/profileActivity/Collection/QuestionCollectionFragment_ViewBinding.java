/*
 * Wires a QuestionCollectionFragment's list and pull-to-refresh fields to views found by id under
 * a root view, and nulls both fields when unbound.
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

public class QuestionCollectionFragment_ViewBinding implements Unbinder {
  private QuestionCollectionFragment target;

  @UiThread
  public QuestionCollectionFragment_ViewBinding(QuestionCollectionFragment target, View source) {
    this.target = target;

    // The fields are assigned directly, so they must stay non-private in the fragment. A missing
    // or mistyped view makes ButterKnife throw.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_question_collect, "field 'listView'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_question_collect, "field 'refreshLayout'", PullRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionCollectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind fail fast.
    this.target = null;

    target.listView = null;
    target.refreshLayout = null;
  }
}
