/*
 * Decides whether a camera is reachable over USB or over the camera's Wi-Fi access point, using
 * Android system services and the bundled device_filter XML. The USB check matches the vendor ids
 * of attached devices against ids read from that XML, and the Wi-Fi check compares the current
 * network's DHCP server with CAMERA_SERVICE_WIFI_AP_IP. Every member is static and no state is
 * kept between calls.
 */
package insta360.melsatra.com.sdk.support.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import insta360.melsatra.com.sdk.R;
import insta360.melsatra.com.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class One2CameraDetector {
    private static final int DEVICE_XML_RES_ID = R.xml.device_filter;
    private static final String XML_ATTR_VENDOR_ID = "vendor-id";
    private static final String XML_NODE_USB_DEVICE = "usb-device";
    public static final String CAMERA_SERVICE_WIFI_AP_IP = "192.168.42.1";
    public static final String CAMERA_SERVICE_WIFI_P2P_IP = "192.168.43.1";
    private static Logger sLogger = Logger.getLogger(One2CameraDetector.class);

    public static String getWifiP2pIp() {
        return "";
    }

    public static String getWifiAPIp() {
        return CAMERA_SERVICE_WIFI_AP_IP;
    }

    /**
     * Loops over pull-parser events until END_DOCUMENT (1), reading vendor-id on each usb-device
     * START_TAG (2); a missing attribute yields the -1 default and is skipped. Any exception gives
     * an empty list, and the finally block closes the parser on both paths.
     */
    private static List<Integer> getSupportedUsbDeviceIdsFromXml(Context context) {
        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = context.getResources().getXml(DEVICE_XML_RES_ID);
            List<Integer> ids = new ArrayList<>();
            while (xmlResourceParser.getEventType() != 1) {
                if (xmlResourceParser.getEventType() == 2 && XML_NODE_USB_DEVICE.equals(xmlResourceParser.getName())) {
                    int vendorId = xmlResourceParser.getAttributeIntValue(null, XML_ATTR_VENDOR_ID, -1);
                    if (vendorId != -1) {
                        ids.add(vendorId);
                    }
                }
                // Advancing on every event, not just on matches, is what lets the loop reach the
                // end of the document.
                xmlResourceParser.next();
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }
    }

    private static String intToIp(int iIp) {
        return (iIp & 255) + "." + ((iIp >> 8) & 255) + "." + ((iIp >> 16) & 255) + "." + ((iIp >> 24) & 255);
    }

    /**
     * True on the first attached device whose vendor id is listed; product ids are not compared,
     * and the XML is re-read on each call.
     */
    public static boolean isConnectCameraWithAdapter(Context context) {
        HashMap<String, UsbDevice> deviceList = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        List<Integer> supportedUsbDeviceIds = getSupportedUsbDeviceIdsFromXml(context);
        sLogger.d("supportedUsbDeviceIdsList " + supportedUsbDeviceIds);
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            if (supportedUsbDeviceIds.contains(entry.getValue().getVendorId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectCameraWithWifiAP(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
            DhcpInfo d = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
            sLogger.d("current ipAddress: " + intToIp(d.ipAddress) + ", serverAddress: " + intToIp(d.serverAddress));
            // A zero local address or any other DHCP server means the Wi-Fi network is not the
            // camera's.
            if (d.ipAddress == 0 || !intToIp(d.serverAddress).equals(CAMERA_SERVICE_WIFI_AP_IP)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isConnectCameraWithWifiP2p(Context context) {
        return false;
    }
}
