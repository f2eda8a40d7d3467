/*
 * Tests DeviceUtils.isSameDevice on receivers built by tv(name, uid, ip): a shared uid is enough
 * even when name and ip differ, differing uids match only when both ip and name agree, and a null
 * device on either side never matches.
 */
package com.zenvinex.play.d.util;

import static com.zenvinex.play.d.util.DeviceUtils.isSameDevice;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    static LelinkServiceInfo tv(String name, String uid, String ip) {
        return new LelinkServiceInfo(name, uid, ip);
    }

    @Test
    public void sameUid() {
        assertTrue(isSameDevice(tv("a", "u1", "10.0.0.1"), tv("b", "u1", "10.0.0.2")));
    }

    @Test
    public void otherUidComparesIpAndName() {
        assertTrue(isSameDevice(tv("a", "u1", "10.0.0.1"), tv("a", "u2", "10.0.0.1")));
        assertFalse(isSameDevice(tv("a", "u1", "10.0.0.1"), tv("b", "u2", "10.0.0.1")));
        assertFalse(isSameDevice(tv("a", "u1", "10.0.0.1"), tv("a", "u2", "10.0.0.2")));
        // Both uids are null and name and ip differ, so two null uids must not count as a shared
        // uid.
        assertFalse(isSameDevice(tv("a", null, "10.0.0.1"), tv("b", null, "10.0.0.2")));
    }

    @Test
    public void nullDevice() {
        assertFalse(isSameDevice(null, tv("a", "u1", "10.0.0.1")));
        assertFalse(isSameDevice(tv("a", "u1", "10.0.0.1"), null));
    }
}
