package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;

/**
 * Sets no content view and overrides nothing, so it shows an empty window.
 */
public class ReadBlogActivity extends Activity{
}
