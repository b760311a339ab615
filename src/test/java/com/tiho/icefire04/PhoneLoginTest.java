package com.tiho.icefire04;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvemex.account.Dialog.MyNormalLoginDialog;
import com.calvemex.account.ui.LoginActivity;
import com.lanritro.libchannel.InitUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginTest extends AppTest {
    /**
     * Set afresh by openPhoneDialog before each test, so no test sees another's dialog.
     */
    private LoginActivity login;
    private MyNormalLoginDialog dialog;
    private EditText phone;
    private EditText code;
    private TextView codeButton;

    @Before
    public void openPhoneDialog() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // RIGHT from the initial login_btn3 focuses login_btn2, which opens the phone dialog.
        press(login, KEYCODE_DPAD_RIGHT);
        press(login, KEYCODE_DPAD_CENTER);
        dialog = (MyNormalLoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        phone = dialog.findViewById(R.id.bind_input_phone);
        code = dialog.findViewById(R.id.bind_input_code);
        codeButton = dialog.findViewById(R.id.bind_code_btn);
    }

    private void ok(int id) {
        // The view must hold focus first, or the OK key would act on whatever was focused before.
        dialog.findViewById(id).requestFocus();
        press(dialog, KEYCODE_DPAD_CENTER);
    }

    @Test
    public void codeLoginStartsTheGameAndFinishesTheLoginScreen() throws Exception {
        String number = "13912345678";
        phone.setText(number);
        ok(R.id.bind_code_btn);
        // The countdown only starts once the code request succeeds, so this waits for the server.
        await(() -> "59s后重新获取".equals(codeButton.getText().toString()));
        idleFor(1);
        assertEquals("58s后重新获取", codeButton.getText().toString());
        // A second press during the countdown must not restart it. The label reads 58s, so
        // idleFor(58) brings it back to get_code. A restart at 59 or 60 would still leave a
        // countdown label.
        ok(R.id.bind_code_btn);
        idleFor(58);
        assertEquals(login.getString(R.string.get_code), codeButton.getText().toString());

        ok(R.id.user_bind);
        // An empty code is refused locally before any request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        code.setText("wrong");
        ok(R.id.user_bind);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(server.smsCode(number));
        ok(R.id.user_bind);
        Intent game = awaitStarted();
        assertEquals("com.great.activity_intent.Intent_Demo1_Result3", game.getAction());
        // The default of -2 makes a missing "uid" extra fail instead of matching.
        assertEquals(InitUtil.getInstance().getUid(), game.getIntExtra("uid", -2));
        assertEquals(number, InitUtil.getInstance().getAccount());
        assertFalse(dialog.isShowing());
        // Finishing can come after the game starts, so the test waits for it.
        await(() -> login.isFinishing());
        await(() -> server.received.contains("GET api.game.example/account/bind"));
    }

    @Test
    public void emptyCodeReplyShowsBusyAndStartsNoCountdown() throws Exception {
        // The next code request gets an empty reply, which must give the busy toast and start no
        // countdown.
        server.answerNextEmpty("POST /account/code");
        phone.setText("13912345678");
        ok(R.id.bind_code_btn);
        await(() -> "系统繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login.getString(R.string.get_code), codeButton.getText().toString());
    }

    @Test
    public void wrongNumberAndOfflineAreRefusedAndBackClearsTheFields() {
        // A five-digit number is refused by both buttons before any request.
        phone.setText("12345");
        ok(R.id.bind_code_btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ok(R.id.user_bind);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        code.setText("123456");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.setText("13912345678");
        // Toasts are cleared so that the count covers only the two presses below.
        ShadowToast.reset();
        ok(R.id.bind_code_btn);
        ok(R.id.user_bind);
        // Each press gives one offline toast, and the unchanged label shows no countdown began.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("网络连接已断开，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.get_code), codeButton.getText().toString());
        // Back closes the dialog and empties both fields but leaves the login screen open.
        press(dialog, KEYCODE_BACK);
        assertFalse(dialog.isShowing());
        assertEquals("", phone.getText().toString());
        assertEquals("", code.getText().toString());
        assertFalse(login.isFinishing());
    }
}
