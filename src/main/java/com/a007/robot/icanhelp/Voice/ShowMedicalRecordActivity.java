/*
 * Shows one voice record passed in through Intent string extras: the patient id, time and text
 * fill three views, and three buttons go back, make the text view clickable, or share the text.
 * Sharing first writes the text to a .txt file named after the patient id in a folder on external
 * storage, then offers that file to other apps through a send chooser. onCreate must copy the
 * extras into fields before initView runs, because initView reads those fields into the views.
 */
package com.a007.robot.icanhelp.Voice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.R;
import com.androidessence.pinchzoomtextview.PinchZoomTextView;

import java.io.File;
import java.io.FileOutputStream;

public class ShowMedicalRecordActivity extends Activity implements View.OnClickListener{

    /**
     * 回退查看病历信息，可以修改，保存等
     */

    private String voice_id,patient_id,voice_text,voice_url,voice_time;
    private TextView time_text,order_text;
    private PinchZoomTextView text_text;
    private Button back,change,share;
    public Toast mToast;

    /**
     * Ends with a slash so a file name can be appended directly; for example, patient id 12 gives
     * .../txt/12.txt.
     */
    private String txtfilepath=Environment.getExternalStorageDirectory()+"/com.a007.robot.icanhelp/txt/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏title
        setContentView(R.layout.activity_show_medical_record);

        // The extras are read here, before initView, which copies patient_id, voice_time and
        // voice_text into the views.
        Intent intent=getIntent();
        voice_id= intent.getStringExtra("voice_id");
        patient_id=intent.getStringExtra("patient_id");
        voice_text=intent.getStringExtra("voice_text");
        voice_url=intent.getStringExtra("voice_url");
        voice_time=intent.getStringExtra("voice_time");
        initView();
    }

    private void initView(){
        order_text=(TextView)findViewById(R.id.order_text);
        time_text=(TextView)findViewById(R.id.time_text);
        text_text=(PinchZoomTextView) findViewById(R.id.voice_text);

        order_text.setText(patient_id);
        time_text.setText(voice_time);
        text_text.setText(voice_text);

        back=(Button)findViewById(R.id.back_btn);
        change=(Button)findViewById(R.id.change_btn);
        share=(Button)findViewById(R.id.share_btn);

        back.setOnClickListener(this);
        change.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:{
                finish();
            }
            break;
            case R.id.change_btn:{
                 text_text.setClickable(true);
            }
            break;
            case R.id.share_btn:{
                // Only a null text is refused with a tip; an empty string is still written and
                // shared.
                if (voice_text==null) {
                    showTip("没有可以分享的内容");
                }else {
                    // Each share overwrites the file for the same patient id; a null patient id
                    // makes the name null.txt, since string concatenation turns null into that
                    // text.
                    saveFiles(txtfilepath+patient_id+".txt",voice_text);
                    File file=new File(txtfilepath+patient_id+".txt");
                    // The file goes out as a stream of type text/plain, and createChooser lets the
                    // user pick the receiving app each time.
                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    textIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
                    startActivity(Intent.createChooser(textIntent, "分享"));
                }
            }
            break;
            default:
                break;
        }

    }

    public void showTip(final String str) {
        // The Toast is made on first use and then kept, so later tips reuse it with only its text
        // replaced.
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }


    //保存txt文件到本地
    private void saveFiles(String txtFile,String msg) {

        // Creates the file when it does not exist yet, then writes the text over any older one.
        // Bytes use the platform default charset, and any failure is only printed.
        try {
            File file= new File(txtFile);
            if (!file.exists()) {
                // getParent is the folder part of txtFile; mkdirs creates it and any missing
                // parents before the file itself.
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(txtFile);
            byte[] bytes=msg.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
