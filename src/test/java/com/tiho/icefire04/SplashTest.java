package com.tiho.icefire04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.calvemex.account.ui.LoginActivity;
import com.ixnozo.icefire.SplashActivity;
import com.lanritro.libchannel.UploadGamingTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTest {

    private Activity launchFromLauncher() throws Exception {
        // MAIN plus LAUNCHER limited to this package resolves to the launcher activity, which must
        // be SplashActivity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return launch(main);
    }

    @Test
    public void splashAdLeadsToLogin() throws Exception {
        // The count before launch marks where the splash's own event lands in the list.
        int before = server.events.size();
        Activity splash = launchFromLauncher();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(UploadGamingTime.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(((ViewGroup) splash.findViewById(R.id.adRoot)).getChildCount() > 0);
        await(() -> server.events.size() > before);
        assertTrue(server.events.get(before).startsWith("astype=1&asfrom=-1&asaction=-1"));
        idleFor(4);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(1);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void okSkipsTheAd() throws Exception {
        Activity splash = launchFromLauncher();
        press(splash, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheExitDialogInsteadOfTheAd() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launchFromLauncher();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接已断开，请检查网络连接", shadowOf(dialog).getMessage().toString());
        // No ad view is added while offline.
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.adRoot)).getChildCount());
        // idleFor(10) runs well past the ad's length; the splash must still neither move on nor
        // finish.
        idleFor(10);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
