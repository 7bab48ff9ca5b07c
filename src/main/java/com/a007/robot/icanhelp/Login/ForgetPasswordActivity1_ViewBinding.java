/*
 * Wires ForgetPasswordActivity1's three annotated fields to their views and clears them again on
 * unbind; the one-argument constructor searches the activity's decor view.
 */
package com.a007.robot.icanhelp.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.a007.robot.icanhelp.R;

public class ForgetPasswordActivity1_ViewBinding implements Unbinder {
    private ForgetPasswordActivity1 target;

    @UiThread
    public ForgetPasswordActivity1_ViewBinding(ForgetPasswordActivity1 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPasswordActivity1_ViewBinding(ForgetPasswordActivity1 target, View source) {
        this.target = target;
        // findRequiredViewAsType fails, naming the quoted field, if the id is missing from the
        // layout or the view is of another type.
        target.text_phone = Utils.findRequiredViewAsType(source, R.id.text_user_phone, "field 'text_phone'",
                EditText.class);
        target.text_verify_code = Utils.findRequiredViewAsType(source,
                R.id.verify_code, "field 'text_verify_code'", EditText.class);
        target.button_next = Utils.findRequiredViewAsType(source,
                R.id.button_next_step, "field 'button_next'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ForgetPasswordActivity1 target = this.target;
        // A second unbind throws instead of passing silently. The target reference is cleared
        // before the fields, so this binding cannot be reused.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.text_phone = null;
        target.text_verify_code = null;
        target.button_next = null;
    }
}
