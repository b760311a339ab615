// Stand-in for the WeChat SDK's QR sign-in: asks https://open.weixin.qq.com for a QR id, shows a
// placeholder QR image, then 3 s later reports the scan and fetches the auth code.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class StandInDiffDevOAuth implements IDiffDevOAuth {
    private static final String BASE = "https://open.weixin.qq.com/connect/";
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
        final Request request = new Request.Builder().url(BASE + "sdk/qrconnect")
                .post(new FormBody.Builder().add("appid", appId).add("scope", scope)
                        .add("noncestr", nonceStr).add("timestamp", timeStamp)
                        .add("signature", signature).build())
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String uuid = call(request, "uuid");
                post(id, new Runnable() {
                    @Override
                    public void run() {
                        if (uuid == null) {
                            finish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
                            return;
                        }
                        byte[] png = placeholderQr(uuid);
                        for (OAuthListener l : listeners) {
                            l.onAuthGotQrcode(null, png);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (id == session) {
                                    scanned(id, uuid);
                                }
                            }
                        }, 3000);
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

    private void scanned(final int id, String uuid) {
        for (OAuthListener l : listeners) {
            l.onQrcodeScanned();
        }
        final Request request = new Request.Builder().url(BASE + "l/qrconnect?uuid=" + uuid).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code = call(request, "code");
                post(id, new Runnable() {
                    @Override
                    public void run() {
                        finish(code == null ? OAuthErrCode.WechatAuth_Err_NormalErr
                                : OAuthErrCode.WechatAuth_Err_OK, code);
                    }
                });
            }
        }, "diffdev-scan").start();
    }

    private void finish(OAuthErrCode errCode, String authCode) {
        for (OAuthListener l : listeners) {
            l.onAuthFinish(errCode, authCode);
        }
    }

    // Runs the task on the main thread unless stopAuth() or a newer auth() came in between.
    private void post(final int id, final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id == session) {
                    task.run();
                }
            }
        });
    }

    // Returns the named field of a {"errcode":0,...} reply, or null on any error.
    private static String call(Request request, String field) {
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            return response.isSuccessful() && json.optInt("errcode", -1) == 0 ? json.getString(field) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] placeholderQr(String seed) {
        int n = 25, scale = 8, size = (n + 4) * scale;
        boolean[] dark = new boolean[n * n];
        Random random = new Random(seed.hashCode());
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int dx = x < 8 ? x : n - 1 - x, dy = y < 8 ? y : n - 1 - y;
                if (dx < 8 && dy < 8 && !(x >= n - 8 && y >= n - 8)) {
                    int ring = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
                    dark[y * n + x] = ring != 2 && ring != 4;
                } else {
                    dark[y * n + x] = random.nextBoolean();
                }
            }
        }
        int[] pixels = new int[size * size];
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                int x = px / scale - 2, y = py / scale - 2;
                boolean black = x >= 0 && y >= 0 && x < n && y < n && dark[y * n + x];
                pixels[py * size + px] = black ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
