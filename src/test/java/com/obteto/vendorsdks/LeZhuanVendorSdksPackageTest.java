/*
 * Builds LeZhuanVendorSdksPackage on a Robolectric application and checks the names of the native
 * modules it creates, in order, and that it creates no view managers.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeZhuanVendorSdksPackageTest {
    @Test
    public void createsTheThirteenModulesAndNoViews() {
        // A bare ReactApplicationContext is enough here, because only module names are read and no
        // module method is called.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        LeZhuanVendorSdksPackage vendorPackage = new LeZhuanVendorSdksPackage();
        List<String> names = new ArrayList<>();
        // Names are gathered in creation order, so the list assertion also fixes the order of
        // registration.
        for (NativeModule module : vendorPackage.createNativeModules(context)) names.add(module.getName());
        assertEquals(Arrays.asList("BangBangTuanModule", "MokuModule", "DuoYouModule", "TaoJinModule",
            "XuanShangWaModule", "ShanYouModule", "MeiTianModule", "AiBianXianModule", "YuyinHongBaoModule",
            "XianWanModule", "XiaoZhuanBangModule", "DeviceInfoModule", "UmengAdModule"), names);
        assertTrue(vendorPackage.createViewManagers(context).isEmpty());
    }
}
