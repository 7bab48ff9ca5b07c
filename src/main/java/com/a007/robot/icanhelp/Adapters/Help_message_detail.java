/*
 * Inflates the help_message_detail layout without a title bar and binds its image and four text
 * views. It then fills them from the launching Intent, and the back button only finishes the
 * activity. The head image goes through ImgLoaderSave, while the other four extras are set as text
 * directly.
 */
package com.a007.robot.icanhelp.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;

/**
 * Shows one help message from the Intent extras detailhead, detailname, detailtime, detailtitle
 * and detailcontext, which are set by the item clicks in Help_Main_Activity and by an opened
 * push (MyReceiver).
 */
public class Help_message_detail extends Activity {

    private Button back;

    private ImageView head;
    private TextView name;
    private TextView time;
    private TextView title;
    private TextView context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.help_message_detail);
        back=(Button)findViewById(R.id.detailback);

        head=(ImageView) findViewById(R.id.detailhead);
        name=(TextView) findViewById(R.id.detailname);
        time=(TextView) findViewById(R.id.detailtime);
        title=(TextView) findViewById(R.id.detailtitle);
        context=(TextView) findViewById(R.id.detailcontext);

        Intent intent=getIntent();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // detailhead is not shown directly; it is handed with the head view to
        // ImgLoaderSave.showImgByAsync.
        new ImgLoaderSave().showImgByAsync(head, intent.getStringExtra("detailhead")); // 加载头像图片
        // A missing extra yields null, which setText displays as empty text.
        name.setText(intent.getStringExtra("detailname"));
        time.setText(intent.getStringExtra("detailtime"));
        title.setText(intent.getStringExtra("detailtitle"));
        context.setText(intent.getStringExtra("detailcontext"));
    }
}
