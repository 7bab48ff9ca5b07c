/*
 * Profile screen: onCreateView inflates the layout, wires click handlers and opens the "user"
 * preferences, and onResume then refills the avatar, name and school from them. Each tappable area
 * opens its own activity; the sign-in area first checks the network and shows a prepared toast
 * when there is none. onCreateView must set sp before initData reads it, and onResume always comes
 * after it.
 */
package com.a007.robot.icanhelp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.NetworkUtils;
import com.a007.robot.icanhelp.Util.UserImageUtil;
import com.a007.robot.icanhelp.profileActivity.AskQuestionHistory.AskQuestionActivity;
import com.a007.robot.icanhelp.profileActivity.Collection.CollectionActivity;
import com.a007.robot.icanhelp.profileActivity.PersonalInfoActivity;
import com.a007.robot.icanhelp.profileActivity.blog.BlogActivity;
import com.a007.robot.icanhelp.profileActivity.setting.SettingActivity;
import com.a007.robot.icanhelp.profileActivity.sigin.SignInStatusActivity;

public class ProfileFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout profileView;
	private TextView MyBlogView;
	private TextView profileName;
	private ImageView profileimg;
	private LinearLayout collectView;
	private LinearLayout SignInView;
	/**
	 * initView binds both fields to the same R.id.signin view.
	 */
	private TextView signIn,signin;
	private LinearLayout answerView;
	private LinearLayout MyHelpView;
	private LinearLayout checkView;
	private LinearLayout attentionView;
	private LinearLayout followerView;
	private TextView followerNum;
	private TextView attentionNum;
	private LinearLayout rankView;
	private LinearLayout settingView;
	private TextView profileSchool;
	/**
	 * Created again on each resume, in initData.
	 */
	private UserImageUtil userImageUtil;//头像加载
	SharedPreferences sp,sp_question;
	SharedPreferences.Editor editor,editor_question;
	Toast toast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.fragment_profile1, container,false);

		// initView only touches views and the toast; preference reads come later, in initData,
		// once sp is set below.
		initView(view);
		// Both pairs open the same "user" file in MODE_PRIVATE, so the two editors write to one file.
		sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
		editor=sp.edit();
		sp_question=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
		editor_question=sp_question.edit();

		return view;
	}

	private void initView(View view){
		profileimg=(ImageView)view.findViewById(R.id.profileimg);
		SignInView=(LinearLayout)view.findViewById(R.id.signinView);
		profileView=(RelativeLayout)view.findViewById(R.id.profileView);
		MyBlogView=(TextView)view.findViewById(R.id.MyBlogView);
		settingView=(LinearLayout)view.findViewById(R.id.settingView);
		collectView=(LinearLayout)view.findViewById(R.id.collectView);
		answerView=(LinearLayout)view.findViewById(R.id.answerView);
		signIn=(TextView)view.findViewById(R.id.signin);
		profileName=(TextView)view.findViewById(R.id.profileName);
		profileSchool=(TextView)view.findViewById(R.id.profileSchool);
		signin=(TextView)view.findViewById(R.id.signin);


		MyBlogView.setOnClickListener(this);
		SignInView.setOnClickListener(this);
		profileView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		collectView.setOnClickListener(this);
		answerView.setOnClickListener(this);
		// Made once here and shown again on each failed network check.
		toast=Toast.makeText(getActivity(),"请检查网络",Toast.LENGTH_SHORT);

	}
	
	/**
	 * A missing key gives an empty name or school rather than null.
	 */
	private void initData(){
		userImageUtil=new UserImageUtil(getActivity());
		userImageUtil.loadUserImage(profileimg);
		profileName.setText(sp.getString("realName", ""));
		profileSchool.setText(sp.getString("school",""));


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profileView:{
			Intent intent=new Intent(getActivity(), PersonalInfoActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.MyBlogView:{
			Intent intent=new Intent(getActivity(), BlogActivity.class);
			startActivity(intent);
			break;
		}
		// Without a connection, only the toast appears and no screen opens.
		case R.id.signinView:{
			//判断是否联网
				if (!NetworkUtils.isNetworkConnected(getActivity())){
					toast.show();
				}
				else {
					//跳转到签到状态界面
					Intent intent=new Intent(getActivity(), SignInStatusActivity.class);
					startActivity(intent);
				}
			break;
		}
		case R.id.settingView:{
			Intent intent=new Intent(getActivity(), SettingActivity.class);
			Bundle bundle = new Bundle();
			// versionCode travels as a String under the key "one".
			bundle.putString("one", Integer.toString(MainActivity.versionCode));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

		case R.id.collectView:{
			Intent intent=new Intent(getActivity(), CollectionActivity.class);
			// Passes 0 when no id has been stored.
			intent.putExtra("id", sp.getInt("id", 0));
			startActivity(intent);
			break;
		}
		case R.id.answerView:{
			Intent intent=new Intent(getActivity(), AskQuestionActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so values saved in the preferences while
		// another screen was open are shown.
		initData();
	}
}
