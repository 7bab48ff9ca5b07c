/*
 * Shows one phone contact passed in by the caller. The "contactid" and "photoid" extras select the
 * photo, and "name" and "phoneNum" fill the text views. init loads the photo from the contacts
 * provider when photoid is positive, otherwise a bundled placeholder, then binds views and click
 * handlers. The call button opens the dialer with the number filled in. The invitation button
 * opens an SMS composer to that number with an invitation message that ends with url.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import java.io.IOException;
import java.io.InputStream;

public class PhoneInfoActivity extends Activity  implements View.OnClickListener{
    /**
     * Appended to the end of the invitation SMS text.
     */
    static String url="http://203.0.113.10";//远程服务器的路径


    private ImageView phoneUserImage;
    private TextView realname;
    private LinearLayout sendMessage,callPhone,invitation;
    private TextView turnback,confirm,gender;
    private TextView name,phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.phone_info_layout);
        init();

    }
    private void init(){
        ContentResolver resolver=getContentResolver();
        Bitmap bitmap;
        // Both ids default to 0 when the extra is missing.
        long contactid=getIntent().getLongExtra("contactid",0);
        long photoid=getIntent().getLongExtra("photoid",0);
        // A photoid of 0 or less means no photo. The photo stream is then opened by contact id,
        // not photo id.
        if(photoid>0){
            Uri uri= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
            InputStream input=ContactsContract.Contacts.openContactPhotoInputStream(resolver,uri);
            bitmap= BitmapFactory.decodeStream(input);
            try {
                // The stream is closed right after decoding because the bitmap no longer needs it.
                if(input!=null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            bitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.contacts_image);
        }
        phoneUserImage = (ImageView)findViewById(R.id.phoneUser_image);
        realname=(TextView) findViewById(R.id.realName);
        sendMessage=(LinearLayout) findViewById(R.id.send_message);
        callPhone=(LinearLayout)findViewById(R.id.call_phone);
        invitation=(LinearLayout) findViewById(R.id.invitation);
        turnback=(TextView)findViewById(R.id.turnBack);
        confirm=(TextView)findViewById(R.id.confirm);

        name=(TextView)findViewById(R.id.name);
        phoneNum=(TextView)findViewById(R.id.phoneNum);
        gender=(TextView)findViewById(R.id.gender);

        name.setText(getIntent().getStringExtra("name"));
        phoneNum.setText(getIntent().getStringExtra("phoneNum"));
        // Drops the first character of the name for the realName view, e.g. "ABC" shows "BC".
        realname.setText(name.getText().toString().substring(1, name.getText().toString().length()));

        phoneUserImage.setImageBitmap(bitmap);
        sendMessage.setOnClickListener(this);
        callPhone.setOnClickListener(this);
        invitation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_phone:
                // ACTION_DIAL only fills in the dialer, so the user still places the call.
                Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum.getText().toString()));
                startActivity(intent);
                break;
            case R.id.invitation:
                // An smsto: URI with the number plus the sms_body extra opens a messaging app with
                // recipient and text filled in. The greeting starts with the contact's full name.
                Intent intent1=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+phoneNum.getText().toString()));
                intent1.putExtra("sms_body",name.getText().toString()+"，您好啊，我现在在用示例科技公司研发的 成电问问 app，快来下载跟我一起聊天吧！"+url);
                startActivity(intent1);
                break;
        }

    }
}
