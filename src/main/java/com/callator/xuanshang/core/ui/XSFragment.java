/*
 * Hosts a web page inside a fragment and keeps its SDK settings across fragment recreation.
 * onSaveInstanceState copies static SdkConfig values into the bundle, and onCreate reads them back
 * before setting up data and networking. onViewCreated finds the "webParent" container by resource
 * name and adds a full-size WebViewWrapper at index 0. It then loads the home URL with a login
 * callback. The wrapper reloads on resume when it asks to and receives activity results. It is
 * released and nulled in onDestroyView, so the next onViewCreated builds a fresh one.
 */
package com.callator.xuanshang.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.callator.xuanshang.core.data.model.XSBackPressListener;
import com.callator.xuanshang.core.data.model.XSListener;
import com.callator.xuanshang.core.ui.webview.WebViewWrapper;
import com.callator.xuanshang.xutils.x;

import lkxssdk.callback.ResultCallback;
import lkxssdk.callback.ResultListener;
import lkxssdk.config.SdkConfig;
import lkxssdk.data.DataManager;
import lkxssdk.device.DeviceInfo;
import lkxssdk.display.DisplayUtil;
import lkxssdk.log.LogUtil;
import lkxssdk.net.SdkHostnameVerifier;
import lkxssdk.resource.ResourceManager;
import lkxssdk.state.LoginState;
import lkxssdk.url.UrlManager;
import lkxssdk.util.CheckUtil;
import lkxssdk.web.WebBridge;

public class XSFragment extends Fragment implements ResultListener {
    public RelativeLayout parentLayout;// webview父布局
    /**
     * Set by clickBack just before the wrapper's back handling runs.
     */
    public XSBackPressListener backPressListener;
    public WebViewWrapper webViewWrapper;
    public Activity activity;

    /**
     * xs用户点击，仿返回键逻辑
     */
    public void clickBack(XSBackPressListener backPressListener) {
        // Stored before handleBack is called, so the listener is already in place if the back
        // handling reads it.
        this.backPressListener = backPressListener;
        // Before the view exists, or after onDestroyView, there is no wrapper and the click does
        // nothing.
        if(webViewWrapper!=null){
            webViewWrapper.handleBack();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
        //重建回来参数
        if (bundle != null) {
            String oaid = bundle.getString("oaid");
            String mtId = bundle.getString("mt_id");
            String mtKey = bundle.getString("mt_key");
            String mtUserId = bundle.getString("mt_userid");
            //分享层级
            int shareLevel = bundle.getInt("share_level", 0);
            SdkConfig.setMtParams(mtId, mtKey, mtUserId);
            SdkConfig.shareLevel = shareLevel;
            // A null or empty oaid becomes "", so SdkConfig.oaid is never null after a restore.
            if (TextUtils.isEmpty(oaid)) {
                oaid = "";
            }
            SdkConfig.oaid = oaid;
            String pageRouter = bundle.getString("pageRouter");
            Log.i("XSSDK", "savedInstanceState pageRouter："+pageRouter+"   oaid："+oaid);
            // The route is replaced only when one was saved, and onSaveInstanceState saves only
            // routes starting with "task_union"; otherwise the current SdkConfig.pageRouter is
            // kept.
            if (!TextUtils.isEmpty(pageRouter)) {
                SdkConfig.pageRouter = pageRouter;
            }
        }

        // 初始化数据
        DataManager.init(getContext());

        // 初始化网络请求工具类
        x.Ext.init(activity.getApplication());
        x.Ext.setDebug(false);
        // 设置https域名校验规则
        x.Ext.setDefaultHostnameVerifier(new SdkHostnameVerifier(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("fragment onCreateView()");
        //获取资源id
        ResourceManager resourceManager = ResourceManager.getInstance();
        // The layout is found by name in ResourceManager's package rather than by a generated
        // constant; if the name is absent, getIdentifier returns 0.
        int layoutId = resourceManager.context.getResources().getIdentifier("lkxs_aty_main", "layout", resourceManager.packageName);
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so the sizes follow rotation; index 0 is width and index 1 is
        // height.
        int[] screenSize = DisplayUtil.getScreenSize(getActivity());
        DeviceInfo.screenWidth = screenSize[0];
        DeviceInfo.screenHeight = screenSize[1];

        // The page reloads only when the wrapper has set reloadOnResume.
        if (webViewWrapper != null && webViewWrapper.reloadOnResume) {
            webViewWrapper.reloadPage();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("oaid", SdkConfig.oaid);
        outState.putString("mt_id", SdkConfig.mtId);
        outState.putString("mt_key", SdkConfig.mtKey);
        outState.putString("mt_userid", SdkConfig.mtUserId);
        outState.putInt("share_level", SdkConfig.shareLevel);

        //只能保存任务联盟的页面
        String pageRouter = SdkConfig.pageRouter;
        // Only routes such as "task_union/list" are saved; a route like "home" is dropped.
        if (!TextUtils.isEmpty(pageRouter) && pageRouter.startsWith("task_union")) {
            outState.putString("pageRouter", SdkConfig.pageRouter);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取资源id
        ResourceManager resourceManager = ResourceManager.getInstance();
        // The container is looked up by name, like the layout in onCreateView.
        int webParentId = resourceManager.context.getResources().getIdentifier("webParent", "id", resourceManager.packageName);
        parentLayout = view.findViewById(webParentId);
        // Rebuilt on each view creation. The result goes first to the callback's listener, if any.
        // Then, when the login state holds a valid token, that state is reported and refreshed.
        loginCallback = new ResultCallback(this){
            @Override
            public void onResult(boolean isSuc, String msg) {
                ResultListener resultListener = listener;
                if(resultListener!=null){
                    resultListener.onResult(isSuc, msg);
                }
                LoginState loginState = LoginState.getInstance();
                if (CheckUtil.isValid(loginState.token)) {
                    loginState.report();
                    loginState.refresh();
                }
            }
        };
        // 通知显示
        XSListener listener = SdkConfig.listener;
        if (listener != null) {
            listener.onShow();
        }
        // 获取web主页地址
        String url = UrlManager.getInstance().getHomeUrl();
        //初始化webview
        if (webViewWrapper == null) {
            webViewWrapper = new WebViewWrapper(new WebBridge(this));
            parentLayout.addView(webViewWrapper, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Runs on every view creation, even when the wrapper already existed.
        webViewWrapper.loadPage(null, url, loginCallback);
    }


    /**
     * Null until onViewCreated assigns it.
     */
    public ResultCallback loginCallback;

    /**
     * The fragment passes itself as listener to SdkHostnameVerifier, ResultCallback and WebBridge;
     * these two callbacks do nothing here.
     */
    @Override
    public void onResult(boolean isSuccess, String value) {
    }

    @Override
    public void onMessage(String json) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After onDestroyView there is no page to hand the result to.
        if (webViewWrapper != null) {
            webViewWrapper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webViewWrapper != null) {
            webViewWrapper.release();
        }
        // Nulled so that clickBack, onResume and onActivityResult skip the released wrapper.
        webViewWrapper = null;
    }
}
