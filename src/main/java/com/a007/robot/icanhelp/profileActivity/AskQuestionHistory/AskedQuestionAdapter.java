/*
 * Backs a list of the user's asked questions. Each row shows a question's detail text and an icon
 * chosen by its solved flag, and row taps and long presses are forwarded to listeners the host
 * sets. Rows are recycled through a holder kept in each row's tag. Set both listeners before rows
 * are drawn, because getView attaches a handler only while its listener is non-null. Fast-scroll
 * sections are a fixed list of '#' plus A to Z, and section and position indexes are treated as
 * the same number.
 */
package com.a007.robot.icanhelp.profileActivity.AskQuestionHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

public class AskedQuestionAdapter extends BaseAdapter implements SectionIndexer{

    private Context context;
    /**
     * getSections splits this string into 27 one-character section labels.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ArrayList<AskedQuestion> askedQuestions;

    public AskedQuestionAdapter(Context context, ArrayList<AskedQuestion> askedQuestions) {
        this.context = context;
        this.askedQuestions = askedQuestions;
    }

    public OnAskedQuestionItemClickListener mOnAskedQuestionItemClickListener;

    public interface OnAskedQuestionItemClickListener {
        void OnAskedQuestionItemClick(AskedQuestion _askedQuestion);
    }

    public void setOnAskedQuestionItemClickListener(OnAskedQuestionItemClickListener listener) {
        this.mOnAskedQuestionItemClickListener = listener;
    }

    public OnAskedQuestionItemLongClickListener onAskedQuestionItemLongClickListener;

    public interface OnAskedQuestionItemLongClickListener {
        void OnAskedQuestionItemLongClick(AskedQuestion _askedQuestion);
    }

    public void setOnAskedQuestionItemLongClickListener(OnAskedQuestionItemLongClickListener listener) {
        this.onAskedQuestionItemLongClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Its child lookups are cached
        // in a ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_asked_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.list_asked_layout);
            holder.askedText = (TextView) convertView.findViewById(R.id.item_asked);
            holder.askedImage = (ImageView) convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(!askedQuestions.isEmpty()){
            holder.askedText.setText(askedQuestions.get(position).getAskedDetail());
            // A flag value of 1 selects yicon, and any other value, such as 0, selects dicon.
            holder.askedImage.setImageResource(askedQuestions.get(position).getIsSolved() == 1 ? R.drawable.yicon : R.drawable.dicon);
        }
        if (mOnAskedQuestionItemClickListener != null) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up by the captured position at click time, so it reflects
                    // the list's contents when tapped, not when drawn.
                    mOnAskedQuestionItemClickListener.OnAskedQuestionItemClick(askedQuestions.get(position));
                }
            });
        }
        if (onAskedQuestionItemLongClickListener != null) {
            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onAskedQuestionItemLongClickListener.OnAskedQuestionItemLongClick(askedQuestions.get(position));
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // for it.
                    return true;
                }
            });
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return askedQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    /**
     * The mapping is the identity: section 3, the label 'C', maps to list position 3.
     */
    @Override
    public int getPositionForSection(int i) {
        return i;
    }

    class ViewHolder {
        private ImageView askedImage;
        private TextView askedText;
        private View layout;
    }

    @Override
    public int getCount() {
        return askedQuestions.size();
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
}
