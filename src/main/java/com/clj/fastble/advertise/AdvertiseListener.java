package com.clj.fastble.advertise;

/**
 * Listener passed to startAdvertising and stopAdvertising.
 */
public interface AdvertiseListener {

    /**
     * 广播成功
     */
    void onStartSuccess();

    /**
     * 广播错误
     *
     * @param errorCode 类型
     */
    void onStartFail(int errorCode);
}
