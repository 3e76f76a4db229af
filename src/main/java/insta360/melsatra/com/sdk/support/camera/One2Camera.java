/*
 * Keeps one link to a One2 camera over USB adapter, Wi-Fi AP or Wi-Fi P2P and moves it through a
 * status machine (ABSENT, PLUGIN, OPENING, SYNCING, READY, with ERROR and CLOSING), posting every
 * status change on the EventBus. Most camera requests return a request id, and the reply callback
 * is stored in a map under that id; the info listener looks the callback up when the matching
 * response arrives, calls it and removes it. Option values learned after the full option fetch go
 * into a string-keyed overlay cache, and getters read that cache before the fetched Options
 * snapshot. A heart-beat thread pings the camera every 500 ms on Wi-Fi links while the link is
 * attached. Callers must run init before openCamera. Closing fails every pending callback with a
 * camera-absent code, but only when no capture work is recorded.
 */
package insta360.melsatra.com.sdk.support.camera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melsatra.arcompose.GyroType;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.render.RenderMode;

import insta360.melsatra.com.sdk.support.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that is also the callback target of the OneCamera it builds in init, so open,
 * USB-state, error and detach events come straight back into this status machine.
 */
public class One2Camera implements OneCallbacks {

	/**
	 * Host prefixes end in a colon so that the value from getPort can be appended directly.
	 */
	private final static String CAMERA_HOST_WIFI_AP = "http://192.168.42.1:";
	private final static String CAMERA_HOST_ADAPTER = "http://127.0.0.1:";
	/**
	 * Socket port passed to openWifi for both Wi-Fi methods.
	 */
	private final static short CAMERA_SOCKET_PORT = 6666;
	/**
	 * Delay in milliseconds between two heart-beat messages.
	 */
	private final static long HEART_BEAT_INTERVAL = 500;
	/**
	 * Open timeouts in milliseconds: 10 s for Wi-Fi and 5 s for the adapter, chosen in openCamera.
	 */
	private final static long OPEN_TIME_OUT_TIME_WIFI = 10 * 1000;
	private final static long OPEN_TIME_OUT_TIME_ADAPTER = 5 * 1000;

