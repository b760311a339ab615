/*
 * Hosts the Cocos2d-x game and connects it to Android through static methods that need no
 * instance. These methods either post numbered messages to a main-thread Handler or run UI work
 * with runOnUiThread. Calls back into the game are queued onto the GL thread first. onCreate must
 * run first: it sets mInstance and the shared handler, which the static methods use, and init then
 * rebuilds the content view around the GL surface and the guide image that changeBg switches.
 * Purchases go through PayManager, and onPaySuccess or onPayFailed forwards the outcome to Bill on
 * the GL thread.
 */
package com.ixnozo.icefire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.JniCall;
import com.game.util.GameData;
import com.calvemex.account.bind.BindDialog;
import com.calvemex.account.bind.DialogShow;
import com.calvemex.account.ui.LoginActivity;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.PayManager;
import com.lanritro.libchannel.pay.IPayManager;
import com.lanritro.libchannel.pay.IPayResult;
import com.lanritro.libchannel.pay.PayItem;
import com.tiho.icefire04.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

public class IceFireDefensive extends Cocos2dxActivity implements BindDialog.BindCallBack, IPayResult {

    /**
     * Resource counters written by Loaddata, kept static so they can be read without a reference
     * to the activity.
     */
    public static int gold;
    public static int diamond;
    public static int bomb;
    public static int egg;
    public static int card;
    private static final String GUIDE_TIMES = "guideTimes";

    /**
     * Created in onCreate on the main thread, so every message is handled there; the static
     * senders dereference it without a check, so they fail with a NullPointerException if called
     * before onCreate.
     */
    private static Handler handler;
    private ProgressDialog mProgressDialog;

    /**
     * Set in onCreate; the static methods reach the activity through it, and showFeedback and
     * showSetting return early while it is still null.
     */
    public static IceFireDefensive mInstance;
    private int mType = -1;
    private Cocos2dxGLSurfaceView mGLSurfaceView = null;
    private boolean isEarnedReward = false;
    private static ImageView manualImg;
    private static TextView manualText;
    private GameData mData;
    public static String mProvidersID;
    private IPayManager payManager;
    private Cocos2dxGLSurfaceView mGLView;

