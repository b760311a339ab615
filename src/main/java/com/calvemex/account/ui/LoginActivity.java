/*
 * Runs a key-driven login screen. The user ticks the agreement checkbox, then chooses one of three
 * focusable buttons: visitor login, a normal login dialog, or a WeChat QR-code sign-in. Each path
 * chains asynchronous Retrofit calls on mAccountApi. The visitor path goes token, then visitor
 * login; the QR path goes access token, SDK ticket, QR auth through the OAuthListener callbacks,
 * then user info. Both paths end in getUserGameData, which stores the uid, loads saved game data
 * and hands both to the next activity. newNetwork must run before initView, because initDialog
 * gives mAccountApi to the normal login dialog.
 */
package com.calvemex.account.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calvemex.account.Constants;
import com.calvemex.account.Dialog.AgreementDialog;
import com.calvemex.account.Dialog.FirstOpenAppTipsDialog;
import com.calvemex.account.Dialog.MyNormalLoginDialog;
import com.calvemex.account.R;
import com.calvemex.account.Result;
import com.calvemex.account.net.AccountApi;
import com.calvemex.account.net.GetBindAccountUtil;
import com.calvemex.account.net.LoginBackBean;
import com.calvemex.account.net.PropBackBean;
import com.calvemex.account.net.wxlogin.TicketBean;
import com.calvemex.account.net.wxlogin.TokenBean;
import com.calvemex.account.net.wxlogin.WxInfoBackBean;
import com.calvemex.account.net.wxlogin.WxLoginApi;
import com.calvemex.account.util.DeviceInfo;
import com.calvemex.account.util.SHA1;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;
import com.shjc.gui.TextView2;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Also serves as the OAuthListener passed to oAuth.auth, so the QR callbacks further down arrive
 * in this activity.
 */
