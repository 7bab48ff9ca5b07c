/*
 * Lists staff members with name, office and duty in each row, and reports a click on a row to an
 * optional listener along with that row's staff object. Rows are recycled through a holder kept in
 * the view tag, and each bind rewrites all three texts.
 */
package com.a007.robot.icanhelp.FinanceConsult.Staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import java.util.ArrayList;

/**
 * 工作人员列表，点击一项打开其详情
 */
public class StaffListAdapter extends BaseAdapter {

    /**
     * Held by reference and must not be null, since getCount reads its size directly.
     */
    private ArrayList<Staff> staffs;
    private LayoutInflater mInflater;
    private OnEmployeeItemClickListener onEmployeeItemClickListener;

    public StaffListAdapter(Context context, ArrayList<Staff> staffs) {
        this.staffs = staffs;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return staffs.size();
    }

    @Override
    public Object getItem(int position) {
        return staffs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent only for layout params, not attached; the three text views
            // are looked up once here and cached.
            convertView = mInflater.inflate(R.layout.item_staff, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_staff_name);
            holder.office = (TextView) convertView.findViewById(R.id.item_staff_office);
            holder.duty = (TextView) convertView.findViewById(R.id.item_staff_duty);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Staff staff = staffs.get(position);
        holder.name.setText(staff.getStaff_name());
        holder.office.setText(staff.getOffice());
        holder.duty.setText(staff.getDuty());
        // Replaced on every bind so the captured staff object matches what a recycled row now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so setting it after the list appears
                // still works; while none is set, clicks are ignored.
                if (onEmployeeItemClickListener != null) {
                    onEmployeeItemClickListener.onEmployeeItemClick(staff);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView office;
        TextView duty;
    }

    public interface OnEmployeeItemClickListener {
        void onEmployeeItemClick(Staff staff);
    }

    public void setOnEmployeeItemClickListener(OnEmployeeItemClickListener listener) {
        this.onEmployeeItemClickListener = listener;
    }
}
