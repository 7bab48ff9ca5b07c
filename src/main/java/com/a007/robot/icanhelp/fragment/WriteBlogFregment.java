/*
 * A full-screen, title-less dialog lets the user pick a blog post type. The photo, video and text
 * buttons each start WriteBlogActivity with the user id and a "fileType" extra, close the dialog
 * and apply a slide transition. The voice button instead passes "voice" to the hosting activity
 * through the listener captured in onAttach. Cancel only closes the dialog. The user id is read
 * from MainActivity.userID when the view is built.
 */
package com.a007.robot.icanhelp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.profileActivity.blog.WriteBlogActivity;

public class WriteBlogFregment extends DialogFragment implements View.OnClickListener {
    private Button cancel,photoButton,videoButton,textButton,voiceButton;
    private int user_id;

    public static final int REQUEST_CODE = 0;
    /**
     * Set in onAttach only when the host activity implements wBlogFragmentListener. Only the voice
     * button calls it.
     */
    private wBlogFragmentListener mwListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set. DialogFragment
        // sets that content after onCreateView returns, so this call is in time.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_blog_type, container,false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        // The user id is copied once, when the view is built. A later change to
        // MainActivity.userID is not seen until the view is recreated.
        user_id = MainActivity.userID;

        cancel = view.findViewById(R.id.cancelimg);
        photoButton = view.findViewById(R.id.photoimg);
        videoButton = view.findViewById(R.id.videoimg);
        textButton = view.findViewById(R.id.textimg);
        voiceButton = view.findViewById(R.id.voiceimg);


        cancel.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // By onStart the dialog and its window exist. Here the window is stretched to fill the
        // screen, anchored at the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 控制 Dialog 的位置
        params.gravity = Gravity.BOTTOM;
        // 控制 Dialog 的大小
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // A transparent background removes the default dialog frame, so only the inflated layout
        // is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * The channel through which the chosen type is handed back to the host; only "voice" is sent
     * this way.
     */
    public interface wBlogFragmentListener{
        void getDataFromDialogFragment(String str);
    }
    @Override
    public void onAttach(Activity activity) {
        try {
            mwListener = (wBlogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement this interface; the listener stays null.
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.cancelimg:
                getDialog().dismiss();
                break;
            case R.id.photoimg:

                // overridePendingTransition applies to the activity launch just made, so it has to
                // come after startActivity. The video and text cases repeat this same order.
                Intent photoIntent = new Intent(getActivity(), WriteBlogActivity.class);
                photoIntent.putExtra("id",user_id);
                photoIntent.putExtra("fileType","photo");
                this.startActivity(photoIntent);

                getDialog().dismiss();
                getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                break;
            case R.id.videoimg:
                Intent videoIntent = new Intent(getActivity(),WriteBlogActivity.class);
                videoIntent.putExtra("id",user_id);
                videoIntent.putExtra("fileType","video");
                this.startActivity(videoIntent);

                getDialog().dismiss();
                getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                break;
            case R.id.textimg:
                Intent i = new Intent(getActivity(),WriteBlogActivity.class);
                i.putExtra("id",user_id);
                i.putExtra("fileType","text");
                this.startActivity(i);

                getDialog().dismiss();
                getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                break;
            case R.id.voiceimg:
                // Voice does not open WriteBlogActivity; the host activity decides what to do with
                // the string.
                mwListener.getDataFromDialogFragment("voice");
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }

}
