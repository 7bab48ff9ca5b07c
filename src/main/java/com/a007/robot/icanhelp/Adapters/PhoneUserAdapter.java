/*
 * Adapter that lists PhoneUser entries in three layouts chosen by getType(). Types 1 and 3 show an
 * image, a name and a number through ViewHold1, and type 2 adds an add-friend button through
 * ViewHold2. getView inflates a new view on every call rather than reusing convertView, then fills
 * it in a second switch on the same type. Add-friend clicks reach this adapter's onClick, which
 * forwards the view to the Callback passed to the constructor. The button's tag carries the row
 * position, so the callback can find the PhoneUser.
 */
package com.a007.robot.icanhelp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;
import com.a007.robot.icanhelp.profileActivity.PhoneUser;

import java.util.List;

/**
 * The adapter is itself the click listener, so one instance serves every add-friend button.
 */
public class PhoneUserAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private List<PhoneUser> phoneUsers;
    private LayoutInflater inflater;
    /**
     * Receives every add-friend click, so it must be non-null before a type-2 button is pressed.
     */
    private Callback mCallback;  // 添加监听器
    /**
     * View references used by both the type-1 and the type-3 layouts.
     */
    static class ViewHold1{
        public ImageView contactImage;//图片
        public TextView contactName;//联系人
        public TextView contactPhoneNum;//联系人电话
    }
    // 多类型需要增加ViewHold2
    static class ViewHold2{
        public ImageView contactImage;//图片
        public TextView contactName;//联系人
        public TextView contactPhoneNum;//联系人电话
        public Button addFriend;  //添加按钮
    }
    public PhoneUserAdapter(Context context, List<PhoneUser> phoneUsers, Callback callback){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.phoneUsers = phoneUsers;
        this.mCallback = callback;
    }

    @Override
    public void onClick(View view) {
        mCallback.click(view);
    }

    /**
     * Implemented by the owner of the list. click receives the pressed button, whose tag is the
     * Integer row position.
     */
    public interface Callback {
        void click(View view);
    }

    @Override
    public int getCount() {
        return phoneUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold1 viewHold1 = null;
        ViewHold2 viewHold2 = null;
        PhoneUser phoneUser = phoneUsers.get(position);
        // The type picks both the layout and the holder. A type outside 1 to 3 leaves both holders
        // null and returns convertView exactly as passed in.
        int type = phoneUser.getType();
        switch (type){
            case 1:
                // Inflated with a null parent, so the root layout params of the item layout are
                // not resolved against the ListView.
                convertView = inflater.inflate(R.layout.activity_contacts_item1,null);
                viewHold1 = new ViewHold1();
                viewHold1.contactImage= (ImageView) convertView.findViewById(R.id.contactsImage);
                viewHold1.contactName = (TextView) convertView.findViewById(R.id.contacts_name);
                viewHold1.contactPhoneNum = (TextView) convertView.findViewById(R.id.contacts_phoneNum);
                break;
            case 2:  // 多类型需要在这加
                convertView = inflater.inflate(R.layout.activity_contacts_item2,null);
                viewHold2 = new ViewHold2();
                viewHold2.contactImage= (ImageView) convertView.findViewById(R.id.contactsImage);
                viewHold2.contactName = (TextView) convertView.findViewById(R.id.contacts_name);
                viewHold2.contactPhoneNum = (TextView) convertView.findViewById(R.id.contacts_phoneNum);
                viewHold2.addFriend = (Button) convertView.findViewById(R.id.addFriend);
                break;
            case 3:  // 多类型需要在这加
                // The type-3 layout has its own resource name but reuses the same view ids as type
                // 1, which lets it share ViewHold1.
                convertView = inflater.inflate(R.layout.acticity_contacts_item3,null);
                viewHold1 = new ViewHold1();
                viewHold1.contactImage= (ImageView) convertView.findViewById(R.id.contactsImage);
                viewHold1.contactName = (TextView) convertView.findViewById(R.id.contacts_name);
                viewHold1.contactPhoneNum = (TextView) convertView.findViewById(R.id.contacts_phoneNum);
                break;
            default:break;

        }
        switch(type){
            case 1:
                // Type 1 uses the PhoneUser's own bitmap and falls back to the contacts_image
                // drawable when the bitmap is null.
                if(phoneUser.getPhoto()!=null) viewHold1.contactImage.setImageBitmap(phoneUser.getPhoto());
                else viewHold1.contactImage.setImageResource(R.drawable.contacts_image);
                viewHold1.contactName.setText(phoneUser.getName());
                viewHold1.contactPhoneNum.setText(phoneUser.getPhoneNum());
                break;
            case 2:// 多类型需要在这加
                // The image name is the phone number plus .jpg, so the number 12345 loads
                // 12345.jpg. Type 3 builds it the same way.
                new ImgLoaderSave().showImgByAsync(viewHold2.contactImage, phoneUser.getPhoneNum()+".jpg"); // 加载头像图片
                viewHold2.contactName.setText(phoneUser.getName());
                viewHold2.contactPhoneNum.setText(phoneUser.getPhoneNum());
                viewHold2.addFriend.setOnClickListener(this);
                // The tag is the boxed int position, and the callback reads it to tell which row's
                // button was pressed.
                viewHold2.addFriend.setTag(position);
                break;
            case 3:// 多类型需要在这加
                new ImgLoaderSave().showImgByAsync(viewHold1.contactImage, phoneUser.getPhoneNum()+".jpg"); // 加载头像图片
                viewHold1.contactName.setText(phoneUser.getName());
                viewHold1.contactPhoneNum.setText(phoneUser.getPhoneNum());
                break;
            default:break;
        }

        return convertView;
    }
}
