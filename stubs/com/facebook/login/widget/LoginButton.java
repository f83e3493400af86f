// Stand-in for the Facebook SDK's login button: no sign-in service here, so a press ends in the
// registered callback's onError.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press always ends in onError here, unlike the SDK, which starts a sign-in.
                callback.onError(new FacebookException("No sign-in service"));
            }
        });
    }
}
