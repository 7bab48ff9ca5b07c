/*
 * Lists VoiceRecord items, showing each row's time and patient id, and reuses row views through a
 * ViewHolder kept in the view's tag. A click on a row passes that row's record to an optional
 * listener. The SectionIndexer part offers fixed "#A–Z" sections and maps section and position
 * indexes to each other one to one.
 */
package com.a007.robot.icanhelp.Voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

public class VoiceAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Receives the record of the row that was clicked.
     */
    public interface OnVoiceRecordClickListener {
        public void onVoiceRecordClick(VoiceRecord voiceRecord);
    }

    private Context context;
    private ArrayList<VoiceRecord> voiceRecords;

    public OnVoiceRecordClickListener mOnVoiceRecordClickListener;
    /**
     * getView attaches the click handler only when a listener is set, so rows bound before this
     * call get one only when getView runs for them again.
     */
    public void setOnVoiceRecordClickListener(OnVoiceRecordClickListener mOnVoiceRecordClickListener) {
        this.mOnVoiceRecordClickListener = mOnVoiceRecordClickListener;
    }

    public VoiceAdapter(Context context, ArrayList<VoiceRecord> voiceRecords) {
        this.context = context;
        this.voiceRecords = voiceRecords;
    }

    /**
     * Replaces the list reference rather than copying items in, and then asks the list view to
     * redraw.
     */
    public void setVoiceRecord(ArrayList<VoiceRecord> voiceRecords) {
        this.voiceRecords = voiceRecords;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return voiceRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return voiceRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids follow list order and change when items move.
        return position;
    }

    class ViewHolder {
        private View layout;
        private TextView patient_id_textview;
        private TextView voice_time_textview;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row gets the same holder
        // back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_voice, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.list_voice_layout);
            holder.voice_time_textview = (TextView) convertView.findViewById(R.id.voice_time_textview);
            holder.patient_id_textview = (TextView) convertView.findViewById(R.id.patient_id_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Reads by position from the current list; the row is filled only when the list has items.
        if (!voiceRecords.isEmpty()) {

            holder.voice_time_textview.setText(voiceRecords.get(position).getVoice_time());
            holder.patient_id_textview.setText(voiceRecords.get(position).getPatient_id());
        }

        if (mOnVoiceRecordClickListener != null) {
            // Every bind sets a new handler that captures this position, so a recycled row reports
            // the record at its latest position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnVoiceRecordClickListener.onVoiceRecordClick(voiceRecords.get(position));
                }
            });
        }

        return convertView;
    }


    /**
     * Twenty-seven one-character sections: "#" followed by the letters A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Identity mapping: section 3 ("C") gives position 3, not the first record starting with
        // C.
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

}
