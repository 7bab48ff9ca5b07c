/*
 * Assigns each view field of the activity by looking up its id in a source view and checking its
 * type, and clears those fields on unbind. The single-argument constructor uses the activity's
 * decor view as the source, so every view in the content layout can be found. target records
 * whether bindings are still live.
 */
package com.a007.robot.icanhelp.profileActivity.recommender;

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

public class ShowRecommenderQuestionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private ShowRecommenderQuestionActivity target;

  @UiThread
  public ShowRecommenderQuestionActivity_ViewBinding(ShowRecommenderQuestionActivity target) {
    // The decor view is the window's root view, so lookups cover the whole layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowRecommenderQuestionActivity_ViewBinding(ShowRecommenderQuestionActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted string names the field in that error.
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
    ShowRecommenderQuestionActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to these views.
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
