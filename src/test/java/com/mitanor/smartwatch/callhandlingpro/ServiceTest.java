/*
 * Robolectric tests that drive MyExtensionService through WatchHost, which plays the watch's host
 * app. The first test checks that a host on the SW2 package gets a registration naming the
 * settings activity and the extension name, and that a host whose display suits neither watch is
 * sent nothing at all. The second test checks that creating the service runs the licence check
 * once. Because the licensing stub's checkAccess always calls dontAllow, that check must end in a
 * refusal.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.mitanor.smartwatch.callhandlingpro.extension.MyPreferenceActivity;
import com.mitanor.smartwatch.callhandlingpro.utils.LicenseCheck;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.HostRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The extension service with its registration, and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void registersWithAWatchHostAndRefusesAHostWhoseDisplayFitsNeitherWatch() {
        WatchHost watch = new WatchHost(WatchHost.SW2);
        watch.send(ExtensionService.EXTENSION_REGISTER_REQUEST);
        // last picks the newest EXTENSION_REGISTER whose package is this host, and register in
        // ExtensionService sets that package.
        ContentValues registration = watch.last(ExtensionService.EXTENSION_REGISTER)
                .getParcelableExtra(ExtensionService.EXTRA_REGISTRATION);
        assertEquals(MyPreferenceActivity.class.getName(), registration.getAsString("configurationActivity"));
        assertEquals(watch.app.getString(R.string.extension_name), registration.getAsString("name"));

        // handleIntent drops a host that RegistrationAdapter cannot look up before it ever reaches
        // register. This host is therefore added first, and the test's name says its display suits
        // neither watch.
        HostRegistry.addHost("com.example.otherwatch", 2, 100, 100);
        WatchHost other = new WatchHost("com.example.otherwatch");
        // start adds START and RESUME to the register request, so the host also tries to open a
        // control, not only to register.
        other.send(ExtensionService.EXTENSION_REGISTER_REQUEST).start();
        // This is the first received() call on this WatchHost, so it covers every broadcast to
        // this package, the registration included.
        assertTrue(other.received().isEmpty());
        assertNull(other.last(ControlExtension.PROCESS_LAYOUT));
    }

    @Test
    public void licenceCheckRunsWhenTheServiceIsCreated() {
        final List<String> statuses = new ArrayList<String>();
        // The test depends on a callback set through this separate LicenseCheck hearing the check
        // that the service makes when it is created.
        new LicenseCheck(RuntimeEnvironment.getApplication()).setLicenseEventCallBack(
                (status, licenceEvent) -> statuses.add(status));
        // Building the WatchHost creates the service, and the licence check is expected to run at
        // that point.
        new WatchHost(WatchHost.SW2);
        assertEquals(1, statuses.size());
        // The licensing stub answers every check with dontAllow(NOT_LICENSED), so the only status
        // can be the refusal.
        assertEquals("LICENSE_DONTALLOW", statuses.get(0));
    }
}
