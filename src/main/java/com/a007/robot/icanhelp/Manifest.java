/*
 * Exposes one custom permission name as a string constant.
 */
package com.a007.robot.icanhelp;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.a007.robot.icanhelp.permission.JPUSH_MESSAGE";
    }
}
