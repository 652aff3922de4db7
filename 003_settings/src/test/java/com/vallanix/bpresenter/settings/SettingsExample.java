/*
 * Drives five settings presenters in turn against one shared set of recording views, then prints
 * every call those views received, in arrival order. Each presenter is fetched as a
 * per-application instance and given its view before any setter runs, so the view calls made by
 * the setters land in the recorder. The Wi-Fi part first seeds the Robolectric Wi-Fi manager with
 * two scan results, then has the presenter switch Wi-Fi on, search, pick the first entry and
 * connect to it.
 */
package com.vallanix.bpresenter.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.vallanix.bpresenter.settings.contracts.IDateTimeContract;
import com.vallanix.bpresenter.settings.contracts.IDisplayContract;
import com.vallanix.bpresenter.settings.contracts.IEQContract;
import com.vallanix.bpresenter.settings.contracts.IVolumeContract;
import com.vallanix.bpresenter.settings.contracts.IWLANContract;
import com.vallanix.bpresenter.settings.presenters.DateTimePresenter;
import com.vallanix.bpresenter.settings.presenters.DisplayPresenter;
import com.vallanix.bpresenter.settings.presenters.EQPresenter;
import com.vallanix.bpresenter.settings.presenters.VolumePresenter;
import com.vallanix.bpresenter.settings.presenters.WLANPresenter;
import com.vallanix.common.settings.constant.EnumConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The README's example run: a few settings changed through the presenters. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {
    /**
     * The BSSID ends in the SSID's length, so "Home" gets a last group of 4 and "Guest" a last
     * group of 5, and the two seeded networks differ in BSSID without a second parameter.
     */
    private static ScanResult network(String ssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:" + ssid.length();
        r.capabilities = caps;
        return r;
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Views v = new Views();
        DisplayPresenter display = DisplayPresenter.getInstance(app);
        display.setView(v.of(IDisplayContract.IDisplayView.class));
        display.setBrightnessProgress(180);
        VolumePresenter volume = VolumePresenter.getInstance(app);
        volume.setView(v.of(IVolumeContract.IVolumeView.class));
        volume.init(40);
        volume.setVolume(EnumConstant.VOLUME_TYPE.MEDIA, 30);
        EQPresenter eq = EQPresenter.getInstance(app);
        eq.setView(v.of(IEQContract.IEQView.class));
        eq.setBassFreq(5);
        DateTimePresenter clock = DateTimePresenter.getInstance(app);
        clock.setView(v.of(IDateTimeContract.IDateTimeView.class));
        clock.setTimeType(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The results must be in place before searchAvailableNetworks runs, because the search
        // reads them from the shadowed manager; their order fixes which network index 0 selects
        // below.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Home", "[WPA2-PSK-CCMP]"), network("Guest", "[ESS]")));
        WLANPresenter wlan = WLANPresenter.getInstance(app);
        wlan.setView(v.of(IWLANContract.IWLANView.class));
        wlan.setWiFiSwitch(true);
        wlan.searchAvailableNetworks();
        // Index 0 is the first network of the last search, here "Home".
        wlan.selectWiFi(0);
        wlan.connectWiFi("Home", "secret", com.vallanix.fpresenter.settings.constant.FPConstant.WifiCipherType.WIFICIPHER_WPA);
        // Nothing is asserted, so the printed "view <- method(args)" lines are the only output of
        // the run.
        for (String event : v.events) System.out.println("view <- " + event);
    }
}
