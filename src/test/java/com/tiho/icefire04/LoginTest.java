package com.tiho.icefire04;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import com.calvemex.account.Dialog.AgreementDialog;
import com.calvemex.account.Dialog.FirstOpenAppTipsDialog;
import com.calvemex.account.ui.LoginActivity;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so its first dialog and initial
     * focus exist before any key is pressed.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * findFocus gives null when nothing holds focus, so a caller's getId() then throws instead of
     * failing an assertion.
     */
    private View focused(LoginActivity login) {
        return login.getWindow().getDecorView().findFocus();
    }

    /**
     * The int extra is widened to long for the comparison, so a missing "uid" extra reads as -1
     * and fails. For game_data only its presence is checked here.
     */
    private void assertGame(Intent intent, long uid) {
        assertEquals("com.great.activity_intent.Intent_Demo1_Result3", intent.getAction());
        assertEquals(uid, intent.getIntExtra("uid", -1));
        assertNotNull(intent.getStringExtra("game_data"));
    }

    @Test
    public void firstOpenShowsTipsAndTheBoxGatesTheButtons() {
        LoginActivity login = open();
        Dialog tips = ShadowDialog.getLatestDialog();
        // Only the first open shows the tips, and there the box starts ticked.
        assertTrue(tips instanceof FirstOpenAppTipsDialog && tips.isShowing());
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());
        press(tips, KEYCODE_DPAD_CENTER);
        assertFalse(tips.isShowing());

        // On the second open in the same test the box starts unticked and focus rests on
        // login_btn3, the WeChat QR button, which the QR tests start from with OK.
        LoginActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
        assertEquals(R.id.login_btn3, focused(again).getId());
        // With the box unticked, OK on the QR button must not reveal wxlogin_bg.
        press(again, KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, again.findViewById(R.id.wxlogin_bg).getVisibility());
        // DOWN reaches the checkbox and OK ticks it.
        press(again, KEYCODE_DPAD_DOWN);
        press(again, KEYCODE_DPAD_CENTER);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void focusWalksAsOnKeyDownSays() {
        LoginActivity login = open();
        // Each pair is {key, id that must hold focus after it}, starting from login_btn3. RIGHT
        // cycles 3, 2, 1 and back to 3, and LEFT runs the reverse. DOWN reaches the checkbox, LEFT
        // and RIGHT wrap between it and user_notice, and UP from either lands on login_btn1.
        int[][] walk = {{KEYCODE_DPAD_RIGHT, R.id.login_btn2}, {KEYCODE_DPAD_RIGHT, R.id.login_btn1},
                {KEYCODE_DPAD_RIGHT, R.id.login_btn3}, {KEYCODE_DPAD_LEFT, R.id.login_btn1},
                {KEYCODE_DPAD_LEFT, R.id.login_btn2}, {KEYCODE_DPAD_LEFT, R.id.login_btn3},
                {KEYCODE_DPAD_DOWN, R.id.checkbox}, {KEYCODE_DPAD_RIGHT, R.id.user_notice},
                {KEYCODE_DPAD_LEFT, R.id.checkbox}, {KEYCODE_DPAD_UP, R.id.login_btn1},
                {KEYCODE_DPAD_DOWN, R.id.checkbox}, {KEYCODE_DPAD_LEFT, R.id.user_notice},
                {KEYCODE_DPAD_UP, R.id.login_btn1}};
        for (int[] step : walk) {
            press(login, step[0]);
            assertEquals(step[1], focused(login).getId());
        }
    }

    @Test
    public void noticeOpensAgreementAndBackQuitsAfterConfirming() {
        LoginActivity login = open();
        // DOWN then RIGHT puts focus on user_notice, where OK opens the agreement.
        press(login, KEYCODE_DPAD_DOWN);
        press(login, KEYCODE_DPAD_RIGHT);
        press(login, KEYCODE_DPAD_CENTER);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals(AgreementDialog.class, agreement.getClass());
        assertTrue(agreement.isShowing());
        press(agreement, KEYCODE_BACK);
        assertFalse(agreement.isShowing());

        // The subscription is made before Back, so bus.get(0) is the first BusData posted after
        // that point.
        List<String> bus = new ArrayList<>();
        RxBus.get().toObservable(BusData.class).subscribe(data -> bus.add(data.data));
        press(login, KEYCODE_BACK);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出游戏？", shadowOf(ask).getMessage().toString());
        // The neutral button is the one that confirms leaving.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // idleFor(1) lets the work posted by the click run before finishing and the bus are
        // checked.
        idleFor(1);
        assertTrue(login.isFinishing());
        assertEquals("exit", bus.get(0));
    }

    @Test
    public void visitorLoginStartsTheGameWithTheServersUid() throws Exception {
        LoginActivity login = open();
        // LEFT from login_btn3 focuses login_btn1, the visitor login.
        press(login, KEYCODE_DPAD_LEFT);
        press(login, KEYCODE_DPAD_CENTER);
        Intent game = awaitStarted();
        long uid = server.visitorUid(InitUtil.getInstance().getUUID());
        assertGame(game, uid);
        assertTrue(login.isFinishing());
        assertEquals(3, InitUtil.getInstance().getLoginType());
        // The WeChat test expects the same prefix with asaction=1, so the last field tells the two
        // logins apart.
        await(() -> server.events.stream().anyMatch(e -> e.startsWith("astype=2&asfrom=-1&asaction=3")));

        // A second visitor login from a fresh screen must reuse the uid, not obtain a new one.
        LoginActivity again = open();
        press(again, KEYCODE_DPAD_LEFT);
        press(again, KEYCODE_DPAD_CENTER);
        assertGame(awaitStarted(), uid);
    }

    @Test
    public void weChatQrLoginStartsTheGame() throws Exception {
        LoginActivity login = open();
        press(login, KEYCODE_DPAD_CENTER);
        // The progress view shows at once and gives way to the wxlogin panel when the QR image
        // arrives.
        assertEquals(View.VISIBLE, login.findViewById(R.id.wx_progress).getVisibility());
        await(() -> login.findViewById(R.id.wxlogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.wx_progress).getVisibility());
        idleFor(3);
        Intent game = awaitStarted();
        assertGame(game, 10001);
        assertTrue(game.getStringExtra("game_data").length() > 0);
        await(() -> server.events.stream().anyMatch(e -> e.startsWith("astype=2&asfrom=-1&asaction=1")));
    }

    @Test
    public void backHidesTheQrPanel() throws Exception {
        LoginActivity login = open();
        press(login, KEYCODE_DPAD_CENTER);
        await(() -> login.findViewById(R.id.wxlogin).getVisibility() == View.VISIBLE);
        String userInfo = "GET account.example/account/wx/userinfo";
        // The number of userinfo requests at the moment Back is pressed, compared again at the
        // end.
        int asked = Collections.frequency(server.received, userInfo);
        press(login, KEYCODE_BACK);
        assertEquals(View.GONE, login.findViewById(R.id.wxlogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.wxlogin_bg).getVisibility());
        // Back here only closes the QR panel and must not open the exit AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The QR sign-in is stopped: no scan result later logs in.
        idleFor(3);
        // idleFor(3) passes the 3000 ms scan delay, the sleep gives any background thread time,
        // and idleFor(1) runs whatever it posted. An unchanged request count and no started
        // activity show that no late scan result was acted on.
        Thread.sleep(1000);
        idleFor(1);
        assertEquals(asked, Collections.frequency(server.received, userInfo));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedLoginGoesStraightToTheGame() throws Exception {
        // With a uid stored before the screen opens, the login buttons are skipped and the game
        // starts on its own.
        InitUtil.getInstance().setUid(10001);
        LoginActivity login = open();
        assertGame(awaitStarted(), 10001);
        assertTrue(login.isFinishing());
    }

    @Test
    public void offlineLoginsToastAndStop() {
        LoginActivity login = open();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        press(login, KEYCODE_DPAD_CENTER);
        assertEquals("网络连接已断开，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.wxlogin_bg).getVisibility());
        // Clearing the toast makes the next assertion depend on the visitor button's own toast,
        // not the earlier one.
        ShadowToast.reset();
        press(login, KEYCODE_DPAD_LEFT);
        press(login, KEYCODE_DPAD_CENTER);
        assertEquals("网络连接已断开，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // idleFor(5) gives any delayed work time to run; nothing may start.
        idleFor(5);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
