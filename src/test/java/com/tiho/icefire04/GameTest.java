/*
 * Robolectric tests of the game activity, launched through its login intent, with the NativeGame
 * shadow recording native calls and JniCall and Bill recording further calls in their received
 * lists. Each test starts the game with uid 7 and save data, drives it through keys, static entry
 * points and activity results, then compares the recorded lists as strings.
 */
package com.tiho.icefire04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.calvemex.account.ui.LoginActivity;
import com.channel.sdk.PayActivity;
import com.core.JniCall;
import com.ixnozo.icefire.Bill;
import com.ixnozo.icefire.IceFireDefensive;
import com.ixnozo.icefire.LoginTestActivity;
import com.ixnozo.icefire.NewGuidePageDialog;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.PayManager;
import com.lanritro.libchannel.pay.PayItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.util.Base64;

import standin.NativeGame;

/**
 * Installs NativeGame as a Robolectric shadow for every test in this class.
 */
@Config(shadows = NativeGame.class)
public class GameTest extends AppTest {

    @Before
    public void clearCalls() {
        // These lists are static and persist across tests, so stale entries would break the exact
        // string comparisons.
        NativeGame.received.clear();
        JniCall.received.clear();
        Bill.received.clear();
    }

    private IceFireDefensive startGame() throws Exception {
        // launch resolves the action through the manifest; uid and game_data are the login extras,
        // which come back as loginSuccess uid=7 data=save.
        Intent intent = new Intent("com.great.activity_intent.Intent_Demo1_Result3").putExtra("uid", 7).putExtra("game_data", "save");
        return (IceFireDefensive) launch(intent);
    }

    private long guidesShown() {
        // Counts every guide dialog shown so far in this test, across all games launched.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewGuidePageDialog).count();
    }

    @Test
    public void gameGetsTheLoginOnTheGlThreadAndTheGuideClosesOnAnyKey() throws Exception {
        IceFireDefensive game = startGame();
        // The login is expected to be recorded already when launch returns, before any looper
        // idling.
        assertEquals("[loginSuccess uid=7 data=save]", JniCall.received.toString());
        assertTrue(game.getGLSurfaceView().isAttachedToWindow());
        NewGuidePageDialog guide = (NewGuidePageDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // A direction key shows that any key closes the guide, not only OK or Back.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(guide.isShowing());
        // Without the login extras, starting the game is expected to fail with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(IceFireDefensive.class).setup());
    }

    @Test
    public void guideShowsOnTheFirstFiveLaunchesOnly() throws Exception {
        for (int i = 0; i < 6; i++) {
            startGame();
        }
        // Six launches, five guides: the sixth launch is expected to show none.
        assertEquals(5, guidesShown());
    }

    @Test
    public void gamepadKeysReachTheNativeGame() throws Exception {
        IceFireDefensive game = startGame();
        // A lone key-down is consumed but adds no entry, since each press below yields exactly
        // one.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X)));
        press(game, KeyEvent.KEYCODE_BUTTON_X);
        press(game, KeyEvent.KEYCODE_BUTTON_1);
        // Example: BUTTON_1 and BUTTON_9 become clickNumber with their digit.
        press(game, KeyEvent.KEYCODE_BUTTON_9);
        assertEquals("[clickX, clickNumber 1, clickNumber 9]", NativeGame.received.toString());
    }

    @Test
    public void changeBgHidesOrPicksTheManual() throws Exception {
        IceFireDefensive game = startGame();
        // The manual image is the second child of the GL view's parent.
        ImageView manual = (ImageView) ((android.view.ViewGroup) game.getGLSurfaceView().getParent()).getChildAt(1);
        // Index 0 is a placeholder so the array is indexed by type directly; for example, type 2
        // expects manual_bg2.
        int[] backgrounds = {0, R.drawable.manual_bg1, R.drawable.manual_bg2, R.drawable.manual_bg3};
        // Counting down leaves bg1 as the last background set, which the hidden case then checks
        // is kept.
        for (int type = 3; type >= 1; type--) {
            IceFireDefensive.changeBg(type);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, manual.getVisibility());
            assertEquals(backgrounds[type], shadowOf(manual.getBackground()).getCreatedFromResId());
        }
        IceFireDefensive.changeBg(0);
        // Both 0 and an out-of-range 7 are expected to hide the manual without changing its
        // background.
        IceFireDefensive.changeBg(7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, manual.getVisibility());
        assertEquals(R.drawable.manual_bg1, shadowOf(manual.getBackground()).getCreatedFromResId());
    }

