/*
 * Binds ForgetPasswordActivity2's two text fields and confirm button to their views and releases
 * them on unbind; the one-argument constructor looks them up in the activity's decor view.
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

public class ForgetPasswordActivity2_ViewBinding implements Unbinder {
    private ForgetPasswordActivity2 target;

    @UiThread
    public ForgetPasswordActivity2_ViewBinding(ForgetPasswordActivity2 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPasswordActivity2_ViewBinding(ForgetPasswordActivity2 target, View source) {
        this.target = target;
        // Each lookup fails, naming the quoted field, when the id is absent or the view has a
        // different type, so a layout change shows up at bind time.
        target.password_new = Utils.findRequiredViewAsType(source, R.id.text_password_new, "field 'password_new'",
                EditText.class);
        target.password_confirm = Utils.findRequiredViewAsType(source,
                R.id.text_password_confirm, "field 'password_confirm'", EditText.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.button_confirm_password, "field 'button'",
                Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ForgetPasswordActivity2 target = this.target;
        // Unbinding twice throws, and after unbind the activity's three bound fields are null, so
        // any later use of them in the activity fails.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.password_new = null;
        target.password_confirm = null;
        target.button = null;
    }
}
