/*
 * Declares a Fragment with no members, so it keeps every default Fragment behavior.
 */
package com.a007.robot.icanhelp.fragment;

import android.support.v4.app.Fragment;

public class CommunityMineFragment extends Fragment {

}
