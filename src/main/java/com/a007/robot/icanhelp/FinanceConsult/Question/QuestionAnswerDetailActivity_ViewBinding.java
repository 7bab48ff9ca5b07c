/*
 * Connects QuestionAnswerDetailActivity's annotated view fields to the views in its layout and
 * clears them again. The one-argument constructor looks the views up in the activity window's
 * decor view, so it needs the content view to be set first. Each lookup fails, naming the field,
 * if the id is missing or the view has another type. unbind nulls every field and may run only
 * once.
 */
package com.a007.robot.icanhelp.FinanceConsult.Question;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.view.DragImageView;
import com.androidessence.pinchzoomtextview.PinchZoomTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class QuestionAnswerDetailActivity_ViewBinding implements Unbinder {
  private QuestionAnswerDetailActivity target;

  @UiThread
  public QuestionAnswerDetailActivity_ViewBinding(QuestionAnswerDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionAnswerDetailActivity_ViewBinding(QuestionAnswerDetailActivity target, View source) {
    this.target = target;

    // All nine fields are filled in this one pass; the activity may use them only after the
    // constructor returns.
    target.detailBack = Utils.findRequiredViewAsType(source, R.id.button_question_back, "field 'detailBack'", Button.class);
    target.question_show = Utils.findRequiredViewAsType(source, R.id.textview_question_head, "field 'question_show'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.dragimageview_answer, "field 'imageView'", DragImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoview_answer, "field 'videoView'", VideoView.class);
    target.textAnswerScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_answer, "field 'textAnswerScrollView'", ScrollView.class);
    target.answerTextView = Utils.findRequiredViewAsType(source, R.id.pinchzoomtextview_answer, "field 'answerTextView'", PinchZoomTextView.class);
    target.layout_answer = Utils.findRequiredViewAsType(source, R.id.layout_answer_detail, "field 'layout_answer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.download_progress_bar, "field 'progressBar'", NumberProgressBar.class);
    target.btn_collect = Utils.findRequiredViewAsType(source, R.id.btn_collect, "field 'btn_collect'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionAnswerDetailActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings are released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a failure partway through still
    // marks the binding as released.
    this.target = null;

    target.detailBack = null;
    target.question_show = null;
    target.imageView = null;
    target.videoView = null;
    target.textAnswerScrollView = null;
    target.answerTextView = null;
    target.layout_answer = null;
    target.progressBar = null;
    target.btn_collect = null;
  }
}
