/*
 * Keeps the device table in the local database in step with the devices themselves, and runs
 * device operations for the UI. Add, update, password change, time sync and unlock are each built
 * as RxJava observables, often joined with concat, observed on the main thread and reported
 * through an OperationCallback: onStart first, then onFailure with the error message or onSuccess
 * on completion. concat subscribes to a stage only after the one before it completes, so a
 * validation stage that does not complete keeps the later network and database stages from
 * running. Every subscription goes into one shared CompositeDisposable, which clearSubscriptions
 * empties to cancel work still in flight. Most database work opens a DeviceDbHelper for one
 * operation and closes it when that operation ends.
 */
package com.taltalia.bell.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.core.util.HashUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.WifiConnector;
import com.taltalia.bell.presenter.OperationCallback;
import com.taltalia.bell.command.ByteResponseListener;
import com.taltalia.bell.command.CommandManager;
import com.taltalia.bell.command.CommandResultListener;
import com.taltalia.bell.command.CommandSession;
import com.taltalia.bell.common.AppConfig;
import com.taltalia.bell.common.DeviceConstants;
import com.taltalia.bell.common.WifiUtils;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.DeviceForm;
import com.taltalia.bell.utils.EmitterUtil;

import glnk.media.GlnkDataSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceManager {

    /**
     * Collects the subscriptions from every operation so that clearSubscriptions can cancel them
     * all; the class is a singleton, so all callers share this one set.
     */
    private CompositeDisposable disposables;

    private DeviceManager() {
        disposables = new CompositeDisposable();
    }

    /**
     * The holder class is loaded on the first call, so the single instance is built lazily and
     * only once.
     */
    public synchronized static DeviceManager getInstance() {
        return DeviceManagerHolder.instance;
    }

    private static class DeviceManagerHolder {
        private static final DeviceManager instance = new DeviceManager();
    }

    /**
     * Opens its own helper and closes it after the read, while loadAllDevices leaves the caller's
     * helper open.
     */
    public ArrayList<DeviceBean> loadDevices(Context context) {
        DeviceDbHelper deviceDbHelper = new DeviceDbHelper(context);
        ArrayList<DeviceBean> deviceBeans = getDevices(deviceDbHelper, null);
        deviceDbHelper.close();
        return deviceBeans;
    }

    public ArrayList<DeviceBean> loadAllDevices(DeviceDbHelper deviceDbHelper) {
        return getDevices(deviceDbHelper, null);
    }


    /**
     * Delegates straight to the helper and passes the list argument through unchanged; both
     * loaders above pass null.
     */
    public ArrayList<DeviceBean> getDevices(DeviceDbHelper dbHelper, ArrayList<DeviceBean> list) {
        return dbHelper.getDevices(list);
    }

    /**
     * Uses the same open, query and close pattern as loadDevices; type picks the field to match,
     * such as DeviceDbHelper.BY_NAME or BY_GID as used below.
     */
    public DeviceBean findDevice(Context context, String id, int type) {
        DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        DeviceBean bean = queryDevice(dbHelper, id, type);
        dbHelper.close();
        return bean;
    }

    public DeviceBean queryDevice(DeviceDbHelper dbHelper, String id, int type) {
        return dbHelper.findDevice(dbHelper, id, type);
    }

    /**
     * Runs validation, then login, then save. A missing field or a duplicate name or GID stops the
     * chain before any login or insert is tried. The lock count is set to "2" before anything runs
     * and stays set even if the add fails. On success the same bean, now changed in place by login
     * and save, is handed to the callback.
     */
    public void addDevice(final Context context, final DeviceBean bean, final OperationCallback callback) {
        callback.onStart();
        bean.setLockNum("2");
        final DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        Observable.concat(
                validateNewDevice(context, dbHelper, bean),
                login(context, bean),
                saveDevice(dbHelper, bean)
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so that clearSubscriptions can cancel an add that is still running.
                disposables.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                onResult(aBoolean);
            }

            public void onResult(Boolean aBoolean) {
                Logger.info("onNext : " + aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                dbHelper.close();
                Logger.info(e.getMessage());
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {
                dbHelper.close();
                // The GID is registered with the SDK client again after the save; login has
                // already done this when it started.
                SdkManager.getInstance().addGid(bean.getGid());
                callback.onSuccess(bean);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty name, empty user name, empty GID,
     * name already stored, then GID already stored. On success it only completes and emits no
     * item, so it adds nothing to the Boolean stream.
     */
    private Observable<Boolean> validateNewDevice(Context context, DeviceDbHelper dbHelper, DeviceBean bean) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                if (TextUtils.isEmpty(bean.getName())) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Input_Device_Name));
                } else if (TextUtils.isEmpty(bean.getUserName())) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Input_Username));
                } else if (TextUtils.isEmpty(bean.getGid())) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Input_GID));
                } else {
                    // These lookups hit the database on an io thread, because the observable
                    // subscribes on Schedulers.io().
                    if (queryDevice(dbHelper, bean.getName(), DeviceDbHelper.BY_NAME) != null) {
                        EmitterUtil.emitError(e, context.getString(R.string.DM_Device_exist));
                    } else if (queryDevice(dbHelper, bean.getGid(), DeviceDbHelper.BY_GID) != null) {
                        EmitterUtil.emitError(e, context.getString(R.string.DM_GID_Exist));
                    } else {
                        e.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * A bean whose descrip is already non-empty counts as authenticated and completes at once
     * without opening a session. Otherwise a CommandSession in mode 2 connects, and the result
     * arrives only through its listeners. The observable subscribes on the main thread, so the
     * session is built and started there. In both cases the GID is added to the SDK first.
     */
    public Observable<Boolean> login(final Context context, final DeviceBean bean) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) {
                SdkManager.getInstance().addGid(bean.getGid());
                boolean isAuthSuccess = !TextUtils.isEmpty(bean.getDescrip());
                if (isAuthSuccess) {
                    e.onNext(true);
                    e.onComplete();
                    return;
                }
                CommandSession session = new CommandSession();
                session.setMode(2);
                // Nothing is signalled from connect's onSuccess; success comes only from the
                // config code listener below. Error code -10004 maps to the password error
                // message, and every other code maps to the server connection message.
                session.connect(bean.toPushDevice(), 0, false, new CommandResultListener() {
                    @Override
                    public void onSuccess(int command, Object reply) {
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (errorCode == -10004) {
                            EmitterUtil.emitError(e, context.getString(R.string.DM_Pass_Error));
                        } else {
                            EmitterUtil.emitError(e, context.getString(R.string.DM_Login_ConnectServer_Error));
                        }
                    }
                });
                // Only the code "G0058" counts as success. It is stored in descrip, so a later
                // login with the same bean takes the shortcut above. Any other code fails with the
                // connection message.
                session.setConfigCodeListener(new CommandSession.ConfigCodeListener() {
                    @Override
                    public void onConfigCode(String configCode) {
                        if (configCode.equals("G0058")) {
                            bean.setDescrip(configCode);
                            e.onNext(true);
                            e.onComplete();
                        } else {
                            EmitterUtil.emitError(e, context.getString(R.string.DM_Login_ConnectServer_Error));
                        }
                    }
                });
                session.start();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets the version to empty before inserting. If the insert throws, the stack trace is printed
     * and the stage fails with an empty message.
     */
    private Observable<Boolean> saveDevice(DeviceDbHelper dbHelper, DeviceBean bean) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                bean.setVersion("");
                try {
                    if (AppConfig.cloudMode) {
                        dbHelper.insertDevice(bean);
                    } else {
                        dbHelper.insertDevice(bean);
                    }
                    e.onNext(true);
                    e.onComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    EmitterUtil.emitError(e, "");
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs validation and then the update. On success the callback receives null rather than the
     * bean, although the bean has been changed in place.
     */
    public void updateDevice(final Context context, final DeviceBean bean, final DeviceForm form,
                             final OperationCallback callback) {
        callback.onStart();
        final DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        Observable.concat(validateDeviceUpdate(context, dbHelper, bean, form),
                applyDeviceUpdate(context, dbHelper, bean, form)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull String s) {
                onResult(s);
            }

            public void onResult(@NonNull String s) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
                dbHelper.close();
                Logger.info(e.getMessage());
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {
                dbHelper.close();
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Requires a name and a user name. The duplicate-name lookup runs only when the name differs
     * from the bean's current name, so keeping the same name is not a conflict. The GID and
     * password from the form are not checked here.
     */
    private Observable<String> validateDeviceUpdate(Context context, DeviceDbHelper dbHelper, DeviceBean bean, DeviceForm form) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) {
                if (TextUtils.isEmpty(form.getName())) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Input_Device_Name));
                    return;
                }
                if (TextUtils.isEmpty(form.getUserName())) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Input_Username));
                    return;
                }
                if (!bean.getName().equals(form.getName()) &&
                        queryDevice(dbHelper, form.getName(), DeviceDbHelper.BY_NAME) != null) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Device_exist));
                    return;
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Copies all five form fields into the bean, works out the current channel from the new index
     * and writes the row. The bean keeps the copied values even if the write throws.
     */
    private Observable<String> applyDeviceUpdate(Context context, DeviceDbHelper dbHelper, DeviceBean bean, DeviceForm form) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) {
                try {
                    bean.setName(form.getName());
                    bean.setUserName(form.getUserName());
                    bean.setGid(form.getGid());
                    bean.setChannelIndex(form.getChannelIndex());
                    bean.setPassword(form.getPassword());
                    // channelIndex is read after setChannelIndex, so it is the form's index.
                    // Examples: current 2 with index 1 or 11 becomes 1, and with index 5 it stays
                    // 2. Current 3 with index 10 becomes 1, and with index 12 it stays 3. Any
                    // other current value becomes 1.
                    int currentChannel = bean.getCurrentChannel(),
                            channelIndex = bean.getChannelIndex();
                    switch (currentChannel) {
                        case 2:
                            if (channelIndex == 1 || channelIndex == 11) {
                                currentChannel = 1;
                            }
                            break;
                        case 3:
                            if (channelIndex < 11) {
                                currentChannel = 1;
                            }
                            break;
                        default:
                            currentChannel = 1;
                    }
                    bean.setCurrentChannel(currentChannel);
                    dbHelper.updateDevice(bean);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    EmitterUtil.emitError(e, "");
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs validation and then the device command. The value that validation compares against
     * oldPassword, cfmPassword, is the one sendPasswordChange receives as its old password. No
     * database helper is opened here; sendPasswordChange opens one only after the device reports
     * success.
     */
    public void changePassword(final Context context, final DeviceBean bean,
                               final String newPassword, final String cfmPassword, final String oldPassword, final OperationCallback callback) {
        callback.onStart();
        Observable.concat(
                validatePasswordChange(context, bean, newPassword, cfmPassword, oldPassword),
                sendPasswordChange(context, bean, newPassword, cfmPassword)
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull String value) {
                onResult(value);
            }

            public void onResult(@NonNull String value) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger.error(e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Checks that the new and confirm values are non-empty and that cfmPassword equals
     * oldPassword. It rejects an old password found in DeviceConstants.defaultPasswords, and that
     * check returns at once. It also requires cfmPassword to be at least six characters long and
     * to contain no two equal neighbouring characters.
     */
    private Observable<String> validatePasswordChange(Context context, DeviceBean bean,
                                                      String newPassword, String cfmPassword, String oldPassword) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) {
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(cfmPassword)) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Input_Pwd));
                }
                if (!cfmPassword.equals(oldPassword)) {
                    EmitterUtil.emitError(e, context.getString(R.string.DM_Device_OldPwd_Error));
                }
                String[] defaultPasswords = DeviceConstants.defaultPasswords;
                for (String defaultPassword : defaultPasswords) {
                    if (defaultPassword.equals(oldPassword)) {
                        EmitterUtil.emitError(e, context.getString(R.string.K2697_default_password_warning));
                        return;
                    }
                }
                if(cfmPassword.length() < 6) {
                    EmitterUtil.emitError(e, context.getString(R.string.K2699_password_too_short));
                }
                // Starts as NUL so that the first character has no earlier character to match. For
                // "a1b22c" the loop finds '2' right after '2' and reports the repeat error.
                char lastChar = '\0';
                for(char current : cfmPassword.toCharArray()) {
                    if(lastChar == current) {
                        EmitterUtil.emitError(e, context.getString(R.string.K2700_password_continuous));
                        break;
                    }
                    lastChar = current;
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The new password is set on the bean before the device answers, so the bean holds it even if
     * the command fails. Subscription happens on the main thread. On success a fresh helper stores
     * the change, with the old password passed along, and the success message is emitted as the
     * only item.
     */
    private Observable<String> sendPasswordChange(Context context, DeviceBean bean, String newPassword, String oldPassword) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> e) {
                bean.setPassword(newPassword);
                CommandManager.getInstance(context).changePassword(bean.toPushDevice(), newPassword, oldPassword, new ByteResponseListener() {
                    @Override
                    public void onSuccess(Object t) {
                        DeviceDbHelper dbHelper = new DeviceDbHelper(context);
                        dbHelper.updatePassword(bean, oldPassword);
                        dbHelper.close();
                        e.onNext(context.getString(R.string.DM_EditPwd_Success));
                        e.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Logger.info("modify pass word fail : " + errorCode);
                        // Error codes are mapped to messages: -2 to device offline, -4101 to
                        // network error, -20 to wrong old password, and every other code to the
                        // generic failure message.
                        if (errorCode == -2) {
                            EmitterUtil.emitError(e, context.getString(R.string.DM_Preview_Devices_Off_Line));
                        } else if (errorCode == -4101) {
                            EmitterUtil.emitError(e, context.getString(R.string.OT_Net_error));
                        } else if (errorCode == -20) {
                            EmitterUtil.emitError(e, context.getString(R.string.DM_Device_OldPwd_Error));
                        } else {
                            EmitterUtil.emitError(e, context.getString(R.string.DM_EditPwd_Fail));
                        }
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes the row by device id, synchronously on the calling thread. The GID registered with
     * the SDK client is not removed here.
     */
    public void deleteDevice(Context context, DeviceBean bean) {
        DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        dbHelper.deleteDevice(bean.getDeviceId());
        dbHelper.close();
    }

    /**
     * Emits no items. Success is onComplete from the command's onSuccess, and failure carries the
     * numeric error code as its message text.
     */
    public void syncTime(final Context context, final DeviceBean bean, final OperationCallback callback) {
        callback.onStart();
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                CommandManager.getInstance(context).syncTime(bean.toPushDevice(), new ByteResponseListener() {
                    @Override
                    public void onSuccess(Object t) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        EmitterUtil.emitError(emitter, String.valueOf(errorCode));
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("sync time fail : " + e.getMessage());
                        callback.onFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.info("sync time success");
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * The firmware build and version are stored against the device GID, not its row id.
     */
    public void saveVersion(Context context, DeviceBean bean, String build, String version) {
        DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        dbHelper.saveVersion(bean.getGid(), build, version);
        dbHelper.close();
    }

    /**
     * The bean's version is expected to be "device,server". For example, "105,107" gives 107 - 105
     * = 2, which is above zero, so onSuccess is called and then onCancel. "107,107" calls
     * onFailure, and so does an empty value or one without exactly two parts. A part that is not a
     * number throws NumberFormatException; that is only logged, so no listener method is called.
     * The method runs synchronously on the caller's thread.
     */
    public void checkFirmwareUpgrade(Context context, DeviceBean bean, DeviceStepListener deviceStepListener) {
        int oldVersion, serverVersion;
        String versionStr = TextUtils.isEmpty(bean.getVersion()) ? null : bean.getVersion();
        String deviceVersion = null;
        String newVersionStr = null;
        String[] versionParts = null;
        if (versionStr != null) {
            versionParts = versionStr.split(",");
        }
        if (versionParts != null && versionParts.length == 2) {
            deviceVersion = versionParts[0];
            newVersionStr = versionParts[1];
        }
        try {
            if (TextUtils.isEmpty(newVersionStr) || TextUtils.isEmpty(deviceVersion)) {
                deviceStepListener.onFailure();
                return;
            }
            serverVersion = Integer.parseInt(newVersionStr);
            oldVersion = Integer.parseInt(deviceVersion);
            if (serverVersion - oldVersion > 0) {
                deviceStepListener.onSuccess();
                deviceStepListener.onCancel();
            } else {
                deviceStepListener.onFailure();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * For a secure device the password is hashed and sent without comparing it to the stored one.
     * For any other it must equal the bean's password, or error -1001 is raised before any
     * command is sent.
     */
    public void unlockDevice(Context context, DeviceBean bean, GlnkDataSource dataSource,
                             final String password, final int lockNum, final boolean secure, final OperationCallback callback) {
        callback.onStart();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                final String pwd;
                if (secure) {
                    // The hash is sent as it is; the 15-character cut below applies only to plain
                    // passwords.
                    pwd = HashUtils.hash(password);
                } else {
                    if (!bean.getPassword().equals(password)) {
                        EmitterUtil.emitError(emitter, String.valueOf(-1001));
                        return;
                    }
                    // The device accepts at most 15 password characters
                    pwd = password.length() > 15 ? password.substring(0, 15) : password;
                }
                CommandManager.getInstance(context).unlock(dataSource, pwd, lockNum, secure, new ByteResponseListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        EmitterUtil.emitError(emitter, String.valueOf(errorCode));
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Integer value) {
                        onResult(value);
                    }

                    public void onResult(Integer value) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.info("unlock fail : " + e.getMessage());
                        try {
                            // The error message is parsed back into an integer code. It is -1001
                            // for a local password mismatch or the device's own code, and -100 is
                            // used when the message is not a number.
                            callback.onFailure(Integer.valueOf(e.getMessage()));
                        } catch (Exception ex) {
                            callback.onFailure(-100);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.info("unlock success : ");
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * Emits the growing list of matching networks after each scan round, working on an io thread;
     * the rules are in scanWifiResults.
     */
    public Observable<List<ScanResult>> scanWifi(final int repeatTimes, final String gid) {
        return Observable.create(new ObservableOnSubscribe<List<ScanResult>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ScanResult>> emitter) {
                scanWifiResults(repeatTimes, gid, emitter);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs up to repeatTimes rounds, and each round starts a scan and waits 3 s before reading the
     * results. A normalized SSID matches if it starts with "UID" and is at least 9 characters
     * long. When gid is given, its last 4 characters must also equal the gid's last 4; with gid
     * "ABCD1234", "UID_xx1234" is kept. Each SSID is added only once across rounds. With a gid,
     * the first round that finds a match completes the stream; without one, every round runs. If
     * repeatTimes is 0, the stream completes with no items.
     */
    private static void scanWifiResults(int repeatTimes, String gid, ObservableEmitter emitter) {
        Set seenSsids = new HashSet();
        List<ScanResult> scanResults = new ArrayList<>();
        for (int count = 0; count < repeatTimes; ++count) {
            WifiManager wifiManager = WifiConnector.getInstance().getWifiManager();
            wifiManager.startScan();
            try {
                Thread.sleep(3000L);
            } catch (Exception e) {
                // An interrupted wait ends the loop, and the stream then completes normally below.
                break;
            }

            // Checked after the wait so that a disposed subscriber receives no more results.
            if (emitter.isDisposed()) {
                return;
            }

            List<ScanResult> buffer = wifiManager.getScanResults();
            for (ScanResult scanResult : buffer) {
                String ssid = WifiUtils.normalizeSsid(scanResult.SSID);
                if (ssid.length() >= 9 && ssid.indexOf("UID") == 0) {
                    if (!TextUtils.isEmpty(gid) && !ssid.substring(ssid.length() - 4).equals(gid.substring(gid.length() - 4))) {
                        continue;
                    }
                    if (seenSsids.contains(ssid)) {
                        Logger.info("already have device: " + ssid);
                    } else {
                        seenSsids.add(ssid);
                        Logger.info("find device: " + ssid);
                        scanResults.add(scanResult);
                    }
                }
            }

            // The same list instance is emitted every round and keeps growing.
            emitter.onNext(scanResults);
            if (scanResults.size() > 0 && !TextUtils.isEmpty(gid)) {
                emitter.onComplete();
                return;
            }

            if (emitter.isDisposed()) {
                return;
            }
        }
        emitter.onComplete();
    }

    /**
     * clear disposes and removes every tracked subscription but leaves the CompositeDisposable
     * usable for later operations, unlike dispose.
     */
    public void clearSubscriptions() {
        Logger.debug("-----------------cancel---------------------");
        disposables.clear();
    }

    /**
     * checkFirmwareUpgrade calls onSuccess and then onCancel when the server version is higher,
     * and onFailure otherwise.
     */
    public interface DeviceStepListener {
        void onSuccess();

        void onFailure();

        void onCancel();
    }
}
