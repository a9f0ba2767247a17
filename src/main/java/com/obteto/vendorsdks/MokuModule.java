/*
 * Bridges a React Native JavaScript layer to a task SDK. init only stores a config map, and every
 * later call first makes sure the SDK is started with options built from that map, then fetches
 * task lists or opens SDK screens. The three list calls fetch through the ApiDataHelper singleton
 * and convert every task with toTaskMap, so JavaScript always receives the same paged shape, even
 * when the SDK returns a plain list. The screen-opening calls run on the UI thread, need a current
 * Activity, and mostly check runtime permissions first. The initConfig and started fields are
 * shared state: init clears started so the next call restarts the SDK with the new config, and
 * startSdkUI starts it itself with another cutInType and sets the flag.
 */
package com.obteto.vendorsdks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.fendasz.moku.planet.entity.ApiDataCallBack;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.entity.TaskDetail;
import com.fendasz.moku.planet.exception.MokuException;
import com.fendasz.moku.planet.helper.ApiDataHelper;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.fendasz.moku.planet.source.bean.ClientSampleTaskData;
import com.fendasz.moku.planet.source.bean.ClientSampleTaskDataList;
import com.fendasz.moku.planet.source.bean.TaskDataApplyRecord;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MokuModule extends ReactContextBaseJavaModule {
  private static final String TAG = "MokuModule";
  /**
   * Null until init is called; while null, buildOptions returns empty options, ensureStarted
   * throws and startSdkUI rejects with NO_CONFIG.
   */
  private ReadableMap initConfig;
  /**
   * Set by ensureStarted and startSdkUI and cleared by init; while true, ensureStarted skips
   * startSdk entirely.
   */
  private boolean started = false;

  MokuModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    // JavaScript finds this module in NativeModules by this string, so renaming it breaks every
    // caller.
    return "MokuModule";
  }

  @ReactMethod
  public void init(ReadableMap config, Promise promise) {
    this.initConfig = config;
    // The SDK is not started here; clearing the flag makes the next ensureStarted call startSdk
    // again with this config.
    this.started = false;
    promise.resolve(null);
  }

  /**
   * Copies only the keys present in the config, so absent keys are left out of the options rather
   * than set to null. For example, a config of {appId: "a"} yields only appId and cutInType. With
   * no config at all, the options come back empty, without cutInType.
   */
  private MokuOptions buildOptions(int cutInType) {
    ReadableMap config = this.initConfig;
    MokuOptions mokuOptions = new MokuOptions();
    if (config == null) {
      return mokuOptions;
    }
    if (config.hasKey("userId")) {
      mokuOptions.putString("userId", config.getString("userId"));
    }
    if (config.hasKey("appId")) {
      mokuOptions.putString("appId", config.getString("appId"));
    }
    if (config.hasKey("appSecret")) {
      mokuOptions.putString("appSecret", config.getString("appSecret"));
    }
    if (config.hasKey("oaid")) {
      mokuOptions.putString("oaid", config.getString("oaid"));
    }
    if (config.hasKey("imei")) {
      mokuOptions.putString("imei", config.getString("imei"));
    }
    if (config.hasKey("wxAppId")) {
      mokuOptions.putString("wxAppId", config.getString("wxAppId"));
    }
    if (config.hasKey("additionalData")) {
      mokuOptions.putString("additionalData", config.getString("additionalData"));
    }
    mokuOptions.putInteger("cutInType", cutInType);
    return mokuOptions;
  }

  /**
   * Synchronized so that a bridge-thread call such as getTaskList and a UI-thread call such as
   * startDetailActivity cannot both reach startSdk. Without a config it throws, and each caller's
   * catch turns that into its own rejection code.
   */
  private synchronized void ensureStarted(Context context) throws MokuException {
    if (this.started) {
      return;
    }
    ReadableMap config = this.initConfig;
    if (config == null) {
      throw new MokuException("MOKU_OPTION_EXCEPTION");
    }
    MokuOptions options = buildOptions(2);
    Log.i(TAG, "ensureStarted -> startSdk cutInType=2");
    MokuHelper.startSdk(context, options);
    // Set only after startSdk returns, so if startSdk throws, the flag stays false and the next
    // call tries again.
    this.started = true;
  }

  /**
   * Failures are logged and swallowed; the result of the request is not read here, because
   * getMissingPermissionSummary decides whether callers go on.
   */
  private void ensurePermissions(Activity activity) {
    if (activity == null) return;
    try {
      MokuHelper.requestPermissions(activity);
      Log.i(TAG, "requestPermissions invoked");
    } catch (Throwable t) {
      Log.w(TAG, "requestPermissions failed", t);
    }
  }

  private boolean isGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns null when nothing is missing, otherwise the names joined by commas. On API 33 and
   * above it checks the three media permissions. Below that it checks external-storage read, and
   * on API 29 and lower also phone state and storage write. For example, on API 28 with only
   * READ_PHONE_STATE denied, it returns "READ_PHONE_STATE".
   */
  private String getMissingPermissionSummary(Context context) {
    StringBuilder missing = new StringBuilder();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (!isGranted(context, Manifest.permission.READ_MEDIA_IMAGES)) missing.append("READ_MEDIA_IMAGES,");
      if (!isGranted(context, Manifest.permission.READ_MEDIA_VIDEO)) missing.append("READ_MEDIA_VIDEO,");
      if (!isGranted(context, Manifest.permission.READ_MEDIA_AUDIO)) missing.append("READ_MEDIA_AUDIO,");
    } else {
      if (!isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) missing.append("READ_EXTERNAL_STORAGE,");
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
        if (!isGranted(context, Manifest.permission.READ_PHONE_STATE)) missing.append("READ_PHONE_STATE,");
        if (!isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) missing.append("WRITE_EXTERNAL_STORAGE,");
      }
    }
    if (missing.length() == 0) return null;
    // Drops the trailing separator, so "READ_MEDIA_IMAGES,READ_MEDIA_VIDEO," becomes
    // "READ_MEDIA_IMAGES,READ_MEDIA_VIDEO".
    if (missing.charAt(missing.length() - 1) == ',') missing.deleteCharAt(missing.length() - 1);
    return missing.toString();
  }

  /**
   * Accepts a number or a numeric string, because JavaScript numbers arrive as doubles and callers
   * may send ids as text. For example, 12.6 rounds to 13 and " 42 " parses to 42. Values such as
   * "abc" (parse exception caught), 3e10 (out of int range), NaN, booleans and maps all yield
   * defaultValue.
   */
  private int readInt(ReadableMap map, String key, int defaultValue) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) return defaultValue;
    try {
      ReadableType type = map.getType(key);
      if (type == ReadableType.Number) {
        double value = map.getDouble(key);
        if (Double.isNaN(value) || Double.isInfinite(value) || value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) return defaultValue;
        return (int) Math.round(value);
      }
      if (type == ReadableType.String) {
        String s = map.getString(key);
        if (s == null || s.trim().isEmpty()) return defaultValue;
        return Integer.parseInt(s.trim());
      }
    } catch (Throwable ignored) {
    }
    return defaultValue;
  }

  /**
   * Numbers go through String.valueOf(double), so 5 becomes "5.0"; booleans become "true" or
   * "false"; maps, arrays and missing keys give null.
   */
  private String readString(ReadableMap map, String key) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) return null;
    try {
      ReadableType type = map.getType(key);
      if (type == ReadableType.String) return map.getString(key);
      if (type == ReadableType.Number) return String.valueOf(map.getDouble(key));
      if (type == ReadableType.Boolean) return String.valueOf(map.getBoolean(key));
    } catch (Throwable ignored) {
    }
    return null;
  }

  /**
   * Passes page and pageSize straight to the SDK. On success it resolves a map with totalCount,
   * page, pageSize, totalPage and list.
   */
  @ReactMethod
  public void getTaskList(int page, int pageSize, Promise promise) {
    try {
      ReactApplicationContext context = getReactApplicationContext();
      ensureStarted(context);
      ApiDataHelper.getInstance(context).getTaskList(context, page, pageSize, new ApiDataCallBack<ClientSampleTaskDataList>() {
        @Override
        public void success(int code, ClientSampleTaskDataList data) {
          WritableMap result = Arguments.createMap();
          // The SDK counters are boxed Integers; a null is written as 0 instead of being unboxed.
          result.putInt("totalCount", data.getTotalCount() != null ? data.getTotalCount() : 0);
          result.putInt("page", data.getPage() != null ? data.getPage() : 0);
          result.putInt("pageSize", data.getPageSize() != null ? data.getPageSize() : 0);
          result.putInt("totalPage", data.getTotalPage() != null ? data.getTotalPage() : 0);

          WritableArray list = Arguments.createArray();
          List<ClientSampleTaskData> taskList = data.getList();
          if (taskList != null) {
            for (ClientSampleTaskData task : taskList) {
              list.pushMap(toTaskMap(task));
            }
          }
          result.putArray("list", list);
          promise.resolve(result);
        }

        @Override
        public void error(int code, String message) {
          // The SDK's numeric code becomes the rejection code, e.g. 500 becomes "500".
          promise.reject(String.valueOf(code), message);
        }
      });
    } catch (Throwable t) {
      // Only catches errors thrown before or during the request call, such as the missing-config
      // exception from ensureStarted; failures reported later arrive through error().
      promise.reject("MOKU_GET_TASK_LIST_FAILED", t);
    }
  }

  /**
   * The SDK returns an unpaged list here, so it is wrapped as a single page. For example, 3 tasks
   * give totalCount 3, page 1, pageSize 3 and totalPage 1, while a null list gives zero counts and
   * an empty list.
   */
  @ReactMethod
  public void getTaskMyPartInList(Promise promise) {
    try {
      ReactApplicationContext context = getReactApplicationContext();
      ensureStarted(context);
      ApiDataHelper.getInstance(context).getTaskMyPartInList(context, new ApiDataCallBack<List<ClientSampleTaskData>>() {
        @Override
        public void success(int code, List<ClientSampleTaskData> data) {
          WritableMap result = Arguments.createMap();
          result.putInt("totalCount", data != null ? data.size() : 0);
          result.putInt("page", 1);
          result.putInt("pageSize", data != null ? data.size() : 0);
          result.putInt("totalPage", 1);

          WritableArray list = Arguments.createArray();
          if (data != null) {
            for (ClientSampleTaskData task : data) {
              list.pushMap(toTaskMap(task));
            }
          }
          result.putArray("list", list);
          promise.resolve(result);
        }

        @Override
        public void error(int code, String message) {
          promise.reject(String.valueOf(code), message);
        }
      });
    } catch (Throwable t) {
      promise.reject("MOKU_GET_MY_PART_IN_LIST_FAILED", t);
    }
  }

  /**
   * Same single-page wrapping as getTaskMyPartInList; only the SDK call and the catch rejection
   * code differ.
   */
  @ReactMethod
  public void getCplMyPartInList(Promise promise) {
    try {
      ReactApplicationContext context = getReactApplicationContext();
      ensureStarted(context);
      ApiDataHelper.getInstance(context).cplMyPartInList(context, new ApiDataCallBack<List<ClientSampleTaskData>>() {
        @Override
        public void success(int code, List<ClientSampleTaskData> data) {
          WritableMap result = Arguments.createMap();
          result.putInt("totalCount", data != null ? data.size() : 0);
          result.putInt("page", 1);
          result.putInt("pageSize", data != null ? data.size() : 0);
          result.putInt("totalPage", 1);

          WritableArray list = Arguments.createArray();
          if (data != null) {
            for (ClientSampleTaskData task : data) {
              list.pushMap(toTaskMap(task));
            }
          }
          result.putArray("list", list);
          promise.resolve(result);
        }

        @Override
        public void error(int code, String message) {
          promise.reject(String.valueOf(code), message);
        }
      });
    } catch (Throwable t) {
      promise.reject("MOKU_GET_CPL_MY_PART_IN_LIST_FAILED", t);
    }
  }

  /**
   * Builds the task shape that startDetailActivity and openEasyMiniProgram read back. Null boxed
   * numbers become 0 and null Booleans become false, while string fields are passed through as
   * they are.
   */
  private WritableMap toTaskMap(ClientSampleTaskData task) {
    WritableMap taskMap = Arguments.createMap();
    taskMap.putInt("taskDataId", task.getTaskDataId() != null ? task.getTaskDataId() : 0);
    taskMap.putInt("taskId", task.getTaskId());
    taskMap.putString("classify", task.getClassify());
    taskMap.putString("icon", task.getIcon());
    taskMap.putString("apkApplicationId", task.getApkApplicationId());
    taskMap.putString("showName", task.getShowName());
    taskMap.putString("desc", task.getDesc());
    BigDecimal showMoney = task.getShowMoney();
    // Converted to double because JavaScript numbers are doubles; a null amount becomes 0.
    taskMap.putDouble("showMoney", showMoney != null ? showMoney.doubleValue() : 0D);
    taskMap.putString("cybermoneyName", task.getCybermoneyName());
    taskMap.putInt("surplusNum", task.getSurplusNum() != null ? task.getSurplusNum() : 0);
    taskMap.putBoolean("easy", task.getEasy() != null && task.getEasy());
    taskMap.putInt("easyTaskType", task.getEasyTaskType() != null ? task.getEasyTaskType() : 0);
    taskMap.putString("url", task.getUrl());
    taskMap.putBoolean("cpl", task.getCpl() != null && task.getCpl());
    taskMap.putInt("recordId", task.getRecordId() != null ? task.getRecordId() : 0);
    taskMap.putInt("taskType", task.getTaskType() != null ? task.getTaskType() : 0);
    taskMap.putString("gateType", task.getGateType());

    // Written only when the SDK supplies a record; startDetailActivity reads its status back from
    // this nested map.
    TaskDataApplyRecord applyRecord = task.getTaskDataApplyRecord();
    if (applyRecord != null) {
      WritableMap recordMap = Arguments.createMap();
      recordMap.putInt("id", applyRecord.getId() != null ? applyRecord.getId() : 0);
      recordMap.putInt("status", applyRecord.getStatus() != null ? applyRecord.getStatus() : 0);
      recordMap.putString("expirationTime", applyRecord.getExpirationTime());
      taskMap.putMap("taskDataApplyRecord", recordMap);
    }
    return taskMap;
  }

  /**
   * Expects a task map in the toTaskMap shape. It checks the activity, requests and checks
   * permissions, ensures the SDK is started, validates the id, then opens either the CPL detail
   * screen or the common detail screen.
   */
  @ReactMethod
  public void startDetailActivity(ReadableMap task, Promise promise) {
    // Runs on the UI thread because it requests permissions and launches activities; the promise
    // is settled from inside this block.
    UiThreadUtil.runOnUiThread(() -> {
      try {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }
        ensurePermissions(activity);
        String missing = getMissingPermissionSummary(activity);
        if (missing != null) {
          Log.w(TAG, "startDetailActivity missing permissions: " + missing);
          promise.reject("MOKU_PERMISSION_MISSING", "missing permissions: " + missing);
          return;
        }
        // Reached only once permissions pass, so a permission rejection leaves an unstarted SDK
        // unstarted.
        ensureStarted(activity);

        int taskDataId = readInt(task, "taskDataId", 0);
        // A missing key counts as false.
        boolean isCpl = task.hasKey("cpl") && task.getBoolean("cpl");
        boolean isEasy = task.hasKey("easy") && task.getBoolean("easy");
        int easyTaskType = readInt(task, "easyTaskType", 0);
        int surplusNum = readInt(task, "surplusNum", 0);
        int taskType = readInt(task, "taskType", 0);
        String taskUrl = readString(task, "url");
        String gateType = readString(task, "gateType");
        // Checked after ensureStarted, so a task with a missing, non-numeric or zero taskDataId
        // still starts the SDK before being rejected.
        if (taskDataId <= 0) {
          promise.reject("MOKU_TASK_INVALID", "taskDataId is invalid");
          return;
        }

        // Stays null when the task has no apply record or the record has no status, and that null
        // is passed to the builder.
        Integer applyRecordStatus = null;
        if (task.hasKey("taskDataApplyRecord") && !task.isNull("taskDataApplyRecord")) {
          ReadableMap applyRecord = task.getMap("taskDataApplyRecord");
          if (applyRecord != null && applyRecord.hasKey("status")) {
            applyRecordStatus = applyRecord.getInt("status");
          }
        }

        // Comes from the init config, not from the task, and only the CPL branch uses it.
        String additionalData = readString(initConfig, "additionalData");
        Log.i(TAG, "startDetailActivity taskDataId=" + taskDataId + ", cpl=" + isCpl + ", easy=" + isEasy + ", taskType=" + taskType);
        // The CPL screen receives only the id and additionalData; the remaining fields read above
        // go only to the common detail builder.
        if (isCpl) {
          MokuHelper.startMokuCPLDetailActivity(activity, taskDataId, additionalData);
          Log.i(TAG, "startDetailActivity success via CPL detail");
        } else {
          MokuHelper.startMokuDetailActivity(activity, new TaskDetail.Builder(taskDataId)
            .cpl(false)
            .applyRecordStatus(applyRecordStatus)
            .easyTaskType(easyTaskType)
            .easy(isEasy)
            .surplusNum(surplusNum)
            .url(taskUrl)
            .gateType(gateType)
            .taskType(taskType)
            .builder());
          Log.i(TAG, "startDetailActivity success via common detail");
        }
        promise.resolve(null);
      } catch (Throwable t) {
        Log.e(TAG, "startDetailActivity failed", t);
        promise.reject("MOKU_START_DETAIL_FAILED", t);
      }
    });
  }

  /**
   * Calls startSdk whenever permissions pass and a config exists, even if the SDK is already
   * started, using cutInType 0 rather than the 2 used by ensureStarted.
   */
  @ReactMethod
  public void startSdkUI(Promise promise) {
    UiThreadUtil.runOnUiThread(() -> {
      try {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }
        ensurePermissions(activity);
        String missing = getMissingPermissionSummary(activity);
        if (missing != null) {
          Log.w(TAG, "startSdkUI missing permissions: " + missing);
          promise.reject("MOKU_PERMISSION_MISSING", "missing permissions: " + missing);
          return;
        }
        // Checked after the permission check, so with both problems the caller sees
        // MOKU_PERMISSION_MISSING.
        if (initConfig == null) {
          promise.reject("NO_CONFIG", "init() not called");
          return;
        }
        MokuOptions options = buildOptions(0);
        MokuHelper.startSdk(activity, options);
        // Later ensureStarted calls now return early instead of starting again with cutInType 2.
        started = true;
        Log.i(TAG, "startSdkUI success");
        promise.resolve(null);
      } catch (Throwable t) {
        Log.e(TAG, "startSdkUI failed", t);
        promise.reject("MOKU_START_SDK_FAILED", t);
      }
    });
  }

    /**
     * Validates an easy task, applies it through applyEasyTask, and only on a successful apply
     * opens the target. Unlike the other screen calls, it runs no permission check.
     */
    @ReactMethod
    public void openEasyMiniProgram(ReadableMap task, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Context context = getCurrentActivity();
                if (context == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                ensureStarted(context);

                // Read with getInt rather than readInt, so string-typed values are not parsed
                // here; any exception falls to the outer catch.
                int taskDataId = task.hasKey("taskDataId") ? task.getInt("taskDataId") : 0;
                int easyTaskType = task.hasKey("easyTaskType") ? task.getInt("easyTaskType") : 0;
                int recordId = task.hasKey("recordId") ? task.getInt("recordId") : 0;
                String url = task.hasKey("url") && !task.isNull("url") ? task.getString("url") : "";
                String wxAppId = task.hasKey("wxAppId") && !task.isNull("wxAppId") ? task.getString("wxAppId") : "";

                // A task passes only with a positive id, a non-blank url, and easyTaskType 1 or 2.
                // Type 1 also needs a non-blank wxAppId, while type 2 passes even when wxAppId is
                // empty.
                if (taskDataId <= 0) {
                    promise.reject("MOKU_EASY_TASK_INVALID", "taskDataId is required");
                    return;
                }
                if (url == null || url.trim().isEmpty()) {
                    promise.reject("MOKU_EASY_TASK_INVALID", "url is required");
                    return;
                }
                if (easyTaskType != 1 && easyTaskType != 2) {
                    promise.reject("MOKU_EASY_TASK_INVALID", "easyTaskType must be 1 or 2");
                    return;
                }
                if (easyTaskType == 1 && (wxAppId == null || wxAppId.trim().isEmpty())) {
                    promise.reject("MOKU_EASY_TASK_INVALID", "wxAppId is required for WeChat easy task");
                    return;
                }
                // Type 2 sends -2 as the apply record id; type 1 sends the recordId from the task,
                // which is 0 if absent.
                final int applyRecordId = easyTaskType == 2 ? -2 : recordId;
                // Guards against settling the promise more than once.
                final AtomicBoolean settled = new AtomicBoolean(false);

                // Whichever of success or error first flips the settled flag settles the promise;
                // any later invocation returns without touching it.
                ApiDataCallBack<TaskDataApplyRecord> callback = new ApiDataCallBack<TaskDataApplyRecord>() {
                    @Override
                    public void success(int code, TaskDataApplyRecord data) {
                        if (!settled.compareAndSet(false, true)) {
                            return;
                        }
                        try {
                            if (easyTaskType == 1) {
                                // Prefers the id of the record returned by the apply call and
                                // falls back to applyRecordId. For example, a task recordId of 7
                                // with a returned record id of 15 opens with 15, and a null record
                                // opens with 7.
                                int realRecordId = data != null ? (data.getId() != null ? data.getId() : applyRecordId) : applyRecordId;
                                MokuHelper.toMiniProgram(
                                        context,
                                        wxAppId,
                                        taskDataId,
                                        realRecordId,
                                        url
                                );
                            } else {
                                // The type 2 path uses neither the record id nor wxAppId.
                                MokuHelper.atformapiartapp(
                                        context,
                                        taskDataId,
                                        url
                                );
                            }
                            promise.resolve(null);
                        } catch (Throwable t) {
                            promise.reject("MOKU_OPEN_EASY_TASK_FAILED", t);
                        }
                    }

                    @Override
                    public void error(int code, String message) {
                        if (!settled.compareAndSet(false, true)) {
                            return;
                        }
                        // The SDK code is folded into the message, unlike the list calls, which
                        // use it as the rejection code.
                        promise.reject("MOKU_APPLY_EASY_TASK_FAILED", "code=" + code + ", message=" + message);
                    }
                };
                // The current Activity serves as the context both for the helper singleton and for
                // the apply request.
                ApiDataHelper.getInstance(context).applyEasyTask(context, taskDataId, applyRecordId, callback);
            } catch (Throwable t) {
                // Catches failures before the apply request is sent, including a missing config
                // from ensureStarted and exceptions from reading the task map.
                promise.reject("MOKU_OPEN_EASY_TASK_FAILED", t);
            }
        });
    }

}
