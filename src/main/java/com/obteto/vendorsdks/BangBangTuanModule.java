/*
 * Exposes the BangBangTuan task SDK (SDKManager) to React Native. init builds and installs the SDK
 * from a config map. The other methods reach it through SDKManager.get(), either to fetch paged
 * task and order lists or to open SDK screens. The two list methods settle their promise from SDK
 * listener callbacks: onSuccess turns each SDK data object into a WritableMap with snake_case
 * keys, and onFail passes the SDK's error code on as the reject code. The screen-opening calls run
 * on the UI thread.
 */
package com.obteto.vendorsdks;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.yj.zbsdk.SDKManager;
import com.yj.zbsdk.data.ApiMyOrderTaskInfo;
import com.yj.zbsdk.data.ApiMyOrderTaskInfoData;
import com.yj.zbsdk.data.ApiTaskInfo;
import com.yj.zbsdk.data.ApiTaskInfoData;

import java.util.List;

public class BangBangTuanModule extends ReactContextBaseJavaModule {
    BangBangTuanModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "BangBangTuanModule";
    }

    /**
     * Missing keys fall back to defaults: an empty appId and appKey, a fixed Chinese app title,
     * and a floating window turned on.
     */
    @ReactMethod
    public void init(ReadableMap config, Promise promise) {
        try {
            String appId = config.hasKey("appId") ? config.getString("appId") : "";
            String appKey = config.hasKey("appKey") ? config.getString("appKey") : "";
            String appTitle = config.hasKey("appTitle") ? config.getString("appTitle") : "帮帮团";
            // The floating window is on unless the key is present and false: {} gives true, and
            // {floatingWindow: false} gives false.
            boolean floatingWindow = !config.hasKey("floatingWindow") || config.getBoolean("floatingWindow");

            // Uses the Application context rather than an activity, so the builder is tied to the
            // process and not to any one screen.
            SDKManager.builder((Application) getReactApplicationContext().getApplicationContext())
                .setAppId(appId)
                .setAppKey(appKey)
                .setAppTitle(appTitle)
                .floatingWindow(floatingWindow)
                .install();

            promise.resolve(null);
        } catch (Throwable throwable) {
            promise.reject("INIT_FAILED", throwable);
        }
    }

    /**
     * Passes the two credentials straight to the SDK. Only an exception thrown synchronously by
     * the call leads to API_INIT_FAILED.
     */
    @ReactMethod
    public void apiInit(String appId, String appKey, Promise promise) {
        try {
            SDKManager.get().apiInit(appId, appKey);
            promise.resolve(null);
        } catch (Throwable throwable) {
            promise.reject("API_INIT_FAILED", throwable);
        }
    }

    /**
     * The SDK returns the result through the listener, which settles the promise. The surrounding
     * catch covers only exceptions thrown while the request is being made.
     */
    @ReactMethod
    public void getApiTaskList(int page, int eachPage, Promise promise) {
        try {
            SDKManager.get().getApiTaskList(page, eachPage, new SDKManager.ApiTaskListListener() {
                @Override
                public void onSuccess(ApiTaskInfo apiTaskInfo) {
                    WritableMap result = Arguments.createMap();
                    // Paging fields are copied as they are, so callers can compare currentPage
                    // with totalPage to decide whether to fetch more.
                    result.putInt("currentPage", apiTaskInfo.getCurrentPage());
                    result.putInt("totalPage", apiTaskInfo.getTotalPage());
                    result.putInt("total", apiTaskInfo.getTotal());
                    result.putInt("perPage", apiTaskInfo.getPerPage());

                    WritableArray list = Arguments.createArray();
                    List<ApiTaskInfoData> items = apiTaskInfo.getApiTaskInfoData();
                    if (items != null) {
                        for (ApiTaskInfoData item : items) {
                            WritableMap taskMap = Arguments.createMap();
                            taskMap.putString("task_id", item.getTask_id());
                            // Here kind is sent as a number, while the order list below sends its
                            // kind as a string; each follows its getter's type.
                            taskMap.putInt("kind", item.getKind());
                            taskMap.putString("icon", item.getIcon());
                            taskMap.putString("title", item.getTitle());
                            taskMap.putString("app_name", item.getApp_name());
                            taskMap.putString("duration", item.getDuration());
                            taskMap.putString("description", item.getDescription());
                            taskMap.putInt("balance_count", item.getBalance_count());
                            taskMap.putString("price", item.getPrice());
                            // A null Boolean becomes false, so JS always receives a boolean.
                            taskMap.putBoolean("is_coin", item.getIs_coin() != null && item.getIs_coin());
                            taskMap.putString("market_name", item.getMarket_name());
                            list.pushMap(taskMap);
                        }
                    }
                    result.putArray("list", list);
                    promise.resolve(result);
                }

                @Override
                public void onFail(int code, String error) {
                    // The SDK's numeric code becomes the reject code as text, so code 401 arrives
                    // in JS as "401", with the SDK's message as the reject message.
                    promise.reject(String.valueOf(code), error);
                }
            });
        } catch (Throwable throwable) {
            promise.reject("GET_TASK_LIST_FAILED", throwable);
        }
    }

    /**
     * Mirrors getApiTaskList for the user's own orders, adding the order id, status, status text
     * and show_info fields.
     */
    @ReactMethod
    public void getApiMyOrderTaskList(int page, int eachPage, Promise promise) {
        try {
            SDKManager.get().getApiMyOrderTaskList(page, eachPage, new SDKManager.ApiMyOrderTaskListListener() {
                @Override
                public void onSuccess(ApiMyOrderTaskInfo apiMyOrderTaskInfo) {
                    WritableMap result = Arguments.createMap();
                    result.putInt("currentPage", apiMyOrderTaskInfo.getCurrentPage());
                    result.putInt("totalPage", apiMyOrderTaskInfo.getTotalPage());
                    result.putInt("total", apiMyOrderTaskInfo.getTotal());
                    result.putInt("perPage", apiMyOrderTaskInfo.getPerPage());

                    WritableArray list = Arguments.createArray();
                    List<ApiMyOrderTaskInfoData> items = apiMyOrderTaskInfo.getApiMyOrderTaskInfoData();
                    if (items != null) {
                        for (ApiMyOrderTaskInfoData item : items) {
                            WritableMap taskMap = Arguments.createMap();
                            taskMap.putString("order_id", item.getOrder_id());
                            taskMap.putString("task_id", item.getTask_id());
                            taskMap.putString("title", item.getTitle());
                            taskMap.putString("icon", item.getIcon());
                            taskMap.putString("kind", item.getKind());
                            taskMap.putString("apply_time", item.getApply_time());
                            taskMap.putString("tip", item.getTip());
                            taskMap.putString("price", item.getPrice());
                            taskMap.putBoolean("is_coin", item.getIs_coin() != null && item.getIs_coin());
                            taskMap.putString("status", item.getStatus());
                            taskMap.putString("status_str", item.getStatus_str());
                            // Like is_coin, a null show_info is sent as false.
                            taskMap.putBoolean("show_info", item.getShow_info() != null && item.getShow_info());
                            list.pushMap(taskMap);
                        }
                    }
                    result.putArray("list", list);
                    promise.resolve(result);
                }

                @Override
                public void onFail(int code, String error) {
                    promise.reject(String.valueOf(code), error);
                }
            });
        } catch (Throwable throwable) {
            promise.reject("GET_MY_ORDER_LIST_FAILED", throwable);
        }
    }

    /**
     * Runs on the UI thread because it opens an SDK screen; the three arguments are passed to the
     * SDK unchanged.
     */
    @ReactMethod
    public void startTaskDetail(int kind, String taskId, int lifecycle, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                SDKManager.get().startTaskDetail(kind, taskId, lifecycle);
                promise.resolve(null);
            } catch (Throwable throwable) {
                promise.reject("START_DETAIL_FAILED", throwable);
            }
        });
    }

    /**
     * Delegates to the SDK's startSDk method on the UI thread and resolves once the call returns
     * without an exception.
     */
    @ReactMethod
    public void startSdk(String sdkEpId, String epProtocolId, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                SDKManager.get().startSDk(sdkEpId, epProtocolId);
                promise.resolve(null);
            } catch (Throwable throwable) {
                promise.reject("START_SDK_FAILED", throwable);
            }
        });
    }
}