    static public String getBaseUrl() {
        return "https://game.example";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    private static native void clickNumber(int id);
    private static native void clickX();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down for BUTTON_X is consumed so the default handling never sees the press and the
        // game action fires once, on key-up.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            // Key events arrive on the UI thread, so the native call is posted to the GL thread
            // where the game runs.
            this.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    IceFireDefensive.clickX();
                }
            });
            return true;

        } else if (keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_9) {
            // gamepad buttons 1..9 map to numbers 1..9
            this.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    // KEYCODE_BUTTON_1 is 188, so subtracting 187 gives 1 for that button and 9
                    // for KEYCODE_BUTTON_9, which is 196.
                    IceFireDefensive.clickNumber(keyCode - 187);
                }
            });
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_1) {
            this.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    IceFireDefensive.clickX();
                }
            });
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Packs the request into a GameData and sends it as message 1, which reaches payIAP on the
     * main thread and ends in addCoin on the GL thread.
     */
    public static void addCoinMsg(int auto_Manual, int type, int location)
    {
        Message msg = new Message();
        msg.what = 1;
        GameData gameData = new GameData();
        gameData.type = type;
        gameData.auto_Manual = auto_Manual;
        gameData.location = location;
        msg.obj = gameData;
        handler.sendMessage(msg);
    }

    public static void startPay(PayItem item) {
        if (null == item) {
            return;
        }
        // mInstance is passed to PayManager both as the launching activity and as the IPayResult
        // that receives onPaySuccess or onPayFailed.
        mInstance.payManager.startPay(mInstance, item);
    }

    public static void CancelBuy(int type, int location) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = type;
        msg.arg2 = location;
        handler.sendMessage(msg);
    }

    /**
     * Stores all five counters, then sends message 3, which the handler maps to SaveData;
     * moreGameMsg sends the same code.
     */
    public static void Loaddata(int gol, int dim, int bo, int ei, int ca) {
        gold = gol;
        diamond = dim;
        bomb = bo;
        egg = ei;
        card = ca;
        handler.sendEmptyMessage(3);
    }

    public void SaveData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    public static void showFeedback() {
        if (mInstance == null)
            return;
        // Dialogs must be shown on the UI thread, so the fragment work is posted there.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("blmtTag", "showFeedback1111111");
                DialogShow.showFeedbackDialog(mInstance.getFragmentManager());
            }
        });

    }

    public static void showSetting() {
        if (mInstance == null)
            return;
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("blmtTag", "showSetting1111111");
                DialogShow.showBindDialog(mInstance.getFragmentManager(), mInstance);
            }
        });
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 buys through payIAP, 2 finishes the activity, 3 runs SaveData,
                // and 5 credits arg1 and arg2 through addCoin; 4 and any other code do nothing.
                switch (msg.what) {
                    case 1:
                        GameData gameData = (GameData) msg.obj;
                        payIAP(gameData);
                        break;
                    case 2:
                        IceFireDefensive.this.finish();
                        break;
                    case 3:
                        SaveData();
                        break;
                    case 4:

                        break;
                    case 5:
                        addCoin(msg.arg1, msg.arg2);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Picks the guide overlay: 0 hides it, 1 to 3 show it with the matching background, and other
     * values leave it unchanged. manualImg exists only after init has run.
     */
    public static void changeBg(final int type) {
        mInstance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (type) {
                    case 0:
                        manualImg.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        manualImg.setVisibility(View.VISIBLE);
                        manualImg.setBackgroundResource(R.drawable.manual_bg1);
                        break;
                    case 2:
                        manualImg.setVisibility(View.VISIBLE);
                        manualImg.setBackgroundResource(R.drawable.manual_bg2);
                        break;
                    case 3:
                        manualImg.setVisibility(View.VISIBLE);
                        manualImg.setBackgroundResource(R.drawable.manual_bg3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void exitMsg() {
        // The finish request is only queued here, so the exit time below is committed
        // synchronously before the handler closes the activity.
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);

        long millis = System.currentTimeMillis();
        SharedPreferences preferences = getContext().getSharedPreferences("Time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("exitTime", millis);
        editor.commit();
    }

    public static String getProvidersID() {
        return mProvidersID;
    }

    public static void moreGameMsg() {
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    public static void ShowToastBuy() {
        Message msg = new Message();
        msg.what = 7;
        handler.sendMessage(msg);
    }

    public static void onlineCheckMsg() {
        Message msg = new Message();
        // Code 5 makes the handler call addCoin(arg1, arg2), and both stay 0 in a new Message, so
        // this call becomes addCoin(0, 0).
        msg.what = 5;
        handler.sendMessage(msg);
    }


    public static void getVersion() {

    }

    /**
     * Keeps the request in mData, then doProcess credits it at once.
     */
    private void payIAP(GameData gamedata)
    {
        setGameData(gamedata);
        doProcess(gamedata);
    }

    private void doProcess(GameData gamedata) {
        // The pay ID from native code is only logged; the credit passes type and location straight
        // to addCoin as its two arguments.
        Log.i("wlf", gamedata.type + "  type  " + nativeGetPayID(gamedata.type));
        addCoin(gamedata.type, gamedata.location);
    }

    private void dofailed(GameData gamedata) {
        Log.i("wlf", gamedata.type + "  type  " + nativeGetPayID(gamedata.type));

    }

    private void showToast(String str) {
        Toast.makeText(IceFireDefensive.this, str, Toast.LENGTH_LONG)
                .show();

    }

    private static native String nativeGetIxnozoPointID(int type);

    private static native String nativeGetPayID(int type);

    public void recordPurchaseEvent(int type) {

    }

    /**
     * Runs nativeAddCoin through the surface view's event queue on the GL thread rather than on
     * the calling thread.
     */
    public void addCoin(final int type, final int num) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.i("wlf", "--------");
                IceFireDefensive.nativeAddCoin(type, num);
            }
        });
    }

    public void addNoCoin(final int type) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                IceFireDefensive.nativeAddNoCoin(type);
            }
        });
    }

    public void exitGame() {
        nativeExit();

    }

    public String getStringCode(int err) {
        return nativeGetString(err);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setGameData(GameData gamedata)
    {
        mData = gamedata;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so the static methods can reach this activity from then
        // on.
        mInstance = this;
        // Shows the guide dialog on each of the first five launches; see checkNewGuidePage for the
        // count.
        checkNewGuidePage();

        // Must run before any static sender posts a message, since they all use the shared handler
        // directly.
        createHandler();

        Bill.onCreate();
        payManager = new PayManager(this);
        // Keeps the display awake while this activity's window is visible.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static native void nativeAddCoin(int type, int num);

    private static native void nativeAddNoCoin(int type);

    private static native void nativeExit();


    private static native String nativeGetString(int err);

    private void pay(String type) {
    }

    private void initPaySDK() {
    }

    public static String getLoginUid() {
        String uid = Long.toString(InitUtil.getInstance().getUid());
        Log.d("getUid", uid);
        return uid;
    }

    /**
     * Returns the Base64 SHA-1 digest of the first signing certificate. It returns an empty string
     * if the package lookup fails, the digest is unavailable, or there are no signatures.
     */
    public static String getKeyId() {
        String keyId = "";
        try {
            Context context = getContext();
            PackageManager manager = context.getPackageManager();
            Signature[] allSigns = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            if (allSigns.length > 0) {
                Signature sign = allSigns[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sign.toByteArray());
                // Flag 0 is Base64.DEFAULT, which wraps output with newlines; the next two lines
                // strip them and any spaces so the key is a single token.
                keyId = Base64.encodeToString(md.digest(), 0);
                keyId = keyId.replaceAll(" ", "");
                keyId = keyId.replaceAll("\n", "");
                return keyId;
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return keyId;
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The GL view takes the full display height and 0.56 of it as width; for a height of 1920
        // that is (int) 1075.2 = 1075, centred by the gravity below.
        Rect rect = new Rect();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getRectSize(rect);
        int bottom = rect.bottom;

        // portrait-shaped GL view, centred, width derived from screen height
        int width = (int) (bottom * 0.56);

        mGLView = new Cocos2dxGLSurfaceView(this);
        FrameLayout.LayoutParams glViewParams = new FrameLayout.LayoutParams(width, bottom, Gravity.CENTER);
        mGLView.setLayoutParams(glViewParams);

        // Red 5, green 6 and blue 5 bits with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        mGLView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return mGLView;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void init() {
        super.init();
        // Both values come from the launching intent; without a uid extra, getIntExtra returns -1
        // and init throws, so every launcher must supply one.
        String gameData = getIntent().getStringExtra("game_data");
        int uid = getIntent().getIntExtra("uid", -1);
        if (uid == -1) {
            throw new IllegalArgumentException();
        }
        // Login is reported to the game on the GL thread before the layout is rebuilt.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JniCall.loginSuccess(uid, gameData);
            }
        });
        // The old frame is detached from its parent and emptied so the GL view loses its old
        // parent; adding a view that still has a parent throws IllegalStateException.
        if (mFrameLayout != null) {
            ViewGroup viewGroup = (ViewGroup) mFrameLayout.getParent();
            viewGroup.removeView(mFrameLayout);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(350, 350);
        layoutParams.setMargins(120, 250, 0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(600, 400);
        mFrameLayout.removeAllViews();
        mFrameLayout = null;
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(params);
        mFrameLayout.addView(getGLSurfaceView());
        // The GL view is narrower than the screen, so main_bg shows on both sides of it.
        mFrameLayout.setBackgroundResource(R.drawable.main_bg);
        manualImg = new ImageView(this);
        manualImg.setLayoutParams(params1);
        manualImg.setBackgroundResource(R.drawable.manual_bg1);
        // The params passed here apply: 350x350 with a left margin of 120 and a top margin of 250.
        // They replace the 600x400 ones set just above.
        mFrameLayout.addView(manualImg, layoutParams);
        setContentView(mFrameLayout, params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mGLView is the view built in onCreateView; the GL surface is paused and resumed together
        // with the activity.
        mGLView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        mGLView.onResume();
    }

    @Override
    public void logout() {
        // User info is cleared first; the native logout, the switch to LoginActivity and finish
        // then run together on the GL thread.
        InitUtil.getInstance().clearUserInfo();
        mInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JniCall.loginOut();
                Intent intent = new Intent(IceFireDefensive.this, LoginActivity.class);
                mInstance.startActivity(intent);
                IceFireDefensive.this.finish();
            }
        });
    }

    private void checkNewGuidePage() {
        // The counter starts at 0 and setTimes raises it after each showing, so counts 0 to 4 give
        // five showings; from the sixth launch it reads 5 and the guide is skipped.
        if (getTimes() <= 4) {
            NewGuidePageDialog.Builder guidePageBuilder = new NewGuidePageDialog.Builder(this);
            NewGuidePageDialog dialog = guidePageBuilder.create();
            dialog.show();
            setTimes();
        }
    }

    private int getTimes() {
        SharedPreferences sharedPreferences = getSharedPreferences("guide", Activity.MODE_PRIVATE);
        return sharedPreferences.getInt(GUIDE_TIMES, 0);
    }

    private void setTimes() {
        SharedPreferences sharedPreferences = getSharedPreferences("guide", Activity.MODE_PRIVATE);
        int times = sharedPreferences.getInt(GUIDE_TIMES, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GUIDE_TIMES, ++times);
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next getTimes already sees the new count.
        editor.apply();
    }

    @Override
    public void onPaySuccess() {
        // Bill is driven on the GL thread, like the other calls into game code.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Bill.setPayOK();
            }
        });
    }

    @Override
    public void onPayFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Bill.setPayFail();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PayManager gets the result first; when it consumes it, the superclass never sees it.
        if (payManager.dispatchActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
