/*
 * Serves as an entry screen that launches IceFireDefensive and then removes itself.
 */
package com.ixnozo.icefire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tiho.icefire04.R;

/**
 * Login screen that opens the game activity on a click, or on DPAD_CENTER or ENTER key-up.
 */
public class LoginTestActivity extends Activity {

    private ImageView loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_1);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setEnabled(true);
        initListener();
    }

    private void initListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGame();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key-down is consumed without calling super, BACK included, so default handling
        // such as closing the screen never runs and all actions wait for key-up.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            toGame();
        }
        return true;
    }

    private void toGame() {
        Intent i = new Intent(this, IceFireDefensive.class);
        startActivity(i);
        // Finishing takes this screen off the back stack, so backing out of the game does not
        // return here.
        finish();
    }


}
