/*
 * Shows a list of questions, one text row each, and forwards a click on a row to an optional
 * listener along with that row's question. Rows are recycled through a holder kept in the view
 * tag. The list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.a007.robot.icanhelp.FinanceConsult.Question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

/**
 * 推荐问题列表，点击一项打开它的答案
 */
public class QuestionListAdapter extends BaseAdapter {

    private ArrayList<Question> questions;
    private LayoutInflater mInflater;
    private OnQuestionItemClickListener onQuestionItemClickListener;

    public QuestionListAdapter(Context context, ArrayList<Question> questions) {
        this.questions = questions;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null; a null list makes this throw.
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_question, parent, false);
            holder = new ViewHolder();
            holder.question = (TextView) convertView.findViewById(R.id.item_question_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Question question = questions.get(position);
        holder.question.setText(question.getQuestion());
        // A new listener is set on every bind, capturing this position's question, so a recycled
        // row reports the question it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it may be set after the rows are
                // built; while it is null, clicks do nothing.
                if (onQuestionItemClickListener != null) {
                    onQuestionItemClickListener.onQuestionItemClick(question);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView question;
    }

    public interface OnQuestionItemClickListener {
        void onQuestionItemClick(Question question);
    }

    public void setOnQuestionItemClickListener(OnQuestionItemClickListener listener) {
        this.onQuestionItemClickListener = listener;
    }
}
