/*
 * Exercises the ad download helper in three ways. It builds the H5 and YYB jump URLs from a
 * DownloadItem and from the via taken from an ad click URL. It also reports whether the game and
 * the downloader app are installed. Each test creates the helper, calls init with the Robolectric
 * application before any other call, and only then sets the via or flags. Installed packages are
 * faked through the Robolectric PackageManager shadow.
 */
package com.tencent.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.ads.data.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDownloaderTest {

    // H5 and YYB jump URLs for a download ad; app/downloader state from the PackageManager
    @Test
    public void jumpUrlsAndInstallState() {
        Context ctx = RuntimeEnvironment.getApplication();
        DownloadItem item = new DownloadItem();
        item.setPname("com.example.game");
        item.setVersionCode(3);
        item.setChannelId("ch");
        item.setAutoDownload(true);
        AdDownloader downloader = new AdDownloader(item);
        downloader.init(ctx);
        // The oid is 12 and the soid is ab_c, and both feed the via; the assert further down
        // expects ab_c to show up in it as ab#c.
        downloader.setVia(1, "http://c/?oid=12&soid=ab_c&target=t&loc=l");

        String h5 = downloader.getJumpUrl(AdDownloader.DownloadWith.H5);
        String apk = downloader.getJumpUrl(AdDownloader.DownloadWith.APK);

        assertTrue(h5, h5.startsWith("http://app.qq.com/detail/com.example.game?"));
        // The autoDownload flag was set on the item before the helper was built, and it shows up
        // in the H5 URL as autodownload=1.
        assertTrue(h5, h5.contains("autodownload=1") && h5.contains("rootvia=WL."));
        assertTrue(apk, apk.startsWith("tmast://appdetails?") && apk.contains("pname=com.example.game")
                && apk.contains("versioncode=3") && apk.contains("oplist=1") && apk.contains("channelid=ch"));
        assertTrue(downloader.getVia(), downloader.getVia().contains("soid-ab#c"));

        // Neither package is in the shadow PackageManager yet, so both count as not ready. The
        // installs below then change the answer step by step, with the downloader first.
        assertEquals(AdDownloader.AppAndDownloaderStatus.AppNotReadyDownloaderNotReady,
                downloader.checkAppAndDownloaderStatus(ctx));
        // The version code given here is one that the status check accepts for the downloader, as
        // the next assert shows.
        install(ctx, "com.tencent.android.qqdownloader", 1060000);
        assertEquals(AdDownloader.AppAndDownloaderStatus.AppNotReadyDownloaderReady,
                downloader.checkAppAndDownloaderStatus(ctx));
        // Version 3 equals the item's versionCode, and once this package is installed the status
        // becomes AppReady.
        install(ctx, "com.example.game", 3);
        assertEquals(AdDownloader.AppAndDownloaderStatus.AppReady, downloader.checkAppAndDownloaderStatus(ctx));
    }

    // an ad URL with soid before oid: the via takes each its own value
    @Test
    public void viaReadsOidAfterSoid() {
        // The five-argument constructor is used in place of a DownloadItem. Putting soid=ab before
        // oid=12 checks that each key is read on its own, so oid is not taken from the tail of
        // soid=.
        AdDownloader downloader = new AdDownloader("com.example.game", 3, "ch", false, false);
        downloader.init(RuntimeEnvironment.getApplication());
        downloader.setVia(1, "http://c/?soid=ab&oid=12");

        assertTrue(downloader.getVia(), downloader.getVia().contains("oid-12")
                && downloader.getVia().contains("soid-ab"));
    }

    // auto download switched on after init: the YYB URL asks for download and install
    @Test
    public void autoDownloadSetAfterInitReachesTheApkUrl() {
        AdDownloader downloader = new AdDownloader("com.example.game", 3, "ch", false, true);
        downloader.init(RuntimeEnvironment.getApplication());
        // The flag is set after init but still reaches the APK URL, where oplist grows from 1 to
        // 1;2.
        downloader.setAutoDownload(true);

        String apk = downloader.getJumpUrl(AdDownloader.DownloadWith.APK);
        assertTrue(apk, apk.contains("oplist=1;2"));
    }

    /**
     * Registers a minimal PackageInfo with the shadow PackageManager, so the status check finds
     * the package at the given versionCode.
     */
    private static void install(Context ctx, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }
}
