/*
 * Profile screen for the logged-in user. initView binds views and click handlers once in onCreate,
 * while initData reloads every field from the "user" preferences on each onResume, so edits made
 * in EditActivity appear on return. Gender is changed in a dialog here; school and signature open
 * EditActivity; address uses the city picker; the avatar comes from the camera or gallery. The
 * picker and the image sources return through onActivityResult. Gender and address changes are
 * committed to preferences and sent with UpdateUserInfo, while a new avatar is saved through
 * UserImageUtil and its file path passed to UploadUserImageService.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Register.City;
import com.a007.robot.icanhelp.Register.CitySelect1Activity;
import com.a007.robot.icanhelp.Util.UpdateUserInfo;
import com.a007.robot.icanhelp.Util.UserImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import com.a007.robot.icanhelp.SpeechApp;

public class PersonalInfoActivity extends Activity implements View.OnClickListener{
    private CircleImageView picture;
    private TextView name,job,gender,school,address,signature;
    private RelativeLayout profileView,genderView,schoolView,addressView,signatureView;
    private SharedPreferences sp;
    /**
     * Profile values refreshed by initData. The gender and address handlers send them to
     * UpdateUserInfo next to the changed field. Gender is stored as "1" or "0".
     */
    private String phoneNum,NickName,Gender,Job,Address,School,Sign,faceImageName,faceImageUrl,Id;
    private SharedPreferences.Editor editor;
    /**
     * Last city chosen. It is sent to CitySelect1Activity as the "city" extra and replaced by the
     * picker's parcelable result.
     */
    private City city;
    private ArrayList<City> toCitys;
    private UserImageUtil userImageUtil;
    /**
     * Folder on external storage where a camera photo is written, named after the stored phone
     * number with ".jpg".
     */
    private String pathSdcard = Environment.getExternalStorageDirectory() + "/com.a007.robot.icanhelp/pictures/";
    /**
     * Same value as the city picker's request code (startActivityForResult(in, 1) in onClick). onActivityResult tells the two
     * apart by resultCode 8, which only the city picker returns.
     */
    private static int RESULT_LOAD_IMAGE = 1;// 加载图片的索引值
    private static int IMAGE_PICKER = 3;// 图片选择器
    /**
     * onActivityResult starts the upload service whenever this is non-null after handling a
     * result.
     */
    private String picturePath = null;//所选择的图片的绝对路径
    private Bitmap takePicture = null;//拍照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_personal_info);
        // Same "user" preferences file that EditActivity reads and writes, so both screens share
        // the nickName, school, sign, gender and city keys.
        sp=getSharedPreferences("user", MODE_PRIVATE);
        editor=sp.edit();
        initView();
    }
    //初始化控件
    public void initView(){
        // Starts as an empty City until the picker returns one.
        city = new City();
        toCitys = new ArrayList<City>();
        picture=(CircleImageView)findViewById(R.id.picture);
        name=(TextView)findViewById(R.id.name);
        job=(TextView)findViewById(R.id.job);
        gender=(TextView)findViewById(R.id.gender);
        school=(TextView)findViewById(R.id.school);
        address=(TextView)findViewById(R.id.address);
        signature=(TextView)findViewById(R.id.signature);
        profileView=(RelativeLayout)findViewById(R.id.profileView);
        genderView=(RelativeLayout)findViewById(R.id.genderView);
        schoolView=(RelativeLayout)findViewById(R.id.schoolView);
        addressView=(RelativeLayout)findViewById(R.id.addressView);
        signatureView=(RelativeLayout)findViewById(R.id.signatureView);
        profileView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        signatureView.setOnClickListener(this);

    }
    /**
     * Runs from onResume rather than onCreate, so closing EditActivity refreshes school and
     * signature here. The avatar name comes from the stored phone number: phoneNum "123" gives
     * "123.jpg", and faceImageUrl is SpeechApp.SERVER followed by "/user_image/123.jpg".
     */
    public void initData(){
        Id=""+MainActivity.userID;
        phoneNum=sp.getString("phoneNum", "");
        NickName=sp.getString("nickName", "");
        Job=sp.getString("job", "");
        Gender=sp.getString("gender", "1");
        School=sp.getString("school", "");
        Address=sp.getString("city", "");
        Sign=sp.getString("sign", "");
        faceImageName=phoneNum+".jpg";
        name.setText(sp.getString("realName", ""));
        faceImageUrl=SpeechApp.SERVER + "/user_image/"+faceImageName;
        job.setText(Job);
        // Only "0" shows 女. "1", the default, and any other value show 男.
        gender.setText(Gender.equals("0")?"女":"男");
        school.setText(School);
        address.setText(Address);
        signature.setText(Sign);
        // Recreated on each resume. onActivityResult uses it to save a new avatar; it is set by
        // the first onResume, which comes before any click that opens a picker.
        userImageUtil=new UserImageUtil(PersonalInfoActivity.this);
        userImageUtil.loadUserImage(picture);
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.profileView:
                new AlertDialog.Builder(PersonalInfoActivity.this)
                        .setTitle("选择图片类型")
                        .setItems(new String[]{"拍照(推荐)", "本地图库"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            Intent i;
                                            // which is the tapped item's index: 0 starts the
                                            // camera with request code 2, 1 starts the gallery
                                            // with RESULT_LOAD_IMAGE.
                                            if (which == 0) {
                                                i = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                startActivityForResult(i, 2);// 拍照
                                            } else if (which == 1) {
                                                    i = new Intent(
                                                            Intent.ACTION_PICK,
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    startActivityForResult(
                                                            i,
                                                            RESULT_LOAD_IMAGE);// 从手机图库加载图片
                                            }
                                        } catch (Exception e) {
                                            // Reached when startActivityForResult throws, for
                                            // example when no app handles the camera or pick
                                            // intent.
                                            Toast.makeText(PersonalInfoActivity.this, "无法打开相机或图库", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }).create().show();
                break;
            case R.id.genderView:
                new AlertDialog.Builder(PersonalInfoActivity.this)
                        .setTitle("选择性别")
                        .setItems(new String[]{"男", "女"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Item 0 (男) is stored as "1", item 1 (女) as "0". The
                                        // field, the view, the preferences and the server request
                                        // are all updated with the chosen value.
                                        if(which==0){
                                            editor.putString("gender","1");
                                            editor.commit();
                                            Gender="1";
                                            gender.setText("男");
                                            new UpdateUserInfo(PersonalInfoActivity.this,Id,NickName,"1",School,Address,Sign, MainActivity.FaceImageName).execute();
                                        }
                                        else{
                                            editor.putString("gender","0");
                                            editor.commit();
                                            Gender="0";
                                            gender.setText("女");
                                            new UpdateUserInfo(PersonalInfoActivity.this,Id,NickName,"0",School,Address,Sign,MainActivity.FaceImageName).execute();
                                        }
                                    }

                                }).create().show();
                break;
            case R.id.schoolView:
                // School and signature are edited in EditActivity with flags "2" and "3". The new
                // value comes back through preferences, read again in onResume, not through
                // onActivityResult.
                Intent intent2=new Intent(this,EditActivity.class);
                intent2.putExtra("flag","2");
                intent2.putExtra("text",school.getText().toString());
                startActivity(intent2);
                break;
            case R.id.addressView:
                Intent in = new Intent(this, CitySelect1Activity.class);
                in.putExtra("city", city);
                startActivityForResult(in, 1);
                break;
            case R.id.signatureView:
                Intent intent3=new Intent(this,EditActivity.class);
                intent3.putExtra("flag","3");
                intent3.putExtra("text",signature.getText().toString());
                startActivity(intent3);
                break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // City-picker result. Province, city and district are joined without separators, e.g. 四川省,
        // 成都市 and 郫都区 become 四川省成都市郫都区. That string is stored under "city" and sent as the
        // address.
        if (resultCode == 8) {
            if(requestCode == 1){
                city = data.getParcelableExtra("city");
                address.setText(city.getProvince()+city.getCity()+city.getDistrict());
                editor.putString("city",address.getText().toString());
                editor.commit();
                new UpdateUserInfo(PersonalInfoActivity.this,Id,NickName,Gender,School,address.getText().toString(),Sign,MainActivity.FaceImageName).execute();
            }
        }else {
            // Gallery result. The returned content URI is queried for the MediaStore DATA column
            // to get a file path, which is decoded to a bitmap and saved through UserImageUtil. A
            // cancelled pick gives null data and is skipped.
            if (requestCode == RESULT_LOAD_IMAGE && data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                userImageUtil.saveUserImage(bitmap);
                cursor.close();
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                // The camera intent was started without an output URI, so the result holds only
                // the small bitmap in the "data" extra.
                takePicture = (Bitmap) data.getExtras().get("data");
                userImageUtil.saveUserImage(takePicture);
                // The same bitmap is also written as a JPEG at quality 50 under pathSdcard so the
                // service has a file to upload.
                picturePath=pathSdcard+phoneNum+".jpg";
                File file = new File(picturePath);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(file));
                    takePicture.compress(Bitmap.CompressFormat.JPEG, 50,
                            bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    // Clearing the path when writing fails keeps the upload below from starting
                    // for this photo.
                    picturePath = null;
                    e.printStackTrace();
                }
            }
        }
        if (picturePath != null) {
            Intent intent = new Intent(this,
                    UploadUserImageService.class);
            // The service receives the image location in the "filepath" extra.
            intent.putExtra("filepath", picturePath);
            startService(intent);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reloading here shows changes committed by EditActivity while this screen was paused.
        initData();
    }
}
