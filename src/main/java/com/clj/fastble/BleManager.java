/*
 * Wraps a lazily created controller object behind a small public API for Bluetooth setup,
 * connecting, scanning, writing, advertising and running operations. The constructor stores the
 * context and builds the callback manager at once, while the controller is built only by
 * ensureBluetooth, which initialize, startOperation and both advertising methods call. connect,
 * connectDevice, startScan, removeCallback and write use the controller without creating it, so
 * one of those first methods must run before them. Scan, write and callback removal go to the
 * object returned by the controller's t() method, not to the controller itself.
 */
package com.clj.fastble;

import android.content.Context;

import com.clj.fastble.advertise.AdvertiseListener;
import com.clj.fastble.advertise.BeaconSettings;
import com.clj.fastble.d.c;
import com.clj.fastble.d.d_2;
import com.clj.fastble.d.e_2;
import com.clj.fastble.d.f_2;
import com.clj.fastble.f.i.b;

public class BleManager {

    private Context context;
    /**
     * Created once in the constructor, so addCallback works even before the controller exists.
     */
    private b callbackManager;
    /**
     * Null until ensureBluetooth runs; destroy does not clear it, so a later ensureBluetooth keeps
     * using the same instance.
     */
    private com.clj.fastble.c.a bluetoothController;

    /**
     * @param context 上下文
     */
    public BleManager(Context context) {
        this.context = context;
        callbackManager = new b();
    }

    /**
     * Creates the controller from the stored context only on the first call; later calls do
     * nothing.
     */
    private void ensureBluetooth() {
        if (bluetoothController == null) {
            bluetoothController = new com.clj.fastble.c.a(context);
        }
    }

    /**
     * 首次使用请调用此方法。
     */
    public void initialize() {
        ensureBluetooth();
        bluetoothController.j();
    }

    /**
     * 释放资源，建议在不需要使用蓝牙或退出前执行。
     */
    public void destroy() {
        if (bluetoothController != null) {
            bluetoothController.l();
            // An exception from n() is printed and swallowed, so the log line below still runs.
            try {
                bluetoothController.n();
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.clj.fastble.h.a.f("destroy bleBluetooth");
        }
    }

    /**
     * 连接设备，需要传入BleDevice，和连接回调。
     *
     * @param bleDevice   设备
     * @param gattCallback gattCallback
     * @param connectCallback 连接回调
     */
    public void connect(com.clj.fastble.e.a bleDevice, c gattCallback, e_2 connectCallback) {
        // A null device, or one whose a() is null, is reported through connectCallback and never
        // reaches the controller; with a null callback as well, the call does nothing.
        if (bleDevice == null || bleDevice.a() == null) {
            if (connectCallback != null) {
                connectCallback.onConnectError(new com.clj.fastble.f.e_2());
            }
        } else {
            bluetoothController.o(bleDevice, gattCallback, connectCallback);
        }
    }

    /**
     * 连接设备，不传入gattCallback。
     */
    public void connectDevice(com.clj.fastble.e.a bleDevice, boolean needConnectCallback, e_2 connectCallback) {
        if (bleDevice == null || bleDevice.a() == null) {
            if (connectCallback != null) {
                connectCallback.onConnectError(new com.clj.fastble.f.e_2());
            }
        } else {
            bluetoothController.p(bleDevice, needConnectCallback, connectCallback);
        }
    }

    /**
     * 交给 callbackManager 处理。
     */
    public void addCallback(com.clj.fastble.f.a scanAndConnectCallback) {
        callbackManager.a(scanAndConnectCallback);
    }

    public boolean isBluetoothReady() {
        // Returns false before calling s() when the controller has not been created.
        return bluetoothController != null && bluetoothController.s();
    }

    /**
     * 先设置 service_uuid 和 name，再执行操作，结果通过回调返回。
     *
     * @param service_uuid service_uuid
     * @param name name
     * @param scanCallback 回调
     */
    public boolean startScan(String service_uuid, String name, com.clj.fastble.d.b scanCallback) {
        d_2 btManager = bluetoothController.t();
        btManager.o(service_uuid, name, null);
        return btManager.b(scanCallback, name);
    }

    public boolean removeCallback(f_2 callback) {
        return bluetoothController.t().l(callback);
    }

    /**
     * 根据具体Operation进行操作。
     */
    public boolean startOperation(com.clj.fastble.g.a operation) {
        ensureBluetooth();

        // When not ready, registers a new callback and returns false without passing the operation
        // on.
        if (!isBluetoothReady()) {
            addCallback(new com.clj.fastble.f.b());
            return false;
        }
        return bluetoothController.w(operation);
    }

    /**
     * 开始广播。
     */
    public void startAdvertising(BeaconSettings settings, AdvertiseListener callback) {
        ensureBluetooth();
        bluetoothController.v(settings, callback);
    }

    /**
     * 停止广播。
     */
    public void stopAdvertising(AdvertiseListener callback) {
        ensureBluetooth();
        bluetoothController.x(callback);
    }

    /**
     * 写入数据，结果通过回调返回。
     *
     * @param service_uuid service_uuid
     * @param characteristicUuid characteristicUuid
     * @param data data
     * @param alertCallback  alertCallback
     */
    public boolean write(String service_uuid, String characteristicUuid, byte[] data, com.clj.fastble.d.b alertCallback) {
        d_2 btManager = bluetoothController.t();
        btManager.o(service_uuid, characteristicUuid, null);
        return btManager.p(data, alertCallback, characteristicUuid);
    }
}
