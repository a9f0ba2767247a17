/*
 * Registers the native modules that JavaScript can reach, building a fresh instance of each for
 * the given ReactApplicationContext, and adds no view managers.
 */
package com.obteto.vendorsdks;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeZhuanVendorSdksPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // DuoYouModule and MeiTianModule have package-private constructors, which they can call
        // only because this class shares their package.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BangBangTuanModule(reactContext));
        modules.add(new MokuModule(reactContext));
        modules.add(new DuoYouModule(reactContext));
        modules.add(new TaoJinModule(reactContext));
        modules.add(new XuanShangWaModule(reactContext));
        modules.add(new ShanYouModule(reactContext));
        modules.add(new MeiTianModule(reactContext));
        modules.add(new AiBianXianModule(reactContext));
        modules.add(new YuyinHongBaoModule(reactContext));
        modules.add(new XianWanModule(reactContext));
        modules.add(new XiaoZhuanBangModule(reactContext));
        modules.add(new DeviceInfoModule(reactContext));
        modules.add(new UmengAdModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty because none of these modules supply native UI components.
        return Collections.emptyList();
    }
}
