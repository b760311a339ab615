// Stand-in for the WeChat SDK's QR sign-in: sends the signed request to the server stand-in, shows a plain
// placeholder QR image (qr.png), then 3 s later reports the scan and the auth code the server answered.
// A refused request (bad signature) ends in onAuthFinish with an error code.
package com.tencent.mm.opensdk.diffdev;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class StandInDiffDevOAuth implements IDiffDevOAuth {
    private static final String URL = "https://api.weixin.qq.com/standin/qrauth";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OAuthListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int session;

    @Override
    public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature,
            OAuthListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        final int id = ++session;
        final Request request = new Request.Builder().url(URL)
                .post(new FormBody.Builder().add("appid", appId).add("noncestr", nonceStr)
                        .add("timestamp", timeStamp).add("signature", signature).build())
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code = call(request);
                final byte[] qr = code == null ? null : placeholderQr();
                post(id, 0, new Runnable() {
                    @Override
                    public void run() {
                        if (qr == null) {
                            finish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
                            return;
                        }
                        for (OAuthListener l : listeners) {
                            l.onAuthGotQrcode(null, qr);
                        }
                        post(id, 3000, new Runnable() {
                            @Override
                            public void run() {
                                for (OAuthListener l : listeners) {
                                    l.onQrcodeScanned();
                                }
                                finish(OAuthErrCode.WechatAuth_Err_OK, code);
                            }
                        });
                    }
                });
            }
        }, "diffdev-auth").start();
        return true;
    }

    @Override
    public boolean stopAuth() {
        session++;
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    @Override
    public void removeAllListeners() {
        listeners.clear();
    }

    private void finish(OAuthErrCode errCode, String authCode) {
        for (OAuthListener l : listeners) {
            l.onAuthFinish(errCode, authCode);
        }
    }

    // Runs the task on the main thread after the delay unless stopAuth() or a newer auth() came in between.
    private void post(final int id, long delayMillis, final Runnable task) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id == session) {
                    task.run();
                }
            }
        }, delayMillis);
    }

    // The auth code of a {"errcode":0,"code":...} reply, or null on any error.
    private static String call(Request request) {
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            return response.isSuccessful() && json.optInt("errcode", -1) == 0 ? json.getString("code") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] placeholderQr() {
        try (InputStream in = StandInDiffDevOAuth.class.getResourceAsStream("qr.png")) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }
}
