/*
 * Fills the six view fields of QuestionDetailActivity by looking each id up under a root view,
 * requiring the found view to exist and to have the declared type. unbind clears those fields
 * again and may run only once.
 */
package com.a007.robot.icanhelp.profileActivity.AnswerPush;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;

public class QuestionDetailActivity_ViewBinding implements Unbinder {
  private QuestionDetailActivity target;

  @UiThread
  public QuestionDetailActivity_ViewBinding(QuestionDetailActivity target) {
    // The one-argument form uses the activity window's decor view as the root, so it must run
    // after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionDetailActivity_ViewBinding(QuestionDetailActivity target, View source) {
    this.target = target;

    target.quser_image = Utils.findRequiredViewAsType(source, R.id.quser_image, "field 'quser_image'", ImageView.class);
    target.quser_name = Utils.findRequiredViewAsType(source, R.id.quser_name, "field 'quser_name'", TextView.class);
    target.quser_time = Utils.findRequiredViewAsType(source, R.id.quser_time, "field 'quser_time'", TextView.class);
    target.quser_question = Utils.findRequiredViewAsType(source, R.id.quser_question, "field 'quser_question'", TextView.class);
    target.quser_edittext = Utils.findRequiredViewAsType(source, R.id.quser_edittext, "field 'quser_edittext'", EditText.class);
    target.quser_submit = Utils.findRequiredViewAsType(source, R.id.quser_submit, "field 'quser_submit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quser_image = null;
    target.quser_name = null;
    target.quser_time = null;
    target.quser_question = null;
    target.quser_edittext = null;
    target.quser_submit = null;
  }
}
