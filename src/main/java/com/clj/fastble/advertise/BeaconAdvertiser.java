package com.clj.fastble.advertise;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;

import java.util.UUID;

/**
 * Beacon 广播数据
 */
public class BeaconAdvertiser {

    /**
     * Manufacturer ID used for the advertisement data.
     */
    private static final int MANUFACTURER = 0x004C;

    /**
     * Beacon type for detecting iBeacons.
     */
    private static final byte TYPE_IBEACON = 0x02;

    /**
     * Length of this iBeacon advertisement.
     */
    private static final byte LENGTH_IBEACON = 0x15;

    private static final UUID APPLE_PROXIMITY_UUID = UUID.fromString("094F5242-4954-09FF-0F00-57414B455550");

    /**
     * Builds advertise data for iBeacon.
     *
     * @param proximityUuid The proximity UUID to be used in advertising.
     * @param major         The major id to be used in advertising.
     * @param minor         The minor id to be used in advertising.
     * @param txPower       The tx power received signal at 1 meter from the beacon.
     * @return The newly built {@link AdvertiseData} for iBeacon.
     */
    public static AdvertiseData buildAdvertiseData(UUID proximityUuid, short major, short minor, byte txPower) {

        // A null UUID is rejected before any Bluetooth call or byte work.
        if (null == proximityUuid) {
            throw new IllegalArgumentException("proximityUuid null");
        }

        com.clj.fastble.h.a.f("multi support BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported() " + BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported() + " proximityUuid " + proximityUuid.toString());

        // 将 UUID 转成 bytes
        String uuid = proximityUuid.toString();
        // Leaves 32 lowercase hex digits, two per byte of uuidBytes.
        String uuidStr = uuid.replaceAll("-", "").toLowerCase();
        String[] hexChars = uuidStr.split("");
        byte[] uuidBytes = new byte[16];
        for (int i = hexChars.length - uuidStr.length(), j = 0; i < hexChars.length; i += 2, j++) {
            // Each digit pair forms one byte, high digit first: "4f" gives 0x4F.
            uuidBytes[j] = (byte) ((Integer.parseInt(hexChars[i], 16) << 4) | Integer.parseInt(hexChars[i + 1], 16));
        }
        // 将 short 类型的 Major Minor 转成 bytes
        byte[] majorBytes = new byte[]{(byte) (major >> 8), (byte) (major & 0xff)};
        // Big-endian like major: 258 gives {0x01, 0x02}. The sign is not checked, so -1 gives
        // {0xFF, 0xFF}.
        byte[] minorBytes = new byte[]{(byte) (minor >> 8), (byte) (minor & 0xff)};
        // byte 类型的 txPower 转成 bytes
        byte[] txPowerBytes = new byte[]{txPower};
        // 新的长度为原来的 TYPE 和 LENGTH 两个字节再加上 uuidBytes / majorBytes / minorBytes / txPowerBytes
        // 的长度，因此便为 2 + 16 + 2 + 2 + 1 共 23 个字节
        byte[] adData = new byte[23];
        // Layout: 0-1 type and length, 2-17 UUID, 18-19 major, 20-21 minor, 22 tx power.
        // LENGTH_IBEACON 0x15 = 21 counts the bytes after it: 16 + 2 + 2 + 1.
        System.arraycopy(new byte[]{TYPE_IBEACON, LENGTH_IBEACON}, 0, adData, 0, 2);
        System.arraycopy(uuidBytes, 0, adData, 2, 16);
        System.arraycopy(majorBytes, 0, adData, 18, 2);
        System.arraycopy(minorBytes, 0, adData, 20, 2);
        System.arraycopy(txPowerBytes, 0, adData, 22, 1);
        // 写入新的 ManufacturerData
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // MANUFACTURER goes in as the manufacturer ID; the builder places adData after it.
        dataBuilder.addManufacturerData(MANUFACTURER, adData);
        AdvertiseData advertiseData = dataBuilder.build();
        com.clj.fastble.h.a.f("new adv " + advertiseData.toString());
        return advertiseData;
    }

}