	private final static Logger sLogger = Logger.getLogger(One2Camera.class);
	/**
	 * Created lazily by getInstance and never replaced after that.
	 */
	private static One2Camera sInstance = null;
	private Context mContext;
	/**
	 * Id returned by the last startStreaming call. A START_LIVE_STREAM response only counts when
	 * its request id matches this value, so replies to earlier requests are ignored.
	 */
	private long mStartStreamingId;
	/**
	 * Posted on the main looper by openCamera and removed when onUsbState reports a connection or
	 * when closeCamera runs while OPENING. If it fires while still OPENING, an adapter link only
	 * moves to ERROR and stays open, while a Wi-Fi link also goes through closeCamera and ends in
	 * PLUGIN.
	 */
	private Runnable mOpenTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCameraStatus == CameraStatus.OPENING) {
				sLogger.d("open camera time out");
				if (mConnectMethod == ConnectMethod.ADAPTER) {
					changeCameraStatus(CameraStatus.ERROR, -14045);
				} else {
					changeCameraStatus(CameraStatus.ERROR, -14041);
					closeCamera();
				}
			}
		}
	};

	private OneCamera mOneCamera = null;
	/**
	 * Volatile because the heart-beat thread reads it through isUsbAttached while other threads
	 * write it.
	 */
	private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
	/**
	 * The enum's declaration order is the priority order: init only switches to a method with a
	 * higher ordinal.
	 */
	private ConnectMethod mConnectMethod = ConnectMethod.NONE; // 连接方式

	private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED; // 预览状态
	/**
	 * One-shot flag, set on each preview status change and cleared when onPreviewStatusChanged
	 * reads it.
	 */
	private boolean onPreviewStatusChanged = false;
	private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE; // 相机工作类型
	private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE; // 相机工作状态
	/**
	 * One-shot value, cleared back to IDLE by getChangedCameraWorkingType.
	 */
	private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE; // 相机工作类型已修改
	/**
	 * Read and reset to 0 by getCameraWorkingErrorCode.
	 */
	private int mCameraWorkingErrorCode = 0;

	/**
	 * Options snapshot from the last successful full fetch during sync. Getters fall back to it
	 * when the overlay cache has no entry.
	 */
	private Options mOptionsCache = null;
	private boolean mIsTimeSynced = false;
	private CameraStreamResolution mCameraStreamResolution = null;
	private RenderMode mRenderMode = null;
	private int mAudioCodec = -1;
	private int mPreviewNum = -1;
	/**
	 * Overlay of individual option values keyed by names such as "PORT" or "STORAGE_FREE_SPACE".
	 * An entry here wins over mOptionsCache, and syncCameraOptions clears the whole map before
	 * each full fetch.
	 */
	private HashMap<String, Object> mUpdatedCache = new HashMap<String, Object>();

	/**
	 * Single listener, called with no arguments; it has to read the new state back through the
	 * getters.
	 */
	private IOne2CameraStatusChangeCallback mOne2CameraCallback = null; // camera
																		// status
																		// callback
	private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap = new ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback>();

	/**
	 * Pending get-options callbacks keyed by the id from getAllOptionsAsync. An entry is removed
	 * when its GET_OPTIONS response arrives, or all entries are failed together in
	 * resetIfCloseNeeded. Set-options callbacks below follow the same pattern.
	 */
	private HashMap<Long, IOne2CameraGetOptionsCompleteCallback> mOne2CameraGetOptionsCompleteCallbackMap = new HashMap<Long, IOne2CameraGetOptionsCompleteCallback>();

	private HashMap<Long, IOne2CameraSetOptionsCompleteCallback> mOne2CameraSetOptionsCompleteCallbackMap = new HashMap<Long, IOne2CameraSetOptionsCompleteCallback>();

	private IOne2CameraEraseSDCardCallback mOne2CameraEraseSDCardCallback = null;

	/**
	 * Main-looper handler, used here only to run the open timeout.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private HeartBeatHandlerThread mHeartBeatHandlerThread;

	/**
	 * The first call creates the instance and, through the constructor, starts the heart-beat
	 * thread.
	 */
	public static One2Camera getInstance() {
		if (sInstance == null) {
			sInstance = new One2Camera();
		}
		return sInstance;
	}

	public static String getCameraTypeForExtraData() {
		return "Insta360 One2";
	}

	public static String getUSBStreamName() {
		return "usb://.insv";
	}

	/**
	 * The heart-beat thread is started once for the singleton's lifetime and sits idle until
	 * startHeartBeat sets its flag.
	 */
	private One2Camera() {
		mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");
		mHeartBeatHandlerThread.start();
	}

	/**********************camera status process start*************************/

	/**
	 * init camera
	 * 
	 * @param connectMethod
	 */
	public synchronized void init(Context context, ConnectMethod connectMethod) {
		// Stores the application context, which outlives any activity context a caller passes in.
		mContext = context.getApplicationContext();
		// For example, with WIFI_AP (ordinal 1) current, a call with ADAPTER (3) switches. A call
		// with WIFI_AP again, or with any lower method, only logs.
		if (connectMethod.ordinal() > mConnectMethod.ordinal()) {
			sLogger.d("connect method switch to [" + connectMethod + "] from ["
					+ mConnectMethod + "]");
			if (mConnectMethod != ConnectMethod.NONE) {
				// The old link is torn down before the new OneCamera is built.
				destroyCamera(mConnectMethod);
			}
			mConnectMethod = connectMethod;
			sLogger.d("init, connectMethod: " + mConnectMethod);
			// Library callbacks and info updates are delivered on the caller's looper, or on the
			// main looper when the calling thread has none.
			Handler handler = new Handler(Looper.myLooper() != null ? Looper
					.myLooper() : Looper.getMainLooper());
			mOneCamera = new OneCamera(mContext, this, handler);
			// The value is 150 ms given in nanoseconds: 150 × 1000 × 1000 = 150,000,000.
			mOneCamera.setPreviewDeltaNs(150 * 1000 * 1000);
			mOneCamera.setInfoUpdateListener(handler,
					new One2CameraUpdateInfoListener());
			// openCamera accepts only PLUGIN or ERROR, so a fresh init is what makes the first
			// open possible.
			changeCameraStatus(CameraStatus.PLUGIN);
		} else {
			sLogger.d("is already connected with camera, don't switch to ["
					+ connectMethod + "], curConnectMethod: [" + mConnectMethod
					+ "]");
		}
	}

	/**
	 * destroy camera
	 * 
	 * @param connectMethod
	 */
	public synchronized void destroyCamera(ConnectMethod connectMethod) {
		sLogger.d("destroyCamera, connectMethod: " + connectMethod);
		// A destroy request for a method other than the active one is ignored. For example,
		// onDetached passes ADAPTER and does nothing while a Wi-Fi link is active.
		if (connectMethod != mConnectMethod) {
			sLogger.d("current connect method not match, don't destroy");
			return;
		}

		// closeCamera runs before release so the stream is stopped and pending callbacks are
		// failed while mOneCamera still exists.
		closeCamera();
		if (mOneCamera != null) {
			mOneCamera.release();
			mOneCamera = null;
		}
		changeCameraStatus(CameraStatus.ABSENT);

		// try switch to other connect method
		mConnectMethod = ConnectMethod.NONE;
		// Tries the lower-priority methods from just below the destroyed one down to ordinal 1,
		// skipping NONE at 0. Destroying ADAPTER (3) tries WIFI_P2P and then WIFI_AP, and the
		// first one the detector reports connected is initialised and opened. Destroying WIFI_AP
		// gives a start of 0, so the loop does not run.
		int start = connectMethod.ordinal() - 1;
		for (int i = start; i > 0; --i) {
			ConnectMethod connectMethod1 = ConnectMethod.values()[i];
			// Only the two Wi-Fi methods have a case, so any other value in the loop falls through
			// without effect.
			switch (connectMethod1) {
			case WIFI_AP: {
				if (One2CameraDetector.isConnectCameraWithWifiAP(mContext)) {
					init(mContext, ConnectMethod.WIFI_AP);
					openCamera();
					return;
				}
				break;
			}
			case WIFI_P2P: {
				if (One2CameraDetector.isConnectCameraWithWifiP2p(mContext)) {
					init(mContext, ConnectMethod.WIFI_P2P);
					openCamera();
					return;
				}
				break;
			}
			}
		}
	}

	/**
	 * open camera
	 */
	public synchronized void openCamera() {
		// Calls made while OPENING, READY or in any other status are ignored.
		if (mCameraStatus != CameraStatus.PLUGIN
				&& mCameraStatus != CameraStatus.ERROR) {
			sLogger.d("current status is " + mCameraStatus + ", not open");
			return;
		}

		sLogger.d("open, CurConnectMethod: " + mConnectMethod);
		// Closes any earlier session first, for example when retrying from ERROR.
		mOneCamera.close(null);

		switch (mConnectMethod) {
		case ADAPTER:
			mOneCamera.open(null);
			break;
		case WIFI_AP:
			// The AP address comes from the detector.
			mOneCamera.openWifi(null, 5000, One2CameraDetector.getWifiAPIp(),
					CAMERA_SOCKET_PORT);
			break;
		case WIFI_P2P: {
			String p2pIp = One2CameraDetector.getWifiP2pIp();
			// When the detector has no P2P address, a fixed default address is used.
			if (p2pIp == null) {
				sLogger.d("p2pIp is null");
				p2pIp = "192.168.43.1";
			}
			mOneCamera.openWifi(null, 5000, p2pIp, CAMERA_SOCKET_PORT);
			break;
		}
		}

		// The timeout is armed before the status becomes OPENING. The runnable checks the status
		// only when it fires, so this order is harmless.
		if (mConnectMethod == ConnectMethod.ADAPTER) {
			mHandler.postDelayed(mOpenTimeOutRunnable,
					OPEN_TIME_OUT_TIME_ADAPTER);
		} else {
			mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
		}
		changeCameraStatus(CameraStatus.OPENING);
	}

	/**
	 * stop open camera
	 */
	public synchronized void closeCamera() {
		// Returns at once when there is no open session or a close is already under way. The
		// CLOSING check stops callbacks fired during the close from re-entering.
		if (mCameraStatus == CameraStatus.ABSENT
				|| mCameraStatus == CameraStatus.PLUGIN
				|| mCameraStatus == CameraStatus.CLOSING) {
			return;
		}

		// The open timeout is only pending while OPENING.
		if (mCameraStatus == CameraStatus.OPENING) {
			mHandler.removeCallbacks(mOpenTimeOutRunnable);
		}

		// Stops pings before the link closes; stopping is harmless when no heart-beat is running.
		mHeartBeatHandlerThread.stopHeartBeat();

		// CLOSING must be set before resetIfCloseNeeded, which acts only in that status.
		changeCameraStatus(CameraStatus.CLOSING);
		closePreviewStream();

		if (mOneCamera != null) {
			mOneCamera.close(null);
		}
		resetIfCloseNeeded();
		// Every close ends in PLUGIN, so openCamera can be called again. An ERROR status set by
		// the caller is replaced here, after its own event has already been posted.
		changeCameraStatus(CameraStatus.PLUGIN);
	}

	/**
	 * Clears session state and fails all pending requests, but only while CLOSING and only when
	 * both the working type and status are IDLE. During a capture everything is kept, including
	 * the pending callbacks.
	 */
	private void resetIfCloseNeeded() {
		if (mCameraStatus != CameraStatus.CLOSING) {
			return;
		}
		if (mCameraWorkingType != CameraWorkingType.IDLE
				|| mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
			return;
		}

		mIsTimeSynced = false;
		mCameraStreamResolution = null;
		mRenderMode = null;
		mAudioCodec = -1;
		mPreviewNum = -1;

		sLogger.d("do callback for camera absent");
		// The same code is returned by the file methods when the camera is not READY.
		int cameraAbsentErrorCode = -14009;
		// do all success callback with fail params
		for (Map.Entry<Long, IOne2CameraFileOperationResultCallback> entry : mOne2CameraFileOperationResultCallbackMap
				.entrySet()) {
			// The map does not record which operation each callback was registered for, so each
			// callback receives all five failure calls, with null data where there is a data
			// argument. Implementations must tolerate calls for operations they never started.
			IOne2CameraFileOperationResultCallback callback = entry.getValue();
			callback.onOne2CameraGetFiles(cameraAbsentErrorCode, null);
			callback.onOne2CameraGetFileInfos(cameraAbsentErrorCode, null);
			callback.onOne2CameraDeleteFiles(cameraAbsentErrorCode);
			callback.onOne2CameraGetFileExtra(cameraAbsentErrorCode, null);
			callback.onOne2CameraSetFileExtra(cameraAbsentErrorCode);
		}
		mOne2CameraFileOperationResultCallbackMap.clear();

		// do get options success callback with fail params
		for (Map.Entry<Long, IOne2CameraGetOptionsCompleteCallback> entry : mOne2CameraGetOptionsCompleteCallbackMap
				.entrySet()) {
			entry.getValue().onOne2CameraGetOptionsComplete(
					cameraAbsentErrorCode, null);
		}
		mOne2CameraGetOptionsCompleteCallbackMap.clear();

		// do set options success callback with fail params
		for (Map.Entry<Long, IOne2CameraSetOptionsCompleteCallback> entry : mOne2CameraSetOptionsCompleteCallbackMap
				.entrySet()) {
			entry.getValue()
					.onOne2CameraSetOptionsComplete(cameraAbsentErrorCode);
		}
		mOne2CameraSetOptionsCompleteCallbackMap.clear();

	}

	/**
	 * change camera status
	 * 
	 * @param cameraStatus
	 * @param errorCode
	 */
	private synchronized void changeCameraStatus(CameraStatus cameraStatus,
			int errorCode) {
		// Posts an event on every call, even when the status does not change. The event is built
		// with only the old status and the error code (0 from the one-argument overload), so
		// subscribers read the new status from getCameraStatus.
		sLogger.d("camera status is set to " + cameraStatus + " from "
				+ mCameraStatus);
		// The previous status is captured before it is overwritten so it can go into the event.
		CameraStatus tmp = mCameraStatus;
		mCameraStatus = cameraStatus;

		CameraStatusChangeEvent event = new CameraStatusChangeEvent(-100);
		event.setErrorCode(errorCode);
		event.setOldCameraStatus(tmp);
		EventBus.getDefault().post(event);
	}

	private synchronized void changeCameraStatus(CameraStatus cameraStatus) {
		changeCameraStatus(cameraStatus, 0);
	}

	/**
	 * Runs on the heart-beat thread. The synchronized lock keeps a ping from interleaving with
	 * open or close, and isUsbAttached limits pings to the states after the link is up.
	 */
	private synchronized void sendHeartBeatIfNeed() {
		if (isUsbAttached()) {
			mOneCamera.sendHeartBeat();
		}
	}

	/**
	 * A HandlerThread with its own looper. Each beat is a message that schedules the next one.
	 */
	private class HeartBeatHandlerThread extends HandlerThread {

		private class HeartBeatHandler extends Handler {

			/**
			 * Message id; it only needs to be unique within this handler.
			 */
			private static final int MSG_SEND_HEART_BEAT = 111;

			private HeartBeatHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEND_HEART_BEAT: {
					// Sends the ping first and then reschedules. Because postNextHeartBeat checks
					// the flag, clearing the flag ends the chain.
					sendHeartBeatIfNeed();
					postNextHeartBeat();
					break;
				}
				}
			}
		}

		private HeartBeatHandler mHeartBeatHandler;
		/**
		 * Guarded by this thread object's lock, and written from other threads through
		 * startHeartBeat and stopHeartBeat.
		 */
		private boolean mIsStartHeartBeat = false;

		@Override
		protected synchronized void onLooperPrepared() {
			mHeartBeatHandler = new HeartBeatHandler(getLooper());
			// If startHeartBeat ran before the looper was ready, only the flag was set, so the
			// first beat is posted here once the handler exists. It is posted, not sent under this
			// lock, as closeCamera holds the camera's lock and waits for this one in stopHeartBeat.
			if (mIsStartHeartBeat) {
				mHeartBeatHandler.sendEmptyMessage(HeartBeatHandler.MSG_SEND_HEART_BEAT);
			}
			super.onLooperPrepared();
		}

		private HeartBeatHandlerThread(String name) {
			super(name);
		}

		/**
		 * Called from onUsbState only for Wi-Fi links. Before the looper is ready it just sets the
		 * flag, and onLooperPrepared sends the first beat later.
		 */
		private synchronized void startHeartBeat() {
			mIsStartHeartBeat = true;
			if (mHeartBeatHandler == null) {
				return;
			}
			mHeartBeatHandler.sendEmptyMessage(HeartBeatHandler.MSG_SEND_HEART_BEAT);
		}

		/**
		 * Removes any queued beat. A beat already running will call postNextHeartBeat, see the
		 * cleared flag and stop.
		 */
		private synchronized void stopHeartBeat() {
			mIsStartHeartBeat = false;
			if (mHeartBeatHandler == null) {
				return;
			}
			mHeartBeatHandler
					.removeMessages(HeartBeatHandler.MSG_SEND_HEART_BEAT);
		}

		/**
		 * Spaces beats by HEART_BEAT_INTERVAL, which is 500 ms.
		 */
		private synchronized void postNextHeartBeat() {
			if (mIsStartHeartBeat) {
				mHeartBeatHandler.sendEmptyMessageDelayed(
						HeartBeatHandler.MSG_SEND_HEART_BEAT,
						HEART_BEAT_INTERVAL);
			}
		}
	}

	/**
	 * Receives library notifications on the handler chosen in init and dispatches them by numeric
	 * type. Battery, storage, erase and delete notifications each start a fresh
	 * getAllOptionsAsync, and its callback updates the overlay cache.
	 */
	private class One2CameraUpdateInfoListener implements InfoUpdateListener {
		@Override
		public void onCameraInfoNotify(int type, int error, Object obj) {
			sLogger.d("onCameraInfoNotify, type: " + type + ", error: "
					+ error + ", objClass: "
					+ (obj == null ? "null" : obj.getClass().getName()));
			switch (type) {
			// battery update
			case 2: {
				sLogger.d("Response: BATTERY_UPDATE");
				// Only the battery level is copied into the cache, and the listener is called only
				// when the fetch succeeds.
				mOne2CameraGetOptionsCompleteCallbackMap.put(
						mOneCamera.getAllOptionsAsync(),
						new IOne2CameraGetOptionsCompleteCallback() {
							@Override
							public void onOne2CameraGetOptionsComplete(
									int error, Options options) {
								if (error == 0) {
									mUpdatedCache.put("BATTERY_LEVEL",
											options.getBatteryStatusBatteryLevel());
									if (mOne2CameraCallback != null) {
										mOne2CameraCallback
												.onOne2CameraStatusChange();
									}
								}
							}
						});
				break;
			}
			// storage update
			case 5:
			// Both notification types lead to the same storage refresh.
			case 6: {
				sLogger.d("Response: STORAGE_UPDATE, type: " + type
						+ ", error: " + error);
				mOne2CameraGetOptionsCompleteCallbackMap.put(
						mOneCamera.getAllOptionsAsync(),
						new UpdateCameraStorageStatusCallback(One2Camera.this));
				break;
			}
			// set options
			case 53: {
				sLogger.d("Response: SET_OPTIONS, type: " + type + ", error: "
						+ error);
				// The callback receives the response's own result field, not the notification's
				// error argument.
				SetOptionsResp setOptionsResp = (SetOptionsResp) obj;
				IOne2CameraSetOptionsCompleteCallback callback = mOne2CameraSetOptionsCompleteCallbackMap
						.get(setOptionsResp.requestID);
				// Removing the entry means each request is answered at most once. A response whose
				// id is no longer in the map, for example after resetIfCloseNeeded cleared it, is
				// dropped.
				mOne2CameraSetOptionsCompleteCallbackMap
						.remove(setOptionsResp.requestID);
				if (callback != null) {
					callback.onOne2CameraSetOptionsComplete(setOptionsResp.result);
				}
				break;
			}
			// get options
			case 54: {
				sLogger.d("Response: GET_OPTIONS, type: " + type + ", error: "
						+ error);
				GetOptionsResp getOptionsResp = (GetOptionsResp) obj;
				IOne2CameraGetOptionsCompleteCallback callback = mOne2CameraGetOptionsCompleteCallbackMap
						.get(getOptionsResp.requestID);
				mOne2CameraGetOptionsCompleteCallbackMap
						.remove(getOptionsResp.requestID);
				if (callback != null) {
					// Unlike set options, this passes the notification's error argument rather
					// than a field of the response.
					callback.onOne2CameraGetOptionsComplete(error,
							getOptionsResp.result);
				}
				break;
			}
			// start live stream
			case 50:
				sLogger.d("Response: START_LIVE_STREAM");
				StartStreamResp startStreamResp = (StartStreamResp) obj;
				if (mStartStreamingId == startStreamResp.requestID) {
					sLogger.d("start stream id is matched");
					// The time-sync flag is set on the first matching stream start and cleared
					// again in resetIfCloseNeeded.
					if (!mIsTimeSynced) {
						mIsTimeSynced = true;
					}
					// Only OPENING moves to OPENED. If closePreviewStream has already set CLOSED,
					// a late reply leaves the preview CLOSED.
					if (mPreviewStatus == PreviewStatus.OPENING) {
						sLogger.d("preview status is set to OPENED");
						mPreviewStatus = PreviewStatus.OPENED;
						onPreviewStatusChanged = true;
						if (mOne2CameraCallback != null) {
							mOne2CameraCallback.onOne2CameraStatusChange();
						}
					}
				} else {
					sLogger.d("start stream id is not matched");
				}
				break;
			// erase sd card
			case 64:
				sLogger.d("Response: ERASE_SD_CARD, type: " + type
						+ ", error: " + error);
				// Refreshes options after the erase and stores the new free space. The erase
				// callback gets the erase notification's error, captured from the outer call, even
				// if the options fetch fails.
				mOne2CameraGetOptionsCompleteCallbackMap.put(
						mOneCamera.getAllOptionsAsync(),
						new IOne2CameraGetOptionsCompleteCallback() {
							@Override
							public void onOne2CameraGetOptionsComplete(
									int optionsError, Options options) {
								if (optionsError == 0) {
									mUpdatedCache.put("STORAGE_FREE_SPACE",
											options.getStorageFreeSpace());
								}
								if (mOne2CameraEraseSDCardCallback != null) {
									mOne2CameraEraseSDCardCallback.onEraseSDCard(error);
								}
							}
						});
				break;
			// stop live stream
			case 51: {
				sLogger.d("Response: STOP_LIVE_STREAM");
				break;
			}
			// camera status notify
			case 77: {
				sLogger.d("Response: CAMERA_STATUS_NOTIFY, type: " + type
						+ ", error: " + error);
				// Status notifications with a non-zero error are logged and otherwise ignored.
				if (error == 0) {
					CameraCaptureStatus camera_status = (CameraCaptureStatus) obj;
					sLogger.d("state: " + camera_status.state
							+ ", capture_time: "
							+ camera_status.capture_time);

					// This state triggers a full option resync, which also clears the overlay
					// cache. The status is then passed on, and states with no case in
					// syncCameraCaptureStatus change nothing.
					if (camera_status.state == 8) {
						syncCameraOptions();
					}
					syncCameraCaptureStatus(camera_status);
				}
				break;
			}
			// delete file list
			case 58: {
				// After the delete callback runs, a storage refresh is queued because the set of
				// files has changed.
				DeleteFilesResp deleteFilesResp = (DeleteFilesResp) obj;
				sLogger.d("Response: DELETE_FILE_LIST, type: " + type
						+ ", error: " + error);
				IOne2CameraFileOperationResultCallback callback = mOne2CameraFileOperationResultCallbackMap
						.get(deleteFilesResp.requestID);
				mOne2CameraFileOperationResultCallbackMap
						.remove(deleteFilesResp.requestID);
				if (callback != null) {
					callback.onOne2CameraDeleteFiles(error);
				}
				mOne2CameraGetOptionsCompleteCallbackMap.put(
						mOneCamera.getAllOptionsAsync(),
						new UpdateCameraStorageStatusCallback(One2Camera.this));
				break;
			}
			// get file info list
			case 76: {
				// Answers a getFileInfoList request with the returned list, using the same
				// look-up-and-remove pattern as the other file responses.
				GetFileInfoListResp getFileInfoListResp = (GetFileInfoListResp) obj;
				sLogger.d("Response: GET_FILEINFO_LIST, type: " + type
						+ ", error: " + error + ", file info list size: "
						+ getFileInfoListResp.mFileInfoList.size());
				IOne2CameraFileOperationResultCallback callback = mOne2CameraFileOperationResultCallbackMap
						.get(getFileInfoListResp.requestID);
				mOne2CameraFileOperationResultCallbackMap
						.remove(getFileInfoListResp.requestID);
				if (callback != null) {
					callback.onOne2CameraGetFileInfos(error,
							getFileInfoListResp.mFileInfoList);
				}
				break;
			}
			// get file extra
			case 57: {
				GetFileExtraResp getFileExtraResp = (GetFileExtraResp) obj;
				sLogger.d("Response: GET_FILE_EXTRA, type: " + type
						+ ", error: " + error);
				IOne2CameraFileOperationResultCallback callback = mOne2CameraFileOperationResultCallbackMap
						.get(getFileExtraResp.requestID);
				mOne2CameraFileOperationResultCallbackMap
						.remove(getFileExtraResp.requestID);
				if (callback != null) {
					callback.onOne2CameraGetFileExtra(error,
							getFileExtraResp.extraData);
				}
				break;
			}
			// get file list
			case 59: {
				GetFileListResp getFileListResp = (GetFileListResp) obj;
				sLogger.d("Response: GET_FILE_LIST, type: " + type
						+ ", error: " + error + ", file list size: "
						+ getFileListResp.mUriList.size());
				IOne2CameraFileOperationResultCallback callback = mOne2CameraFileOperationResultCallbackMap
						.get(getFileListResp.requestID);
				mOne2CameraFileOperationResultCallbackMap
						.remove(getFileListResp.requestID);
				if (callback != null) {
					callback.onOne2CameraGetFiles(error,
							getFileListResp.mUriList);
				}
				break;
			}
			// set file extra
			case 60: {
				SetFileExtraResp setFileExtraResp = (SetFileExtraResp) obj;
				sLogger.d("Response: SET_FILE_EXTRA, type: " + type
						+ ", error: " + error);
				IOne2CameraFileOperationResultCallback callback = mOne2CameraFileOperationResultCallbackMap
						.get(setFileExtraResp.requestID);
				mOne2CameraFileOperationResultCallbackMap
						.remove(setFileExtraResp.requestID);
				if (callback != null) {
					callback.onOne2CameraSetFileExtra(error);
				}
				break;
			}
			}
		}

		@Override
		public void onLivePushStarted(String ur) {
			sLogger.d("onLivePushStarted url: " + ur);
		}

		@Override
		public void onRecordFpsUpdate(int fps) {
			sLogger.d("onRecordFpsUpdate fps: " + fps);
		}
	}

	/**
	 * Holds the camera through a WeakReference, so a queued callback does not by itself keep the
	 * camera reachable.
	 */
	private static class UpdateCameraStorageStatusCallback implements
			IOne2CameraGetOptionsCompleteCallback {

		private WeakReference<One2Camera> mWeakOne2Camera;

		private UpdateCameraStorageStatusCallback(One2Camera one2Camera) {
			mWeakOne2Camera = new WeakReference<One2Camera>(one2Camera);
		}

		@Override
		public void onOne2CameraGetOptionsComplete(int error, Options options) {
			if (error == 0) {
				One2Camera one2Camera = mWeakOne2Camera.get();
				if (one2Camera == null) {
					return;
				}
				HashMap<String, Object> updatedCache = one2Camera.mUpdatedCache;
				if (updatedCache == null) {
					return;
				}
				// The previous card state is read through the getter, from the overlay or the
				// snapshot, before it is overwritten. For example, 0 before and 1 now stores 1 and
				// posts a state-change event; 1 and 1 posts none.
				int preCardState = one2Camera.getStorageCardState();
				int curCardState = options.getStorageCardState();
				updatedCache.put("STORAGE_CARD_STATE", curCardState);
				if (preCardState != curCardState) {
					EventBus.getDefault().post(
							new CameraStorageStateChangeEvent(-113));
				}
				// For these three card states every space figure is stored as 0L; for all other
				// states the figures are copied from the fetched options.
				if (options.getStorageCardState() == 1
						|| options.getStorageCardState() == 3
						|| options.getStorageCardState() == 5) {
					updatedCache.put("STORAGE_TOTAL_SPACE", 0L);
					updatedCache.put("STORAGE_FREE_SPACE", 0L);
					updatedCache.put("STORAGE_REMAIN_PICTURES", 0L);
					updatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", 0L);
				} else {
					updatedCache.put("STORAGE_TOTAL_SPACE",
							options.getStorageTotalSpace());
					updatedCache.put("STORAGE_FREE_SPACE",
							options.getStorageFreeSpace());
					updatedCache.put("STORAGE_REMAIN_PICTURES",
							options.getRemainPictures());
					updatedCache.put("STORAGE_REMAIN_CAPTURE_TIME",
							options.getRemainCaptureTime());
				}
				// The space-change event is posted after every successful fetch, whether or not
				// the figures changed.
				EventBus.getDefault().post(
						new CameraStorageSpaceChangeEvent(-119));
			}
		}
	}

	/**
	 * get connect method
	 * 
	 * @return
	 */
	public ConnectMethod getConnectMethod() {
		return mConnectMethod;
	}

	/**
	 * get camera status
	 * 
	 * @return
	 */
	public CameraStatus getCameraStatus() {
		return mCameraStatus;
	}

	/**
	 * is open the camera
	 * 
	 * @return
	 */
	public boolean isOpened() {
		// OPENING, AUTHORIZATION, SYNCING, CHECKING, READY and ERROR all count as opened.
		return mCameraStatus != CameraStatus.ABSENT
				&& mCameraStatus != CameraStatus.PLUGIN
				&& mCameraStatus != CameraStatus.CLOSING;
	}

	/**
	 * is already connect the camera
	 * 
	 * @return
	 */
	public boolean isPlugin() {
		return mCameraStatus != CameraStatus.ABSENT;
	}

	/**
	 * camera is ready
	 * 
	 * @return
	 */
	public boolean isReady() {
		return mCameraStatus == CameraStatus.READY;
	}

	/**
	 * is usb attached
	 * 
	 * @return
	 */
	public boolean isUsbAttached() {
		// OPENING and ERROR are excluded, so heart-beats and option setters act only after the
		// link is established.
		return mCameraStatus == CameraStatus.AUTHORIZATION
				|| mCameraStatus == CameraStatus.SYNCING
				|| mCameraStatus == CameraStatus.CHECKING
				|| mCameraStatus == CameraStatus.READY;
	}

	/**
	 * get camera host according connect method
	 * 
	 * @return
	 */
	public String getCameraHost() {
		// The P2P host is rebuilt from the detector on each call. NONE returns null.
		switch (mConnectMethod) {
		case ADAPTER:
			return CAMERA_HOST_ADAPTER;
		case WIFI_AP:
			return CAMERA_HOST_WIFI_AP;
		case WIFI_P2P:
			return "http://" + One2CameraDetector.getWifiP2pIp() + ":";
		}
		return null;
	}

	/**
	 * Adapter port lookup: the cached "PORT" entry first, then the library's tunnel port if READY,
	 * then 8080. Every other method returns 80.
	 */
	public int getPort() {
		switch (mConnectMethod) {
		case ADAPTER: {
			Object port = mUpdatedCache.get("PORT");
			if (port != null) {
				return (Integer) port;
			}
			if (isReady()) {
				return mOneCamera.getTunelPort();
			}
			return 8080;
		}
		}
		return 80;
	}

	/**
	 * get audio codec
	 * 
	 * @return
	 */
	public int getAudioCodec() {
		return mAudioCodec;
	}

	/**
	 * get camera working status
	 * 
	 * @return
	 */
	public CameraWorkingStatus getCameraWorkingStatus() {
		return mCameraWorkingStatus;
	}

	/**
	 * get the working state of the camera当前相机工作状态,是否处于某一拍摄模式下
	 * 
	 * @return
	 */
	public boolean isCameraWorking() {
		return mCameraWorkingStatus == CameraWorkingStatus.STARTING
				|| mCameraWorkingStatus == CameraWorkingStatus.WORKING;
	}

	/**
	 * get the changed camera working type
	 * 
	 * @return
	 */
	public CameraWorkingType getChangedCameraWorkingType() {
		// Read and clear: a second call returns IDLE until the next capture change records a type.
		CameraWorkingType result = mChangedCameraWorkingType;
		mChangedCameraWorkingType = CameraWorkingType.IDLE;
		return result;
	}

	public CameraWorkingType getCameraWorkingType() {
		return mCameraWorkingType;
	}

	/**
	 * get the camera working error code
	 * 
	 * @return
	 */
	public int getCameraWorkingErrorCode() {
		// Read and clear, like the working type above.
		int result = mCameraWorkingErrorCode;
		mCameraWorkingErrorCode = 0;
		return result;
	}

	/**
	 * get the camera stream resolution
	 * 
	 * @return
	 */
	public CameraStreamResolution getCameraStreamResolution() {
		return mCameraStreamResolution;
	}

	/**
	 * get the render mode
	 * 
	 * @return
	 */
	public RenderMode getRenderMode() {
		return mRenderMode;
	}

	/**
	 * get the preview status
	 * 
	 * @return
	 */
	public PreviewStatus getPreviewStatus() {
		return mPreviewStatus;
	}

	/**
	 * check whether on preview status changed
	 * 
	 * @return
	 */
	public boolean onPreviewStatusChanged() {
		// One-shot: true once after each preview status change, then false until the next change.
		if (onPreviewStatusChanged) {
			onPreviewStatusChanged = false;
			return true;
		}
		return false;
	}

	/**********************camera status process end*************************/

	public String getFWVersion() {
		// Lookup order used by the option getters: the overlay cache, then the snapshot, then null
		// (or -1 for numeric values).
		Object fwVersion = mUpdatedCache.get("FW_VERSION");
		if (fwVersion != null) {
			return (String) fwVersion;
		}
		if (mOptionsCache != null) {
			return mOptionsCache.getFWVersion();
		}
		return null;
	}

	public int getStorageCardState() {
		// The cached entry is stored as an Integer by the storage refresh callback, which is why
		// this cast is an Integer cast.
		Object storageState = mUpdatedCache.get("STORAGE_CARD_STATE");
		if (storageState != null) {
			return (Integer) storageState;
		}
		if (mOptionsCache != null) {
			return mOptionsCache.getStorageCardState();
		}
		return -1;
	}

	public long getStorageTotalSpace() {
		// Cached space entries are always Long, including the 0L literals used for the zeroed card
		// states, so this cast matches.
		Object storageTotalSpace = mUpdatedCache.get("STORAGE_TOTAL_SPACE");
		if (storageTotalSpace != null) {
			return (Long) storageTotalSpace;
		}
		if (mOptionsCache != null) {
			return mOptionsCache.getStorageTotalSpace();
		}
		return -1;
	}

	public long getStorageFreeSpace() {
		Object storageFreeSpace = mUpdatedCache.get("STORAGE_FREE_SPACE");
		if (storageFreeSpace != null) {
			return (Long) storageFreeSpace;
		}
		if (mOptionsCache != null) {
			return mOptionsCache.getStorageFreeSpace();
		}
		return -1;
	}

	@Deprecated
	public float[] getCurrentGyroMatrix() {
		// Any exception from the library is swallowed and reported as null.
		try {
			return mOneCamera.getCurrentGyroMatrix();
		} catch (Exception e) {
			return null;
		}
	}

	public String getMediaOffset() {
		Object mediaOffset = mUpdatedCache.get("MEDIA_OFFSET");
		if (mediaOffset != null) {
			return (String) mediaOffset;
		}
		if (mOptionsCache != null) {
			return mOptionsCache.getMediaOffset();
		}
		return null;
	}

	public String getOriginOffset() {
		Object originOffset = mUpdatedCache.get("ORIGIN_OFFSET");
		if (originOffset != null) {
			return (String) originOffset;
		}
		if (mOptionsCache != null) {
			return mOptionsCache.getOriginOffset();
		}
		return null;
	}

	/**
	 * -1 until a preview is opened, and again after resetIfCloseNeeded.
	 */
	public int getPreviewNum() {
		return mPreviewNum;
	}

	/**
	 * Runs from onUsbState once the link connects. It only acts from OPENING or AUTHORIZATION, so
	 * repeated connect notices after sync has started are ignored.
	 */
	private void syncCamera() {
		if (mCameraStatus == CameraStatus.OPENING
				|| mCameraStatus == CameraStatus.AUTHORIZATION) {
			sLogger.d("syncCamera");
			changeCameraStatus(CameraStatus.SYNCING);
			mUpdatedCache.clear();
			mUpdatedCache.put("PORT", mOneCamera.getTunelPort());
			// Dropping the snapshot makes the getters return their defaults until the new fetch
			// succeeds.
			mOptionsCache = null;
			syncCameraOptions();
		}
	}

	/**
	 * Used both for the first sync and for later resyncs. A fetch failure moves the camera to
	 * ERROR and closes it only while SYNCING; a failed resync in READY changes nothing.
	 */
	private void syncCameraOptions() {
		if (!isUsbAttached()) {
			return;
		}
		// Clears every overlay value so the getters read the new snapshot once it arrives.
		mUpdatedCache.clear();
		mOne2CameraGetOptionsCompleteCallbackMap.put(
				mOneCamera.getAllOptionsAsync(),
				new IOne2CameraGetOptionsCompleteCallback() {
					@Override
					public void onOne2CameraGetOptionsComplete(int error,
							Options options) {
						sLogger.d("syncCamera, get all options async result error code: "
								+ error);
						if (error == 0) {
							mOptionsCache = options;
							checkIsGetAllOptions();
						} else if (mCameraStatus == CameraStatus.SYNCING) {
							changeCameraStatus(CameraStatus.ERROR, -14042);
							closeCamera();
						}
					}
				});
	}

	/**
	 * Only acts while SYNCING. It sends the phone's time and an adoption-system value of 1, calls
	 * the listener, and only then sets READY, so the listener still sees SYNCING when it runs.
	 */
	private void checkIsGetAllOptions() {
		if (mCameraStatus != CameraStatus.SYNCING) {
			return;
		}
		if (mOptionsCache != null) {
			sLogger.d("onOpenComplete, checkIsGetAllOptions passed");
			// Milliseconds are converted to whole seconds: for example, 12,345 ms becomes 12 s.
			setLocalTime(System.currentTimeMillis() / 1000L,
					TimeZone.getDefault());
			setAdoptionSystem(1);
			if (mOne2CameraCallback != null) {
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			changeCameraStatus(CameraStatus.READY);
		}
	}

	/**
	 * Maps the numeric capture state to a working type. States without a case leave every field
	 * unchanged. Each working case sets WORKING and records the changed type only when a listener
	 * is registered.
	 */
	private void syncCameraCaptureStatus(CameraCaptureStatus status) {
		CameraWorkingType newCameraWorkingType = CameraWorkingType.IDLE;
		switch (status.state) {
		case 0: {
			// Idle is reported only on a change. The type that just ended goes into
			// mChangedCameraWorkingType, or, when no listener is set, a stop-capture event is
			// posted instead.
			if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
				CameraWorkingType tmp = mCameraWorkingType;
				newCameraWorkingType = CameraWorkingType.IDLE;
				mCameraWorkingType = newCameraWorkingType;
				mCameraWorkingStatus = CameraWorkingStatus.IDLE;
				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = tmp;
					mOne2CameraCallback.onOne2CameraStatusChange();
				} else {
					sendCameraStopCaptureWithoutListenerEvent();
				}
			}
			break;
		}
		case 1: {
			newCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
			mCameraWorkingType = newCameraWorkingType;
			mCameraWorkingStatus = CameraWorkingStatus.WORKING;
			if (mOne2CameraCallback != null) {
				mChangedCameraWorkingType = newCameraWorkingType;
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			break;
		}
		case 4: {
			newCameraWorkingType = CameraWorkingType.CAPTURE;
			mCameraWorkingType = newCameraWorkingType;
			mCameraWorkingStatus = CameraWorkingStatus.WORKING;
			if (mOne2CameraCallback != null) {
				mChangedCameraWorkingType = newCameraWorkingType;
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			break;
		}
		case 3: {
			newCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
			mCameraWorkingType = newCameraWorkingType;
			mCameraWorkingStatus = CameraWorkingStatus.WORKING;
			if (mOne2CameraCallback != null) {
				mChangedCameraWorkingType = newCameraWorkingType;
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			break;
		}
		case 5: {
			newCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
			mCameraWorkingType = newCameraWorkingType;
			mCameraWorkingStatus = CameraWorkingStatus.WORKING;
			if (mOne2CameraCallback != null) {
				mChangedCameraWorkingType = newCameraWorkingType;
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			break;
		}
		case 7: {
			newCameraWorkingType = CameraWorkingType.BULLET_TIME;
			mCameraWorkingType = newCameraWorkingType;
			mCameraWorkingStatus = CameraWorkingStatus.WORKING;
			if (mOne2CameraCallback != null) {
				mChangedCameraWorkingType = newCameraWorkingType;
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			break;
		}
		}
	}

	/**
	 * send start preview stream command
	 * 
	 * @param cameraStreamResolution
	 * @param renderMode
	 * @param audioEnable
	 */
	public void openPreviewStream(
			CameraStreamResolution cameraStreamResolution,
			CameraStreamResolution cameraStreamResolutionAssist, int audioCodec,
			RenderMode renderMode, boolean audioEnable, int previewNum,
			boolean dualStream) {
		if (cameraStreamResolution == null) {
			sLogger.d("openPreviewStream cameraStreamResolution is null");
		} else {
			sLogger.d("openPreviewStream width="
					+ cameraStreamResolution.mWidth + ", height="
					+ cameraStreamResolution.mHeight);
		}
		// Does nothing unless READY with a resolution. It also starts nothing unless the preview
		// is CLOSED, so calls made while OPENING or OPENED are ignored.
		if (!isReady() || cameraStreamResolution == null) {
			return;
		}
		if (mPreviewStatus == PreviewStatus.CLOSED) {
			sLogger.d("preview status is set to OPENING");
			// The status becomes OPENING before the stream request, so a quick reply can move it
			// to OPENED.
			mPreviewStatus = PreviewStatus.OPENING;
			onPreviewStatusChanged = true;
			if (mOne2CameraCallback != null) {
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			mCameraStreamResolution = cameraStreamResolution;
			mRenderMode = renderMode;
			mOneCamera.switchRenderMode(renderMode);
			// The panorama offset comes from the overlay cache, or from the snapshot if the cache
			// has no entry.
			mOneCamera.updatePanoOffset(getMediaOffset());

			if (audioEnable) {
				mOneCamera.setAudioSource(AudioSource.AUDIO_CAMERA);
			} else {
				mOneCamera.setAudioSource(AudioSource.AUDIO_NONE);
			}
			mOneCamera.suggestApplyGyroStabilizer(true, false);
			StartStreamingParam startStreamingParam = new StartStreamingParam();
			startStreamingParam.setDualStream(dualStream);
			startStreamingParam.setGyroType(GyroType.One2);
			VideoParam videoParam = getVideoParam(cameraStreamResolution);
			startStreamingParam.setFirstVideoParam(videoParam);
			// getVideoParam reads fields of the assist resolution, so it must be non-null even
			// when dualStream is false.
			VideoParam videoParam2 = getVideoParam(cameraStreamResolutionAssist);
			startStreamingParam.setSecVideoParam(videoParam2);
			// The log label is RAW for 0 and ADTS for any other value.
			sLogger.d("audio codec is set to "
					+ (audioCodec == 0 ? "RAW" : "ADTS"));
			mAudioCodec = audioCodec;
			AudioParam audioParam = new AudioParam();
			audioParam.codec = audioCodec;
			if (audioEnable) {
				audioParam.enable = true;
				// With audio on, the stream uses 48,000 Hz and 128 × 1000 = 128,000 bps.
				audioParam.sampleRate = 48000;
				audioParam.bitrate = 128 * 1000;
			} else {
				audioParam.enable = false;
			}
			startStreamingParam.setAudioParam(audioParam);

			mPreviewNum = previewNum;
			startStreamingParam.setPreviewNum(mPreviewNum);

			// The id is kept so that only this request's START_LIVE_STREAM reply can open the
			// preview.
			mStartStreamingId = mOneCamera.startStreaming(startStreamingParam);
		}
	}

	/**
	 * force close preview stream
	 */
	public void closePreviewStream() {
		sLogger.d("closePreviewStream");
		// Has no READY check, so closeCamera can call it during CLOSING. Repeated calls after
		// CLOSED do nothing and do not call stopStreaming again.
		if (mPreviewStatus != PreviewStatus.CLOSED) {
			sLogger.d("preview status is set to CLOSED");
			mPreviewStatus = PreviewStatus.CLOSED;
			onPreviewStatusChanged = true;
			if (mOne2CameraCallback != null) {
				mOne2CameraCallback.onOne2CameraStatusChange();
			}
			mOneCamera.stopStreaming(null);
		}
	}

	public void setCameraSurface(Object surface) {
		// Ignored unless READY; the two-surface overload below has the same rule.
		if (!isReady()) {
			return;
		}
		mOneCamera.setSurface(surface);
	}

	public void setCameraSurface(Object surface, Object surface2) {
		if (!isReady()) {
			return;
		}
		mOneCamera.setSurface(surface, surface2);
	}

	/**
	 * Clears both the single and the dual surface, with no status check.
	 */
	public void releaseSurface() {
		if (mOneCamera != null) {
			mOneCamera.setSurface(null);
			mOneCamera.setSurface(null, null);
		}
	}

	public OneLatestIDR getLatestIDRFrame() {
		// Returns null unless READY and the preview is OPENED.
		if (isReady() && mPreviewStatus == PreviewStatus.OPENED) {
			return mOneCamera.getLatestIDRFrame();
		}
		return null;
	}

	/**
	 * set adoption system
	 * 
	 * @param value
	 */
	private void setAdoptionSystem(int value) {
		if (!isOpened()) {
			return;
		}
		Options options = new Options();
		options.setAdoptionSystem(value);
		// The result of this request is only logged.
		mOne2CameraSetOptionsCompleteCallbackMap.put(
				mOneCamera.setOptionsAsync(options),
				new IOne2CameraSetOptionsCompleteCallback() {
					@Override
					public void onOne2CameraSetOptionsComplete(int errorCode) {
						sLogger.d("setAdoptionSystem, errorCode: " + errorCode);
					}
				});
	}

	/**
	 * set local time, unit is second
	 */
	private void setLocalTime(long timestamp, TimeZone timeZone) {
		if (!isOpened()) {
			return;
		}
		// On failure, the earlier LOCAL_TIME entry is written back (possibly null) and a failure
		// event is posted.
		final Long timeOld = (Long) mUpdatedCache.get("LOCAL_TIME");
		Options options = new Options();
		options.setLocalTime(timestamp);
		// getRawOffset is in milliseconds and excludes daylight saving; for example, 3,600,000 ms
		// becomes 3600 s.
		options.setTimezoneSecodeFromGMT(timeZone.getRawOffset() / 1000);
		mOne2CameraSetOptionsCompleteCallbackMap.put(
				mOneCamera.setOptionsAsync(options),
				new IOne2CameraSetOptionsCompleteCallback() {
					@Override
					public void onOne2CameraSetOptionsComplete(int errorCode) {
						sLogger.i("setLocalTime errorCode " + errorCode);
						if (errorCode != 0) {
							sLogger.e("setLocalTime fail");
							mUpdatedCache.put("LOCAL_TIME", timeOld);
							sendCameraOperationFailEvent(
									errorCode,
									"setLocalTime fail");
						}
					}
				});
	}

	/**
	 * Optimistic update: the cache takes the new value before the request is sent and is rolled
	 * back on failure. needApplyNow updates the renderer only after the camera accepts the value.
	 */
	public void setMediaOffset(final String newValue,
			final boolean needApplyNow) {
		if (!isUsbAttached()) {
			return;
		}
		final String oldValue = (String) mUpdatedCache.get("MEDIA_OFFSET");
		mUpdatedCache.put("MEDIA_OFFSET", newValue);
		Options options = new Options();
		options.setMediaOffset(newValue);
		mOne2CameraSetOptionsCompleteCallbackMap.put(
				mOneCamera.setOptionsAsync(options),
				new IOne2CameraSetOptionsCompleteCallback() {
					@Override
					public void onOne2CameraSetOptionsComplete(int errorCode) {
						if (errorCode == 0) {
							if (needApplyNow) {
								mOneCamera.updatePanoOffset(newValue);
							}
						} else {
							sLogger.e("setMediaOffset fail");
							mUpdatedCache.put("MEDIA_OFFSET", oldValue);
							sendCameraOperationFailEvent(
									errorCode,
									"setMediaOffset fail");
						}
					}
				});
	}

	/**
	 * Same optimistic write-then-rollback pattern as setMediaOffset, with no renderer update.
	 */
	public void setOriginOffset(final String offset) {
		if (!isUsbAttached()) {
			return;
		}
		final String oldValue = (String) mUpdatedCache.get("ORIGIN_OFFSET");
		mUpdatedCache.put("ORIGIN_OFFSET", offset);
		Options options = new Options();
		options.setOriginOffset(offset);
		mOne2CameraSetOptionsCompleteCallbackMap.put(
				mOneCamera.setOptionsAsync(options),
				new IOne2CameraSetOptionsCompleteCallback() {
					@Override
					public void onOne2CameraSetOptionsComplete(int errorCode) {
						if (errorCode != 0) {
							sLogger.e("setOriginOffset fail");
							mUpdatedCache.put("ORIGIN_OFFSET", oldValue);
							sendCameraOperationFailEvent(
									errorCode,
									"setOriginOffset fail");
						}
					}
				});
	}

	public void setFileExtraMetaData(String uri, byte[] data,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		// When not READY this returns without calling the callback, unlike the file getters, which
		// fail with -14009.
		if (!isReady()) {
			return;
		}
		SetFileExtra setFileExtra = new SetFileExtra();
		setFileExtra.data = data;
		// Uses extra type 1, the same value getFileExtraMetaData reads.
		setFileExtra.extra_type = 1;
		setFileExtra.uri = uri;
		long request_id = mOneCamera.setFileExtra(setFileExtra);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	/**
	 * send broadcast for camera operation fail
	 * 
	 * @param errorText
	 *            Operation fail message
	 */
	private void sendCameraOperationFailEvent(int errorCode, String errorText) {
		// Failure events carry both the code and the text. Subscribers get them from the default
		// EventBus.
		CameraOperationFailEvent event = new CameraOperationFailEvent(-115);
		event.setErrorText(errorText);
		event.setErrorCode(errorCode);
		EventBus.getDefault().post(event);
	}

	/**
	 * send broadcast for camera stop capture without return value
	 */
	private void sendCameraStopCaptureWithoutListenerEvent() {
		BaseEvent event = new CameraStopCaptureWithoutListenerEvent(-121);
		event.setErrorCode(0);
		EventBus.getDefault().post(event);
	}

	/**
	 * Fails at once with -14009 when not READY; the reply arrives later as a GET_FILEINFO_LIST
	 * notification.
	 */
	public void getFileInfoList(
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFileInfos(-14009, null);
			return;
		}
		long request_id = mOneCamera.getFileInfoList();
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	public void getFileList(
			int media_type,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFiles(-14009, null);
			return;
		}
		GetFileList getFileList = new GetFileList();
		getFileList.media_type = media_type;
		// Starts at 0 with the largest int as the limit, which asks for the whole list in a single
		// response.
		getFileList.limit = Integer.MAX_VALUE;
		getFileList.start = 0;
		long request_id = mOneCamera.getFileList(getFileList);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	public void deleteFileList(
			IOne2CameraFileOperationResultCallback operationResultCallback,
			List<String> uri) {
		if (!isReady()) {
			operationResultCallback.onOne2CameraDeleteFiles(-14009);
			return;
		}
		DeleteFiles deleteFiles = new DeleteFiles();
		deleteFiles.mDeleteUris = uri;
		// The storage refresh after a delete is started by the DELETE_FILE_LIST response handler,
		// not here.
		long request_id = mOneCamera.deleteFileList(deleteFiles);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				operationResultCallback);
	}

	public void getFileExtraMetaData(String uri,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFileExtra(-14009, null);
			return;
		}
		// Extra type 1 with empty gyro ranges. The thumbnail, extended thumbnail and exposure
		// methods below differ only in their type: 2, 5 and 4.
		GetFileExtra getFileExtra = new GetFileExtra();
		getFileExtra.uri = uri;
		getFileExtra.extra_type = 1;
		getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
		getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
		long request_id = mOneCamera.getFileExtra(getFileExtra);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	public void getFileExtraThumb(String uri,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFileExtra(-14009, null);
			return;
		}
		GetFileExtra getFileExtra = new GetFileExtra();
		getFileExtra.uri = uri;
		getFileExtra.extra_type = 2;
		getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
		getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
		long request_id = mOneCamera.getFileExtra(getFileExtra);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	public void getFileExtraExtThumb(String uri,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFileExtra(-14009, null);
			return;
		}
		GetFileExtra getFileExtra = new GetFileExtra();
		getFileExtra.uri = uri;
		getFileExtra.extra_type = 5;
		getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
		getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
		long request_id = mOneCamera.getFileExtra(getFileExtra);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	public void getFileExposureTimeData(String uri,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFileExtra(-14009, null);
			return;
		}
		GetFileExtra getFileExtra = new GetFileExtra();
		getFileExtra.uri = uri;
		getFileExtra.extra_type = 4;
		getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
		getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
		long request_id = mOneCamera.getFileExtra(getFileExtra);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	public void getFileGyroData(long reqTime, long reqTimeLen, String uri,
			IOne2CameraFileOperationResultCallback iOne2CameraFileOperationResultCallback) {
		if (!isReady()) {
			iOne2CameraFileOperationResultCallback
					.onOne2CameraGetFileExtra(-14009, null);
			return;
		}
		// Type 3 is the only request that fills a gyro time range, with its start and duration
		// taken from the caller.
		GetFileExtra getFileExtra = new GetFileExtra();
		getFileExtra.uri = uri;
		getFileExtra.extra_type = 3;
		GyroOptionTimeRange gyroOptionTimeRange = new GyroOptionTimeRange();
		gyroOptionTimeRange.start = reqTime;
		gyroOptionTimeRange.duration = reqTimeLen;
		getFileExtra.mGyroOptionTimeRange = gyroOptionTimeRange;
		long request_id = mOneCamera.getFileExtra(getFileExtra);
		mOne2CameraFileOperationResultCallbackMap.put(request_id,
				iOne2CameraFileOperationResultCallback);
	}

	/**
	 * Does nothing when not READY. Completion arrives as the ERASE_SD_CARD notification and is
	 * reported through the erase callback.
	 */
	public void formatStorage() {
		if (!isReady()) {
			return;
		}
		mOneCamera.eraseSDCard();
	}

	public void setRenderMode(RenderMode mode) {
		// Ignored unless READY, and in that case mRenderMode is left unchanged too.
		if (!isReady()) {
			return;
		}
		mRenderMode = mode;
		mOneCamera.switchRenderMode(mode);
	}

	/**
	 * Passes a bitrate of 0 and enables gyro. Frame rate and size are copied from the resolution,
	 * which must not be null.
	 */
	private VideoParam getVideoParam(CameraStreamResolution cameraStreamResolution) {
		VideoParam videoParam = new VideoParam();
		videoParam.bitrate = 0;
		videoParam.fps = cameraStreamResolution.mFps;
		videoParam.enableGyro = true;
		videoParam.width = cameraStreamResolution.mWidth;
		videoParam.height = cameraStreamResolution.mHeight;
		return videoParam;
	}

	@Override
	public void onOpenComplete() {
		// Only logs; open progress is driven by onUsbState.
		sLogger.d("openComplete");
	}

	@Override
	public void onUsbState(int state, int error) {
		sLogger.d("onUsbState, state: " + state + ", error: " + error);
		switch (state) {
		// connected
		case 0:
			// A connection only counts while OPENING. It cancels the timeout, starts the sync, and
			// starts heart-beats only for Wi-Fi links.
			if (mCameraStatus == CameraStatus.OPENING) {
				mHandler.removeCallbacks(mOpenTimeOutRunnable);
				syncCamera();
				if (mConnectMethod == ConnectMethod.WIFI_P2P
						|| mConnectMethod == ConnectMethod.WIFI_AP) {
					mHeartBeatHandlerThread.startHeartBeat();
				}
			}
			break;
		// disconnected
		case 1:
			// On disconnect an opened camera moves to ERROR with -14044. Wi-Fi links are then
			// closed back to PLUGIN, while an adapter link stays in ERROR until it is detached or
			// reopened.
			if (isOpened()) {
				changeCameraStatus(CameraStatus.ERROR, -14044);
				if (mConnectMethod != ConnectMethod.ADAPTER) {
					closeCamera();
				}
			}
			break;
		}
	}

	@Override
	public void onUsbSpeedTest(String speed) {

	}

	@Override
	public void onError(int type, int state, String msg) {
		sLogger.d("onError " + type + ": " + msg);
		// Library errors affect the status only during OPENING; at any other time they are only
		// logged.
		if (mCameraStatus == CameraStatus.OPENING) {
			changeCameraStatus(CameraStatus.ERROR, -14043);
			closeCamera();
		}
	}

	@Override
	public void onRecordComplete(RecordType recordType, String fileinfo) {

	}

	@Override
	public void onRecordError(int errorCode, RecordType recordType, String msg) {

	}

	@Override
	public void onTimelapseNotify(int errorCode, VideoResult result) {

	}

	@Override
	public void onDetached() {
		sLogger.d("onDetached");
		// destroyCamera acts only if the current method is ADAPTER, and it may then fall back to a
		// connected Wi-Fi link.
		if (isPlugin()) {
			destroyCamera(ConnectMethod.ADAPTER);
		}
	}

	@Override
	public void onStillImageCaptured(int errorCode, String uri) {

	}

	@Override
	public void onRecordVideoStateNotify(int errorCode, VideoResult result) {

	}

	@Override
	public void onStillImageWithStorageNotify(TakePictureResponse response) {

	}

	@Override
	public void onPhotoCaptured(int errorCode, String uri) {

	}

	public void setOne2CameraCallback(IOne2CameraStatusChangeCallback callback) {
		mOne2CameraCallback = callback;
	}

	public void setOne2CameraEraseSDCardCallback(
			IOne2CameraEraseSDCardCallback callback) {
		mOne2CameraEraseSDCardCallback = callback;
	}

	/**
	 * Transitions made in this class: init gives PLUGIN, openCamera gives OPENING, syncCamera
	 * gives SYNCING, then READY. Timeouts and errors give ERROR, closeCamera goes through CLOSING
	 * to PLUGIN, and destroyCamera gives ABSENT.
	 */
	public enum CameraStatus {
		ABSENT, // 未连接
		PLUGIN, // 已物理连接到手机,但未握手
		OPENING, // 正在打开相机
		AUTHORIZATION, // 已物理连接到手机,具备USB权限,但未建立链接
		SYNCING, // 正在获取相机信息
		CHECKING, // 正在检查
		READY, // 获得相机信息,处于待命状态
		ERROR, // 出现错误
		CLOSING
		// 正在关闭相机
	}

	/**
	 * init and destroyCamera compare and step through ordinals, so reordering these constants
	 * changes which link wins and which ones are tried as fallbacks.
	 */
	public enum ConnectMethod {
		NONE, // null
		WIFI_AP, // camera's wifi_ap
		WIFI_P2P, // P2P connection
		ADAPTER // USB connection
	}

	/**
	 * Moves from CLOSED to OPENING in openPreviewStream, to OPENED on the matching stream reply,
	 * and back to CLOSED in closePreviewStream.
	 */
	public enum PreviewStatus {
		CLOSED, // 预览关闭,未获取到预览流
		OPENING, // 正在尝试打开预览
		OPENED // 已获取到预览流
	}

	// 相机当前工作类型
	public enum CameraWorkingType {
		IDLE,
		CAPTURE,
		HDR_CAPTURE,
		INTERVAL_SHOOTING,
		NORMAL_RECORD,
		TIMELAPSE_RECORD,
		BULLET_TIME,
		LIVE,
	}

	// 相机当前工作状态
	public enum CameraWorkingStatus {
		IDLE, // 空闲中
		STARTING, // 正在开启拍摄任务
		WORKING, // 相机工作中
		STOPPING, // 正在停止拍摄任务
	}

	/**
	 * Called with no arguments after many kinds of change; the listener reads the new state
	 * through the getters and the read-and-clear methods.
	 */
	public interface IOne2CameraStatusChangeCallback {
		void onOne2CameraStatusChange();
	}

	/**
	 * Used internally for option fetches and stored under the fetch's request id.
	 */
	private interface IOne2CameraGetOptionsCompleteCallback {
		void onOne2CameraGetOptionsComplete(int error, Options options);
	}

	private interface IOne2CameraSetOptionsCompleteCallback {
		void onOne2CameraSetOptionsComplete(int error);
	}

	/**
	 * Each method gets an error code. When the camera is not READY, or when pending requests are
	 * reset, the code is -14009 and any data argument is null.
	 */
	public interface IOne2CameraFileOperationResultCallback {
		void onOne2CameraGetFiles(int error, List<String> uriList);

		void onOne2CameraGetFileInfos(int error, List<FileInfo> fileInfos);

		void onOne2CameraDeleteFiles(int error);

		void onOne2CameraGetFileExtra(int error, byte[] data);

		void onOne2CameraSetFileExtra(int error);
	}

	/**
	 * Receives the erase notification's error code after the follow-up storage fetch completes.
	 */
	public interface IOne2CameraEraseSDCardCallback {
		void onEraseSDCard(int errorCode);
	}

}
