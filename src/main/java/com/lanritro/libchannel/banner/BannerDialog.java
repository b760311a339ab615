/*
 * onCreateDialog adds one fixed-size ImageView per stored banner, labelled with the banner title,
 * and starts an OkHttp download for each; the images arrive later and are set on the main thread.
 * onStart then dismisses an auto-shown dialog whose list is null or empty. The views reflect the
 * list as it was at creation.
 */
package com.lanritro.libchannel.banner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanritro.libchannel.InitUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the images of the banners stored in InitUtil. Shown automatically with no banners, it
 * closes itself.
 */
public class BannerDialog extends DialogFragment {

    /**
     * One OkHttp client is shared by every dialog, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        List<BannerResponse.Banner> banners = InitUtil.getInstance().getBannerList();
        if (banners != null) {
            for (BannerResponse.Banner banner : banners) {
                ImageView image = new ImageView(getActivity());
                // The title doubles as the content description, so the view can be found by that
                // text.
                image.setContentDescription(banner.title);
                // 480 by 270 pixels, a 16:9 box; LinearLayout's default horizontal orientation
                // places the images side by side.
                layout.addView(image, new LinearLayout.LayoutParams(480, 270));
                loadImage(banner.image, image);
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle("精彩活动").setView(layout).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        List<BannerResponse.Banner> banners = InitUtil.getInstance().getBannerList();
        // A dialog shown without autoShow stays open even with no banners, showing only the title.
        if (getArguments().getBoolean("autoShow") && (banners == null || banners.isEmpty())) {
            dismiss();
        }
    }

    private void loadImage(String url, final ImageView image) {
        // OkHttp runs this callback on its own thread, so the view is touched only inside the
        // posted Runnable.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the stream, which releases the response body and its
                // connection.
                try (InputStream in = response.body().byteStream()) {
                    // decodeStream returns null for data it cannot decode, which leaves the image
                    // cleared.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
