/*
 * Handles device alarm-push settings: it reads and writes push records through DeviceDbHelper and
 * opens or closes a device's push registration through LTPushSevices. setAlarmTypeWithDelay chains
 * an optional delay, then checkPushEnabled, then sendAlarmSettingData, and reports to an
 * OperationCallback on the main thread. checkPushEnabled settles an alarmCount of -1 either from
 * the bundled "lists" asset or from a remote query, and stores the answer. sendAlarmSettingData
 * saves the requested setting only after the server answers 1. One shared instance holds a
 * CompositeDisposable that each push observer joins on subscribe and leaves when it finishes.
 */
package com.taltalia.bell.device;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.goolink.LTPushSevices;
import com.goolink.net.INetResponse;
import com.taltalia.common.util.Logger;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.common.DeviceConstants;
import com.taltalia.bell.entity.AlarmPushRecord;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.gson.DevicePushType;
import com.taltalia.bell.presenter.OperationCallback;
import com.taltalia.bell.utils.AssetTextReader;
import com.taltalia.bell.utils.EmitterUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Device push manager
 */
public class
DevicePushManager {

    /**
     * Shared by every push operation of the single instance; createPushResultObserver adds each
     * subscription here and deletes it again on error or completion.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Text of the "lists" asset, cached after the first isDeviceInList call; it stays null until
     * then, so the asset is read at most once while it is non-empty.
     */
    private String deviceIdList;

    /**
     * Private so that the only instance is the one built in SingletonHolder.
     */
    private DevicePushManager() {
    }

    /**
     * The holder class is initialised on the first call, so INSTANCE is built lazily and exactly
     * once under the JVM's class-initialisation locking.
     */
    public static DevicePushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs synchronously on the caller's thread.
     */
    public void addDeviceToStore(DeviceDbHelper deviceDbHelper, AlarmPushRecord alarmPushRecord) {
        deviceDbHelper.insert(alarmPushRecord);
    }

    /**
     * There is no subscribeOn, so queryAll runs on whichever thread subscribes; the single list
     * and the completion are delivered on the main thread.
     */
    public Observable<ArrayList<AlarmPushRecord>> loadDeviceList(DeviceDbHelper dbHelper) {
        return Observable.create((ObservableOnSubscribe<ArrayList<AlarmPushRecord>>) emitter -> {
            ArrayList<AlarmPushRecord> devices = dbHelper.queryAll();
            Logger.debug("list size = " + devices.size());
            emitter.onNext(devices);
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The lookup runs on the io scheduler. Exactly one record is emitted, and it is never null: an
     * unmatched id yields a new, empty AlarmPushRecord.
     */
    public Observable<AlarmPushRecord> findDevice(DeviceDbHelper deviceDbHelper, String deviceId) {
        return Observable.create((ObservableOnSubscribe<AlarmPushRecord>) observableEmitter -> queryDeviceAndEmit(deviceDbHelper, deviceId, observableEmitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void storeDevicePushState(DeviceDbHelper deviceDbHelper, String deviceId, int state) {
        deviceDbHelper.updatePushState(deviceId, state);
    }

    /**
     * Opens a helper of its own and closes it after refresh, so the caller passes only a Context.
     */
    public void refreshDeviceList(Context context) {
        DeviceDbHelper deviceDbHelper = new DeviceDbHelper(context);
        deviceDbHelper.refresh();
        deviceDbHelper.close();
    }

    /**
     * 设置推送
     */
    public void setAlarmType(Context context, DeviceBean device, int type, OperationCallback operationCallback) {
        // Same flow as setAlarmTypeWithDelay, with no wait before the check.
        setAlarmTypeWithDelay(context, device, type, false, operationCallback);
    }

    public void setAlarmTypeWithDelay(Context context, DeviceBean device, int type, boolean needDelay, OperationCallback operationCallback) {
        // Called synchronously before the timer starts, so a LoadingDialogPresenter shows its
        // spinner at once even when a delay follows.
        operationCallback.onStart();
        // With needDelay the timer fires after 5 seconds, otherwise after 0. The check's result is
        // inverted into cn: an enabled device (true) sends with cn=false. Only completion or error
        // reaches the callback, and no emitted value is passed on.
        Observable.timer(needDelay ? 5 : 0, TimeUnit.SECONDS)
                .flatMap(aLong -> checkPushEnabled(context, device))
                .flatMap(aBoolean -> sendAlarmSettingData(context, device, type, !aBoolean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createPushResultObserver(operationCallback));
    }

    /**
     * type must be 0-3: 0-2 open push and 3 closes it. It also indexes
     * DeviceConstants.alarmTypes.
     */
    private Observable<Object> sendAlarmSettingData(Context context, DeviceBean device, int type, boolean cn) {
        // The emitter is finished only inside the INetResponse callbacks, so the stream ends only
        // when LTPushSevices calls onResult back.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            Logger.debug("sendAlarmSettingData: " + device.toString());
            com.goolink.net.DeviceBean deviceBean = device.toGoolinkBean();
            // Set before the switch so that both the open and the close request carry the alarm
            // type taken from the same index.
            deviceBean.alarmtype = DeviceConstants.alarmTypes[type];
            switch (type) {
                case 0:
                case 1:
                case 2:
                    // Types 0, 1 and 2 share this open request and differ only in the alarmtype
                    // set above.
                    LTPushSevices.getSingleton().openDevicePushSever(deviceBean, new INetResponse() {
                        @Override
                        public void onResult(int i) {
                            Logger.debug("open push ans : " + i);
                            // Only 1 counts as success. Any other code is turned into onError by
                            // EmitterUtil, and nothing is saved.
                            if (i != 1) {
                                EmitterUtil.emitErrorCode(emitter, i);
                            } else {
                                // The local push setting is written only after the server
                                // confirms, so the database follows the server state.
                                savePushStatus(context, device.getGid(), type);
                                emitter.onNext("ok");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onJsonObject(String s) {
                            // The JSON payload is only logged; success depends on onResult alone.
                            Logger.debug("onJsonObject: " + s);
                        }
                    }, cn ? LTPushSevices.COUNTRY_URL_TYPE_LTCN : LTPushSevices.COUNTRY_URL_TYPE_TDFR);
                    break;
                // Type 3 sends the close request, and the saved setting becomes 3.
                case 3:
                    LTPushSevices.getSingleton().closeDevicePushSever(deviceBean, new INetResponse() {
                        @Override
                        public void onResult(int i) {
                            Logger.debug("close push ans : " + i);
                            if (i != 1) {
                                EmitterUtil.emitErrorCode(emitter, i);
                            } else {
                                savePushStatus(context, device.getGid(), type);
                                emitter.onNext("ok");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onJsonObject(String s) {
                            Logger.debug("onJsonObject: " + s);
                        }
                    }, cn ? LTPushSevices.COUNTRY_URL_TYPE_LTCN : LTPushSevices.COUNTRY_URL_TYPE_TDFR);
                    break;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 检查设备是否是开启推送
     *
     * @return true表示已经开启了推送，false表示未开启推送
     */
    public Observable<Boolean> checkPushEnabled(Context context, DeviceBean device) {
        // An alarmCount of -1 means the state is not yet known. A device absent from the asset
        // list is set to 2 and reported enabled without any network call. A listed device is
        // looked up remotely and gets the returned status. Any other alarmCount is answered at
        // once: 0 gives false, and every other value gives true.
        return Observable.create((ObservableOnSubscribe<Boolean>) observableEmitter -> {
            Logger.debug("device push type: " + device.getAlarmCount());
            if (device.getAlarmCount() == -1) {
                // The subscribe lambda may throw, so an IOException from opening the asset reaches
                // the observer as onError.
                if (!isDeviceInList(context, device.getGid())) {
                    Logger.debug("another");
                    // The 2 is stored in both the bean and the database, so later checks take the
                    // direct branch at the bottom.
                    applyPushType(2, context, device);
                    observableEmitter.onNext(true);
                    observableEmitter.onComplete();
                    return;
                }
                List<String> devList = new ArrayList<>();
                devList.add(device.getGid());
                // The query is sent for a one-element list holding only this device's gid.
                LTPushSevices.getSingleton().getTdOldDevList(devList, new INetResponse() {
                    @Override
                    public void onResult(int i) {
                        Logger.debug("onResult = " + i);
                        // Only negative codes fail here; for other codes the emission waits for
                        // onJsonObject.
                        if (i < 0) {
                            EmitterUtil.emitErrorMessage(observableEmitter, "result : " + i);
                        }
                    }

                    @Override
                    public void onJsonObject(String s) {
                        Logger.debug("onJsonObject = " + s);
                        DevicePushType pushType = new Gson().fromJson(s, DevicePushType.class);
                        // Only the first entry of dlist is examined, and it must match this gid.
                        // For example, dlist [{devno=gid, status=0}] stores 0 and emits false, so
                        // the setting is later sent with cn=true.
                        if (pushType != null && pushType.getDlist() != null && pushType.getDlist().size() >= 1) {
                            if (pushType.getDlist().get(0).getDevno().equals(device.getGid())) {
                                int pushStatus = pushType.getDlist().get(0).getStatus();
                                applyPushType(pushStatus, context, device);
                                observableEmitter.onNext(pushStatus != 0);
                                observableEmitter.onComplete();
                                return;
                            }
                        }
                        EmitterUtil.emitErrorMessage(observableEmitter, "not found device type");
                    }
                });
            } else {
                // For example, alarmCount 2 emits true, and 0 emits false.
                observableEmitter.onNext(device.getAlarmCount() != 0);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Updates the in-memory bean and the database push-type column together, so the bean passed by
     * the caller already holds the new value after the check.
     */
    private void applyPushType(int type, Context context, DeviceBean device) {
        device.setAlarmCount(type);
        DeviceDbHelper deviceDbHelper = new DeviceDbHelper(context);
        deviceDbHelper.updatePushType(device.getGid(), type);
        deviceDbHelper.close();
    }

    private Observer<Object> createPushResultObserver(OperationCallback operationCallback) {
        return new Observer<Object>() {
            // Holds this observer's own disposable, so that delete removes only this subscription
            // from the shared composite.
            private Disposable subscription;

            @Override
            public void onSubscribe(Disposable disposable) {
                subscription = disposable;
                disposables.add(disposable);
            }

            @Override
            public void onNext(Object o) {
                // values are ignored; only completion is reported
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.debug("set push fail : " + throwable.getMessage());
                // A finished subscription leaves the composite.
                disposables.delete(subscription);
                // The callback gets no cause; the Throwable message is only logged.
                operationCallback.onError();
            }

            @Override
            public void onComplete() {
                Logger.debug("set push success");
                disposables.delete(subscription);
                // Completion is reported as onSuccess(null), not as onComplete.
                operationCallback.onSuccess(null);
            }
        };
    }

    /**
     * Membership is a plain substring test against the whole cached text, not a parsed list of
     * ids.
     */
    private boolean isDeviceInList(Context context, String devid) throws IOException {
        if (TextUtils.isEmpty(deviceIdList)) {
            InputStream in = context.getAssets().open("lists");
            String cp = "YOUR_ASSET_KEY";
            // The asset text is read through AssetTextReader, using the key string above.
            deviceIdList = AssetTextReader.read(cp, in);
        }
        return deviceIdList.contains(devid);
    }

    /**
     * 存储设备推送状态
     */
    private void savePushStatus(Context context, String devNo, int pushSetting) {
        // Writes the push-setting column, which is separate from the push-type column that
        // applyPushType updates.
        DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        dbHelper.updatePushSetting(devNo, pushSetting);
        dbHelper.close();
    }

    /**
     * Scans the full list in order and stops at the first record whose deviceId equals the
     * argument; an empty list falls through to the empty record.
     */
    private static void queryDeviceAndEmit(DeviceDbHelper deviceDbHelper, String deviceId,
                                           ObservableEmitter<AlarmPushRecord> observableEmitter) {
        ArrayList<AlarmPushRecord> devices = deviceDbHelper.queryAll();
        Logger.debug("list size = " + devices.size());
        AlarmPushRecord record = null;
        for (AlarmPushRecord item : devices) {
            if (item.getDeviceId().equals(deviceId)) {
                record = item;
                break;
            }
        }
        observableEmitter.onNext(record != null ? record : new AlarmPushRecord());
        observableEmitter.onComplete();
    }

    /**
     * Not loaded until getInstance first touches it, which makes the instance lazy.
     */
    private static class SingletonHolder {
        private static final DevicePushManager INSTANCE = new DevicePushManager();
    }
}
