/*
 * Handles broadcasts from the JPush SDK and acts only when the user opens a notification: it
 * parses the notification's extra JSON and starts one of two detail screens. The "type" field
 * picks the screen: "1" opens the question detail screen, and any other value, including a missing
 * one, opens the help-message detail screen. Each branch copies a fixed set of JSON fields into
 * intent extras, and a parse failure or any missing field drops the open without a screen.
 */
package com.a007.robot.icanhelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.a007.robot.icanhelp.Adapters.Help_message_detail;
import com.a007.robot.icanhelp.profileActivity.AnswerPush.QuestionDetailActivity;
import com.wangjie.androidbucket.services.network.http.ABHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver{
    /**
     * Shared slots reused by both branches, so mcontext holds the "id" value in one branch and the
     * "context" value in the other.
     */
    private String mcontext,name,image,time,title,type;
    private JSONObject json;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // custom messages are ignored

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // received notifications are ignored until opened

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            try {
                // An absent extra becomes an empty string, which the JSONObject constructor
                // rejects, so the method logs and returns.
                json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
                // a push without "type" opens the help request below
                type = json.optString("type");
            }catch (JSONException e){
                Log.e(ABHttpUtil.TAG, "Get message extra JSON error!");
                return;
            }
            // optString gives "" for a missing key, so only an explicit "1" reaches the question
            // branch.
            if ("1".equals(type)) {
                try {
                    // getString throws on any absent key, so one missing field cancels the whole
                    // launch.
                    mcontext = json.getString("id");
                    name = json.getString("name");
                    image = json.getString("face_image");
                    time = json.getString("time");
                    title = json.getString("question");
                } catch (JSONException e) {
                    return;
                }
                Intent i = new Intent(context, QuestionDetailActivity.class);
                i.putExtra("user_id", mcontext);
                i.putExtra("user_name", name);
                i.putExtra("user_image", image);
                i.putExtra("time", time);
                i.putExtra("question", title);
                // The receiver's context is not an Activity, so starting an activity from it needs
                // NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else{
                try{
                    // This payload uses different key names from the question branch, such as
                    // head_image, user_name and context.
                    image = json.getString("head_image");
                    name = json.getString("user_name");
                    time = json.getString("time");
                    title = json.getString("title");
                    mcontext = json.getString("context");
                }catch (JSONException e){
                    return;
                }
                Intent i = new Intent(context, Help_message_detail.class);
                i.putExtra("detailhead", image);
                i.putExtra("detailname", name);
                i.putExtra("detailtime", time);
                i.putExtra("detailtitle", title);
                i.putExtra("detailcontext", mcontext);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