public class LoginActivity extends Activity implements OAuthListener {
    /**
     * Set when the activity is launched with the NetError extra; nothing in this class resets it,
     * so once true it stays true for the process.
     */
    public static boolean isNetError = false;
    private ImageView wxlogin;
    private View wxlogin_bg;
    private View wx_progress;
    /**
     * Created fresh on each ticket response in getWxTicket and null before the first one, which is
     * why the BACK handler checks it.
     */
    private IDiffDevOAuth oAuth;
    private CheckBox checkbox;
    private FirstOpenAppTipsDialog firstOpenAppTipsDialog = null;
    private MyNormalLoginDialog mNormalLoginDialog = null;
    private AgreementDialog agreementDialog = null;
    private View login_btn1, login_btn2, login_btn3;
    private View user_notice;//用户须知
    private boolean isVoiceOn = true;
    private AccountApi mAccountApi;
    private Retrofit mRetrofit;
    /**
     * noncestr, ticket, timestamp and signature are filled together on each ticket response and
     * are overwritten by every new QR attempt.
     */
    private String noncestr;
    private String ticket;
    private String timestamp;
    private String signature;
    /**
     * mWxLoginApi and mWxRetrofit are rebuilt on every getWxTicket call, unlike mAccountApi, which
     * is built once.
     */
    private WxLoginApi mWxLoginApi;
    private Retrofit mWxRetrofit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Loads the native library before the layout is used; see addLib for what happens when
        // that fails.
        addLib();
        boolean netError = getIntent().getBooleanExtra("NetError", false);
        if (netError) {
            Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            isNetError = true;
        }
        // Must come before initView, since initDialog passes mAccountApi to the normal login
        // dialog and it would still be null otherwise.
        newNetwork();
        initView();
        // This check runs in onCreate, before onResume calls clearUserInfo; any stored uid other
        // than -1 goes straight to loading game data.
        if (checkIsLogin()) {
            getUserGameData(InitUtil.getInstance().getUid(), null);
        }
    }

    private void initView() {
        login_btn1 = findViewById(R.id.login_btn1);
        login_btn2 = findViewById(R.id.login_btn2);
        login_btn3 = findViewById(R.id.login_btn3);
        user_notice = findViewById(R.id.user_notice);
        checkbox = findViewById(R.id.checkbox);
        wxlogin_bg = findViewById(R.id.wxlogin_bg);
        wxlogin = findViewById(R.id.wxlogin);
        wx_progress = findViewById(R.id.wx_progress);
        // Listeners and dialogs use the views looked up above, so these calls must come after the
        // lookups.
        initListener();
        initDialog();

        // Initial focus lands on login_btn3, the QR sign-in button.
        viewRequestFocus(login_btn3);
    }

    private void initListener() {

        // Unticking the agreement disables all three login buttons; onKeyDown also checks
        // isChecked, so Enter on a button does nothing while the box is unticked.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked
            ) {
                if (!isChecked) {
                    login_btn1.setEnabled(false);
                    login_btn2.setEnabled(false);
                    login_btn3.setEnabled(false);
                } else {
                    login_btn1.setEnabled(true);
                    login_btn2.setEnabled(true);
                    login_btn3.setEnabled(true);
                }
            }
        });
        // Gives the notice link its own focus styling: blue text while focused, white otherwise.
        // The cast requires the view to be a TextView2.
        user_notice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((TextView2) v).setTextColor(Color.parseColor("#4386f5"));
                } else {
                    ((TextView2) v).setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    /**
     * Both focusable flags are set first, because requestFocus moves nothing and returns false on
     * a view that is not focusable in the current mode.
     */
    private void viewRequestFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void initDialog() {

        // The tips dialog is always built but shown only on first launch; ticking the checkbox
        // then enables the buttons through the listener.
        firstOpenAppTipsDialog = new FirstOpenAppTipsDialog.Builder(this).create();
        boolean openFirst = InitUtil.getInstance().isOpenFirst();
        if (openFirst) {
            if (!firstOpenAppTipsDialog.isShowing()) {
                if (firstOpenAppTipsDialog != null) {
                    firstOpenAppTipsDialog.show();
                    Toast.makeText(this, "首次进入请先阅读隐私指引", Toast.LENGTH_LONG).show();
                }
            }
            checkbox.setChecked(true);
        }
        mNormalLoginDialog = new MyNormalLoginDialog.Builder(this).create(mAccountApi);
        agreementDialog = new AgreementDialog.Builder(this).create();
        // Message.obtain(handler) sets only the target, so what starts at 0. The dialog receives
        // this message through its msg field, and a message with what == 1 finishes this screen on
        // the main thread. Returning false lets Handler.handleMessage run too, and by default it
        // does nothing.
        Message message = Message.obtain(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    finish();
                }
                return false;
            }
        }));
        mNormalLoginDialog.msg = message;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is consumed without calling super, so the framework's default BACK handling
        // on key-up never runs; BACK is handled in onKeyDown instead.
        Log.d("blmtTag-Login", "onKeyUp:" + event.getAction());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("blmtTag-Login", "onKeyDown:" + event.getAction());

        // While the QR backdrop is visible, every key except BACK is swallowed, so focus cannot
        // move to controls behind it.
        if (wxlogin_bg.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {

            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK first closes the QR panel or progress and stops the QR sign-in; only when neither
            // is visible does it ask whether to quit.
            if (wxlogin.getVisibility() == View.VISIBLE || wx_progress.getVisibility() == View.VISIBLE) {
                wxlogin_bg.setVisibility(View.GONE);
                wxlogin.setVisibility(View.GONE);
                wx_progress.setVisibility(View.GONE);
                // oAuth is still null if BACK arrives before any ticket response has created it.
                if (oAuth != null) {
                    oAuth.stopAuth();
                    oAuth.removeAllListeners();
                }
                return true;
            }
            //退出游戏
            exit();
            return true;
        }
        // The branches below act on whichever control currently holds focus; if none matches, the
        // key is consumed and nothing happens.
        View view = getWindow().getDecorView().findFocus();

        // Left and right wrap around the buttons: from btn1 they go to btn2 and btn3, from btn3 to
        // btn1 and btn2, and from btn2 to btn3 and btn1. This gives the row btn2, btn1, btn3. Down
        // on any button moves to the checkbox.
        if (view == login_btn1) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(login_btn2);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(login_btn3);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                // btn1 starts the visitor flow, but only with the agreement ticked and a network
                // available.
                if (checkbox.isChecked()) {
                    if (!DeviceInfo.isNetworkAvailable(this)) {
                        Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    requestVisitorToken();
                }
            }

            return true;
        } else if (view == login_btn3) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(login_btn2);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // btn3 shows the backdrop and spinner before any request; the network check and
                // onFailure handlers in the QR chain hide them again.
                if (checkbox.isChecked()) {
                    wxlogin_bg.setVisibility(View.VISIBLE);
                    wx_progress.setVisibility(View.VISIBLE);
                    getWxAccessToken();
                }
            }
        } else if (view == login_btn2) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(login_btn3);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // btn2 opens the account login dialog; another Enter while it is already showing
                // is ignored.
                if (checkbox.isChecked()) {
                    if (mNormalLoginDialog != null && mNormalLoginDialog.isShowing()) return true;
                    mNormalLoginDialog.show();
                    mNormalLoginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {

                        }
                    });
                }
            }

            return true;
        } else if (view == checkbox) {
            // Left or right moves between the checkbox and the notice link, and up returns to
            // btn1. Enter only ever ticks the box, so by key it can be ticked but not unticked.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(user_notice);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                checkbox.setChecked(true);
            }
        } else if (view == user_notice) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (!agreementDialog.isShowing() && agreementDialog != null) {
                    agreementDialog.show();
                }
            }
        }
        // Every path ends by returning true, so no key press ever reaches the default key
        // handling.
        return true;
    }

    /**
     * Step one of the visitor flow: a code-200 response hands its data string to visitorLogin as
     * the token. Only a transport failure shows a toast here.
     */
    private void requestVisitorToken() {
        Call<Result<String>> call = mAccountApi.visitorRegisterToken();
        call.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                if (response.isSuccessful()) {
                    Result<String> body = response.body();
                    if (body != null) {
                        if (body.code == 200) {
                            String token = body.data;
                            visitorLogin(token);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void visitorLogin(String token) {
        // Logs in with the device UUID from InitUtil plus the token. Retrofit delivers callbacks
        // on the main thread, so the analytics point and login type 3 below are recorded before
        // the game-data response can be handled.
        Call<Result<LoginBackBean>> call = mAccountApi.visitorLogin("iceFireDefense", InitUtil.getInstance().getUUID(), token);
        call.enqueue(new Callback<Result<LoginBackBean>>() {
            @Override
            public void onResponse(Call<Result<LoginBackBean>> call, Response<Result<LoginBackBean>> response) {
                if (response.isSuccessful()) {
                    Result<LoginBackBean> body = response.body();
                    if (body != null && body.code == 200) {
                        long uid = body.data.uid;
                        getUserGameData(uid, null);
                        DataPoint.uploadAnalysisTwoPara(2, 3);
                        InitUtil.getInstance().setLoginType(3);
                    } else {
                        // A non-200 body shows the server's msg; a null body falls back to the
                        // generic busy text.
                        String msg = body != null ? body.msg : "系统繁忙，请稍后重试";
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<LoginBackBean>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks before quitting. Cancel only dismisses; confirm waits 1000 ms, then finishes this
     * activity and posts BusData("exit") on RxBus.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage("是否退出游戏？");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // new Handler() binds to the looper of the thread running onClick, the main
                // thread, so finish and the post run there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        RxBus.get().post(new BusData("exit"));
                    }
                }, 1000);
            }
        });
        //创建并显示对话框
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialogs while the activity is torn down keeps their windows from
        // outliving it; nulling the fields drops the references.
        super.onDestroy();

        if (firstOpenAppTipsDialog != null) {
            firstOpenAppTipsDialog.dismiss();
            firstOpenAppTipsDialog = null;
        }
        if (mNormalLoginDialog != null) {
            mNormalLoginDialog.dismiss();
            mNormalLoginDialog = null;
        }
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
    }

    /**
     * Both steps build only when their field is still null, so repeated calls reuse the same
     * client and API.
     */
    private void newNetwork() {
        myRetrofit();
        myApi();
    }

    private void myApi() {
        if (mAccountApi == null) {
            mAccountApi = mRetrofit.create(AccountApi.class);
        }
    }

    private void myRetrofit() {
        if (mRetrofit == null) {
            // Connect, read and write are each capped at 2000 ms, and full request and response
            // bodies are logged.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl("https://account.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(2000, TimeUnit.MILLISECONDS)
                            .readTimeout(2000, TimeUnit.MILLISECONDS)
                            .writeTimeout(2000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                            .build())
                    .build();
        }
    }


    /**
     * First step of the QR flow. A code-200 response passes accessToken on to getWxTicket; the
     * offline check and onFailure hide the backdrop and spinner so the screen is usable again.
     */
    public void getWxAccessToken() {
        if (!DeviceInfo.isNetworkAvailable(this)) {
            wxlogin_bg.setVisibility(View.GONE);
            wx_progress.setVisibility(View.GONE);
            Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        Call<Result<TokenBean>> call = mAccountApi.getWxToken("iceFireDefense");
        call.enqueue(new Callback<Result<TokenBean>>() {
            @Override
            public void onResponse(Call<Result<TokenBean>> call, Response<Result<TokenBean>> response) {
                if (response.isSuccessful()) {
                    Result<TokenBean> body = response.body();
                    if (body != null && body.code == 200) {
                        String access_token = body.data.accessToken;
                        getWxTicket(access_token);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<TokenBean>> call, Throwable t) {
                wxlogin_bg.setVisibility(View.GONE);
                wx_progress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getWxTicket(String access_token) {
        // This client targets Constants.WX_BASE_URL and keeps OkHttp's default timeouts rather
        // than the 2000 ms ones used by mRetrofit.
        mWxRetrofit = new Retrofit.Builder().baseUrl(Constants.WX_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                        .build()).build();
        mWxLoginApi = mWxRetrofit.create(WxLoginApi.class);
        if (!DeviceInfo.isNetworkAvailable(this)) {
            wxlogin_bg.setVisibility(View.GONE);
            wx_progress.setVisibility(View.GONE);
            Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exchanges the access token from the account server for an SDK ticket.
        Call<TicketBean> call = mWxLoginApi.getWxCodeTicket(access_token, "2");
        call.enqueue(new Callback<TicketBean>() {
            @Override
            public void onResponse(Call<TicketBean> call, Response<TicketBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ticket = response.body().ticket;
                    // A UUID string has 32 hex digits once its four dashes are removed, and the
                    // first 16 are kept; for example, 123e4567-e89b-12d3-a456-426614174000 becomes
                    // 123e4567e89b12d3.
                    noncestr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    // Epoch milliseconds as a decimal string.
                    timestamp = System.currentTimeMillis() + "";
                    // The signed string lists appid, noncestr, sdk_ticket and timestamp in this
                    // fixed order. The same nonce and timestamp are passed to auth next, so they
                    // must not be regenerated in between.
                    signature = SHA1.encode("appid=" + Constants.WX_APP_ID + "&noncestr=" + noncestr + "&sdk_ticket=" + ticket + "&timestamp=" + timestamp);
                    // The QR image comes back through onAuthGotQrcode and the outcome through
                    // onAuthFinish.
                    oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
                    oAuth.auth(Constants.WX_APP_ID, "snsapi_userinfo", noncestr, timestamp, signature, LoginActivity.this);

                }
            }

            @Override
            public void onFailure(Call<TicketBean> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                wxlogin_bg.setVisibility(View.GONE);
                wx_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Null bytes give null, and null options fall back to the two-argument decode. BitmapFactory
     * itself returns null when the bytes cannot be decoded.
     */
    public static Bitmap getPicFromBytes(byte[] bytes,
                                         BitmapFactory.Options opts) {
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length);
            }
        }
        return null;
    }


    @Override
    public void onQrcodeScanned() {

    }

    @Override
    public void onAuthGotQrcode(String path, byte[] imgBuf) {
        // Swaps the spinner for the QR image; the backdrop stays up until auth finishes or BACK is
        // pressed.
        wx_progress.setVisibility(View.GONE);
        Bitmap bitmap = getPicFromBytes(imgBuf, new BitmapFactory.Options());
        wxlogin.setVisibility(View.VISIBLE);
        wxlogin.setImageBitmap(bitmap);
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        // The QR image and backdrop are hidden and the session stopped on every outcome; only
        // WechatAuth_Err_OK goes on to getWxUserInfo with the auth code.
        wxlogin_bg.setVisibility(View.GONE);
        wxlogin.setVisibility(View.GONE);
        oAuth.stopAuth();
        oAuth.removeAllListeners();
        //通过authcode获取用户信息，登录到自己的服务器
        if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
            getWxUserInfo(authCode);
        }

        Log.d("datapoint", InitUtil.getInstance().getLoginType() + "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so stored user info is cleared
        // each time this screen comes to the foreground.
        InitUtil.getInstance().clearUserInfo();
    }

    /**
     * Final QR step: the account server turns the auth code into a uid and an openid, and the
     * non-empty openid marks a WeChat login in getUserGameData.
     */
    private void getWxUserInfo(String authCode) {

        if (!DeviceInfo.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }

        Call<Result<WxInfoBackBean>> call = mAccountApi.getWxUserInfo("iceFireDefense", authCode);
        call.enqueue(new Callback<Result<WxInfoBackBean>>() {
            @Override
            public void onResponse(Call<Result<WxInfoBackBean>> call, Response<Result<WxInfoBackBean>> response) {
                if (response.isSuccessful()) {
                    Result<WxInfoBackBean> body = response.body();
                    if (body != null && body.code == 200) {
                        long uid = body.data.uid;
                        String openid = body.data.openid;
                        getUserGameData(uid, openid);
                        // This path records analytics point (2, 1), while the visitor path records
                        // (2, 3).
                        DataPoint.uploadAnalysisTwoPara(2, 1);
                    } else {
                        Toast.makeText(LoginActivity.this, body != null ? body.msg : "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<WxInfoBackBean>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getUserGameData(long uid, String openid) {
        Call<Result<PropBackBean>> call = mAccountApi.queryAllThing(uid, "iceFireDefense", Constants.KEY);
        // The uid is stored as soon as the request is built and before any response, so it stays
        // set even if the query fails.
        InitUtil.getInstance().setUid(uid);
        call.enqueue(new Callback<Result<PropBackBean>>() {
            @Override
            public void onResponse(Call<Result<PropBackBean>> call, Response<Result<PropBackBean>> response) {
                if (response.isSuccessful()) {
                    Result<PropBackBean> body = response.body();
                    if (body != null) {
                        if (body.code == 200) {
                            // openid decides the account kind: non-empty means WeChat user info
                            // plus a bound-account lookup, while null or empty means a visitor.
                            if (!TextUtils.isEmpty(openid)) {
                                InitUtil.getInstance().initWxUserInfo(openid, uid);
                                GetBindAccountUtil.getBindAccount();
                            } else {
                                InitUtil.getInstance().initVisitorUserInfo(uid);
                            }
                            // Missing data and a missing value both become an empty string, so the
                            // next screen always receives a non-null game_data.
                            String value = body.data == null ? null : body.data.value;
                            if (value == null) value = "";
                            // The int cast keeps only the low 32 bits of uid; for example,
                            // 4294967297 becomes 1.
                            toGame((int) uid, value);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<PropBackBean>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the android.app.lib_name meta-data entry and loads that native library. Any exception,
     * such as a missing entry or a failed load, is only printed, and onCreate continues.
     */
    private void addLib() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            String libString = appInfo.metaData
                    .getString("android.app.lib_name");
            System.loadLibrary(libString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the next screen through an implicit action string with uid and game_data extras, then
     * finishes so BACK cannot return to the login screen.
     */
    private void toGame(int uid, String game_data) {
        Intent intent = new Intent();
        intent.setAction("com.great.activity_intent.Intent_Demo1_Result3");
        Bundle mBundle = new Bundle();
        mBundle.putInt("uid", uid);
        mBundle.putString("game_data", game_data);
        intent.putExtras(mBundle);
        startActivity(intent);
        finish();
    }

    /**
     * -1 marks that no uid is stored; any other value, including 0, counts as logged in.
     */
    private Boolean checkIsLogin() {

        if (InitUtil.getInstance().getUid() != -1) {
            return true;
        }

        return false;
    }


}
