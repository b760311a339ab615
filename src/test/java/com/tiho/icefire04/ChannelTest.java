/*
 * Robolectric tests of the channel library against the test server. They check that analytics
 * events carry the common fields, that banners are fetched, stored and shown, and that the
 * gaming-time service reports until the exit event. server.events is a growing list of received
 * queries, so each test records its size first and looks only at what arrives after.
 */
package com.tiho.icefire04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.ImageView;

import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.UploadGamingTime;
import com.lanritro.libchannel.banner.BannerManager;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

public class ChannelTest extends AppTest {

    @Test
    public void analyticsArriveWithTheCommonFields() throws Exception {
        // Stores phone and uid 42 so the events can be checked for both.
        InitUtil.getInstance().initUserInfo("13800138000", 42);
        DataPoint.channelType = "dangbei";
        int before = server.events.size();
        DataPoint.uploadAnalysisThreePara(5, 6, 7);
        // Example: two parameters map to astype and asaction and fill asfrom with -1, giving
        // astype=5&asfrom=-1&asaction=2.
        DataPoint.uploadAnalysisTwoPara(5, 2);
        DataPoint.uploadAnalysisOnePara(9);
        // The uploads are asynchronous; await keeps idling the main looper until all three have
        // arrived.
        await(() -> server.events.size() >= before + 3);
        String three = server.events.stream().filter(e -> e.startsWith("astype=5&asfrom=6&asaction=7 ")).findFirst().get();
        for (String field : new String[]{"ver=110", "deviceType=Android", "hsman=", "hstype=", "channel=dangbei", "uid=42",
                "gameStartTime=", "uploadTime=", "phone=13800138000", "wechatId"}) {
            assertTrue(field, three.contains(field));
        }
        assertTrue(server.events.stream().anyMatch(e -> e.startsWith("astype=5&asfrom=-1&asaction=2 ")));
        assertTrue(server.events.stream().anyMatch(e -> e.startsWith("astype=9&asfrom=-1&asaction=-1 ")));
    }

    @Test
    public void bannersAreFetchedStoredAndShown() throws Exception {
        // Cleared first so the await waits for this fetch and not for a list left by an earlier
        // test.
        InitUtil.getInstance().setBannerList(null);
        BannerManager.getInstance().fetchBannerList();
        await(() -> InitUtil.getInstance().getBannerList() != null);
        int banners = InitUtil.getInstance().getBannerList().size();
        assertTrue(banners > 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // true marks an automatic showing, the case in which an empty list closes the dialog.
        BannerManager.getInstance().showBannerDialog(activity.getFragmentManager(), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BannerDialog");
        assertTrue(dialog.getDialog().isShowing());
        ArrayList<android.view.View> shown = new ArrayList<>();
        // The view is found by its content description, which BannerDialog sets to the banner
        // title.
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(shown,
                InitUtil.getInstance().getBannerList().get(0).title, android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageView first = (ImageView) shown.get(0);
        // The download finishes on an OkHttp thread and posts to the main looper, so await has to
        // keep idling it.
        await(() -> first.getDrawable() != null);

        // An empty list with autoShow makes onStart dismiss, so after idling no fragment with the
        // tag remains.
        InitUtil.getInstance().setBannerList(new ArrayList<>());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        BannerManager.getInstance().showBannerDialog(other.getFragmentManager(), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(other.getFragmentManager().findFragmentByTag("BannerDialog"));
    }

    @Test
    public void gamingTimeIsReportedUntilTheExitEvent() throws Exception {
        // create() alone runs onCreate, which subscribes and schedules the first report a minute
        // ahead.
        ServiceController<UploadGamingTime> service = Robolectric.buildService(UploadGamingTime.class).create();
        int before = server.events.size();
        // Advances the looper clock by a minute so the first report fires without waiting in real
        // time.
        idleFor(60);
        await(() -> server.events.size() > before);
        assertTrue(server.events.get(before).startsWith("astype=4&asfrom=-1&asaction=-1"));
        // PublishSubject delivers on the posting thread, so the stop state can be checked right
        // after each post.
        RxBus.get().post(new BusData("other"));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        RxBus.get().post(new BusData("exit"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy() runs onDestroy, which removes the next report and the bus subscription so
        // later tests see neither.
        assertNotNull(service.destroy());
    }
}
