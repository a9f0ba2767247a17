/*
 * Opens a WeChat mini program through the WeChat open SDK, reaching every SDK class and method by
 * reflection. Any missing class or method, or a failing call, ends the attempt silently in the
 * catch block. getInstance hands out one lazily created instance under a lock on the class.
 */
package com.torravio.app.task.jtrw.manager;

import android.content.Context;

import com.mtzq.tsdk.hx.UiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WxHelper {
    private static String TAG = "WxHelper";
    private static WxHelper wechatHelper = null;

    private WxHelper() {
    }

    /**
     * Locks on every call, so the first caller creates the instance and all later callers get that
     * same one.
     */
    public static WxHelper getInstance() {
        synchronized (WxHelper.class) {
            if (wechatHelper == null)
                wechatHelper = new WxHelper();
            return wechatHelper;
        }
    }

    /**
     * 跳转微信小程序
     * @param appId  微信AppID
     * @param path  小程序内部路径
     * @param username 小程序原始ID
     * @param context Context上下文
     */
    public void toMiniProgram(String appId, String path, String username,Context context) {
        Object wxapi = null;
        try {
            //===============Get WXAPIFactory
            Method createWxApi = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory").getDeclaredMethod("createWXAPI", Context.class, String.class);
            // createWXAPI is static, hence the null receiver.
            wxapi = createWxApi.invoke(null, context, appId);
            if(wxapi == null)
                return;
            //===============Get WXLaunchMiniProgram.Req;
            Class<?> reqClass = Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
            Object req = reqClass.newInstance();
            // Only public fields with these three names are set; a missing field keeps its
            // default, and miniprogramType is forced to 0.
            for(Field f : reqClass.getFields()){
                final String name = f.getName();
                if("miniprogramType".equals(name))
                    f.setInt(req, 0);
                else if("userName".equals(name))
                    f.set(req, username);
                else if ("path".equals(name))
                    f.set(req, path);
            }
            // BaseReq is the parameter type used to look up sendReq, which takes the request as
            // its base class.
            Class<?> baseReqClass = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq");
            Class<?> wxApiClass = wxapi.getClass();
            boolean success = false;
            // The result is read through toString. A null result skips the check and the request
            // is still sent. A result that is not "true" shows the install toast and stops.
            Object response = wxApiClass.getMethod("isWXAppInstalled").invoke(wxapi);
            if(response != null){
                try {
                    success = Boolean.parseBoolean(response.toString());
                }catch (Exception e){
                }
                if(!success){
                    UiUtils.showToast(context, "请先安装微信");
                    return;
                }
            }
            //===============Get sendReq method
            Method sendReq = wxApiClass.getMethod("sendReq", baseReqClass);
            //===========regist WXAPI
            wxApiClass.getMethod("registerApp", String.class).invoke(wxapi, appId);
            //===========send Request
            sendReq.invoke(wxapi, req);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException | NullPointerException e) {
        }
    }


}
