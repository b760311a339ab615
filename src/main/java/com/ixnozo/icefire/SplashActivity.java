/*
 * Runs the launch splash. It records the start time for analytics and starts the gaming-time
 * upload service. It then either plays a channel splash ad or, with no network, shows a blocking
 * dialog that ends the process. When the ad reports completion, checkUpdate hands straight over to
 * LoginActivity and this activity finishes. Key presses go to the ad controller while one exists,
 * and the update dialog leads either to a download or, when skipped, to the same login screen.
 */
package com.ixnozo.icefire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calvemex.account.ui.LoginActivity;
import com.calvemex.account.util.DeviceInfo;
import com.ixnozo.icefire04.BuildConfig;
import com.lanritro.libchannel.ChannelAdManager;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.IAdController;
import com.lanritro.libchannel.IAdListener;
import com.lanritro.libchannel.UploadGamingTime;
import com.tiho.icefire04.R;

public class SplashActivity extends Activity implements IAdListener {
    private boolean isAdEnd;
    private boolean isUpdateEnd;
    private boolean isInstalling = false;
    private String downPath;
    private String downPathTemp;
    private String apkName = null;
    private IAdController splashAdController;
    private long startTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("iceFireTag", "onCreate:SplashActivity ");
        setContentView(R.layout.activity_splash);
        ViewGroup adRoot = findViewById(R.id.adRoot);
        // Kept locally so onAdComplete can log the milliseconds elapsed since this moment.
        startTime = System.currentTimeMillis();
        DataPoint.startTime = startTime;
        DataPoint.channelType = BuildConfig.CHANNEL_TYPE;
        startUploadTime();
        // With no network, no ad controller is created, so splashAdController stays null and the
        // null checks in onRestart and onKeyDown fall back to default behaviour.
        if (!DeviceInfo.isNetworkAvailable(this)) {
            showNoNetDialog();
        } else {
            splashAdController = ChannelAdManager.getInstance().createSplashAdController();
            splashAdController.loadIntoView(this, adRoot);
            // This activity is the listener, so onAdComplete is what moves on to the login screen.
            splashAdController.startAd(this);
        }
        fetchUpdate();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isInstalling) startGame();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (splashAdController != null) splashAdController.onActivityRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an ad controller exists, it decides whether the key is consumed; without one,
        // normal activity handling applies.
        if (splashAdController != null)
            return splashAdController.onKeyDown(keyCode, event);
        else
            return super.onKeyDown(keyCode, event);
    }

    private void showNoNetDialog() {
        new AlertDialog
                .Builder(this)
                .setMessage("网络连接已断开，请检查网络连接")
                .setCancelable(false)
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // System.exit(0) ends the whole process after finishing, not just this
                        // screen.
                        finish();
                        System.exit(0);
                    }
                }).show();
    }

    private void startGame() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void checkUpdate() {
        startGame();
    }

    private void fetchUpdate() {
    }

    /**
     * The dialog can't be cancelled, so the player must choose download or skip; skip goes to the
     * login screen just as a finished ad does.
     */
    private void showNewVersion(final String fName) {
        new AlertDialog.Builder(this)
                .setMessage("发现新版本，是否下载安装")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(fName);
                    }
                })
                .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGame();
                    }
                }).setCancelable(false).show();
    }

    private void startDownload(String fName) {
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError() {

    }

    @Override
    public void onAdComplete() {
        isAdEnd = true;
        checkUpdate();
        // Logs the milliseconds between onCreate and the end of the ad.
        Log.d("goodMetalTag", "onAdComplete: " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onAdStarted() {

    }

    private void startUploadTime() {
        // Sends analytics event 1, then starts UploadGamingTime as a started service, so it is not
        // bound to this activity's lifetime.
        DataPoint.uploadAnalysisOnePara(1);
        Intent intent = new Intent(this,UploadGamingTime.class);
        startService(intent);
    }
}