    @Test
    public void settingDialogLogsOutToTheLoginScreen() throws Exception {
        // The stored phone has to appear in the dialog's message.
        InitUtil.getInstance().initUserInfo("13800138000", 7);
        IceFireDefensive game = startGame();
        IceFireDefensive.showSetting();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) game.getFragmentManager().findFragmentByTag("BindDialog")).getDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("13800138000"));
        // Logging out is expected to clear the uid to -1, send loginOut, open LoginActivity and
        // finish the game.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-1, InitUtil.getInstance().getUid());
        assertTrue(JniCall.received.contains("loginOut"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void feedbackDialogShowsTheUid() throws Exception {
        // setUid alone is enough: the message and getLoginUid both read the stored 7, the latter
        // as a string.
        InitUtil.getInstance().setUid(7);
        IceFireDefensive game = startGame();
        IceFireDefensive.showFeedback();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) game.getFragmentManager().findFragmentByTag("FeedbackDialog")).getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("7"));
        assertEquals("7", IceFireDefensive.getLoginUid());
    }

    @Test
    public void keyIdIsTheSigningCertificatesSha1() throws Exception {
        startGame();
        // AppTest installs the server's certificate as the package signature, so getKeyId is
        // expected to be its Base64-encoded SHA-1.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(server.certificate);
        assertEquals(Base64.getEncoder().encodeToString(sha1), IceFireDefensive.getKeyId());
    }

    private void payAndAnswer(IceFireDefensive game) throws Exception {
        // Robolectric records the request instead of starting the screen, so the billing screen is
        // launched by hand with the recorded intent.
        IceFireDefensive.startPay(PayItem.payItems.get(3));
        ShadowActivity.IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PayManager.REQUEST_CODE, pay.requestCode);
        Activity screen = launch(pay.intent);
        // OK finishes the billing screen; its result code depends on PayActivity's paid flag.
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.isFinishing());
        // Hands the screen's result back to the game as the system would, under the recorded
        // request code.
        shadowOf(game).receiveResult(pay.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void payAnswersReachBillOnTheGlThread() throws Exception {
        IceFireDefensive game = startGame();
        // A null item is expected to start no billing screen.
        IceFireDefensive.startPay(null);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // With the default flag this first round is expected to fail, giving setPayFail.
        payAndAnswer(game);
        PayActivity.setPaid(true);
        try {
            payAndAnswer(game);
        } finally {
            // Reset in finally so the static flag cannot carry into other tests if the round
            // fails.
            PayActivity.setPaid(false);
        }
        // A result for the unrelated request code 5 has to add nothing, since PayManager returns
        // false for it.
        game.startActivityForResult(new Intent(game, LoginTestActivity.class), 5);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // onCreate is Bill's first entry, recorded when the game starts after the lists were
        // cleared.
        assertEquals("[onCreate, setPayFail, setPayOK]", Bill.received.toString());
    }

    @Test
    public void coinsAndExitReachTheGame() throws Exception {
        IceFireDefensive game = startGame();
        // Only the second and third arguments are expected to reach nativeAddCoin.
        IceFireDefensive.addCoinMsg(1, 2, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[nativeAddCoin 2 3]", NativeGame.received.toString());
        IceFireDefensive.exitMsg();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        // Exiting is expected to store a positive exitTime in the Time preferences.
        assertTrue(game.getSharedPreferences("Time", 0).getLong("exitTime", 0) > 0);
    }

    @Test
    public void loginTestScreenOpensTheGameOnClickOrOk() {
        LoginTestActivity test = Robolectric.buildActivity(LoginTestActivity.class).setup().get();
        // Both the button click and OK are expected to open the game.
        test.findViewById(R.id.login_btn).performClick();
        assertEquals(IceFireDefensive.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LoginTestActivity again = Robolectric.buildActivity(LoginTestActivity.class).setup().get();
        press(again, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(IceFireDefensive.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only the OK path is checked for finishing the test screen.
        assertTrue(again.isFinishing());
    }
}
