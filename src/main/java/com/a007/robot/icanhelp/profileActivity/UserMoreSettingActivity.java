/*
 * Options screen for another user's profile. It can open that user's details or unfollow them.
 * myid and id come from the starting Intent. The info entry forwards profile extras to
 * InfoDetailActivity. Unfollow confirms in a dialog and runs deleteAttention in the background; on
 * success, that task removes id from the locally stored "attention" set and closes the profile
 * screens and this one.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.profileActivity.friend.AttentionActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class UserMoreSettingActivity extends Activity implements View.OnClickListener{

	private LinearLayout beizhu,userSetting,recommend,userInfo;
	private Button cancelAttention;
	private String myid,id;
	private List<String> phoneNumList=AttentionActivity.phoneNumlist;
	private TextView report;//举报

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_more_layout);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		// myid is sent as user_id and id as attention_id in deleteAttention; id is also the entry
		// removed from the stored set.
		myid=getIntent().getStringExtra("myid");
		id=getIntent().getStringExtra("id");
		beizhu=(LinearLayout)findViewById(R.id.beizhu);
		userSetting=(LinearLayout)findViewById(R.id.user_setting);
		recommend=(LinearLayout)findViewById(R.id.recommend);
		userInfo=(LinearLayout)findViewById(R.id.user_info);
		cancelAttention=(Button)findViewById(R.id.cancel_attention);
		report=findViewById(R.id.report);
		//设置监听器
		beizhu.setOnClickListener(this);
		userSetting.setOnClickListener(this);
		userInfo.setOnClickListener(this);
		recommend.setOnClickListener(this);
		cancelAttention.setOnClickListener(this);
		report.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.user_info :
				// Each value is copied straight from this activity's own Intent extras; an absent
				// extra is passed on as null.
				Intent intent=new Intent(UserMoreSettingActivity.this,InfoDetailActivity.class);
				intent.putExtra("name",getIntent().getStringExtra("name"));
				intent.putExtra("phoneNum",getIntent().getStringExtra("phoneNum"));
				intent.putExtra("rank",getIntent().getStringExtra("rank"));
				intent.putExtra("gender",getIntent().getStringExtra("gender"));
				intent.putExtra("school",getIntent().getStringExtra("school"));
				intent.putExtra("city",getIntent().getStringExtra("city"));
				startActivity(intent);
				break;
			case R.id.cancel_attention:
				new AlertDialog.Builder(UserMoreSettingActivity.this).setTitle("确定要取消关注吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Disabled so that only one request runs at a time; onPostExecute
								// enables it again only on failure.
								cancelAttention.setEnabled(false);
								new deleteAttention().execute();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).create().show();
				break;
			default:
				break;
		}
	}

	/**
	 * 异步取消关注
	 */
	class deleteAttention extends AsyncTask<String, String, String>{
		/**
		 * Written in doInBackground and read in onPostExecute; a null value there counts as
		 * failure.
		 */
		JSONObject json=null;
		protected String doInBackground(String... params) {
			String url_delete_attention=SpeechApp.SERVER + "/android_connect/delete_attention.php";
			List<NameValuePair> paramters=new ArrayList<NameValuePair>();
			paramters.add(new BasicNameValuePair("user_id", myid));
			paramters.add(new BasicNameValuePair("attention_id", id));
			JSONParser jParser=new JSONParser();
			json=jParser.makeHttpRequest(url_delete_attention, "GET", paramters);
			return null;
		}
		protected void onPostExecute(String result) {
			// optInt returns 0 when "success" is missing, so only an explicit 1 counts as success.
			if(json==null || json.optInt("success")!=1){
				Toast.makeText(UserMoreSettingActivity.this,"取消关注失败",Toast.LENGTH_SHORT).show();
				cancelAttention.setEnabled(true);
				return;
			}
			Toast.makeText(UserMoreSettingActivity.this,"取消关注成功",Toast.LENGTH_SHORT).show();
			SharedPreferences sp=getSharedPreferences("user",MODE_APPEND);
			// A copy is edited and written back, rather than the set instance that getStringSet
			// returns; the key is "attention" in the "user" preferences.
			Set<String> attentionSet=new HashSet<String>(sp.getStringSet("attention",new HashSet<String>()));
			attentionSet.remove(id);
			sp.edit().putStringSet("attention",attentionSet).commit();
			// Requires UserInfoActivity.activity to be set, since it is used without a null check,
			// unlike AddContactActivity below.
			UserInfoActivity.activity.finish();
			UserInfoActivity.activity=null;
			if(AddContactActivity.activity!=null){
				AddContactActivity.activity.finish();
				AddContactActivity.activity=null;
			}
			finish();
		}
	}
}
