/*
 * Bound service that owns a single GATT connection to the bottle and turns GATT callbacks into
 * broadcasts. A client binds, calls init to get the adapter, and then calls connect. When the
 * connection comes up, the service broadcasts ACTION_CONNECT and starts service discovery; after
 * ACTION_SERVICES_DISCOVERED the characteristic can be looked up, notifications enabled and
 * commands written. Incoming notifications go through BleUtil.parseData, which stores status
 * frames in MainLogic, so ACTION_DATA_AVAILABLE only signals that state can be read, while reply
 * codes travel in ACTION_CMD_RSP. Unbinding closes the connection.
 */
package com.mx.jalrenix.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mx.jalrenix.util.LogUtil;
import com.mx.jalrenix.util.StringUtil;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙连接服务：连接热水袋，收发数据，并以广播通知界面
 */
public class MBluetoothService extends Service {

	/**
	 * Receivers must match these exact strings.
	 */
	public static final String ACTION_CONNECT = "com.mx.jalrenix.ble.connect";
	public static final String ACTION_DISCONNECT = "com.mx.jalrenix.ble.disconnect";
	public static final String ACTION_SERVICES_DISCOVERED = "com.mx.gatt_services_discovered";
	public static final String ACTION_DATA_AVAILABLE = "com.mx.jalrenix.ble.data_available";
	public static final String ACTION_CMD_RSP = "com.mx.jalrenix.cmd_rsp";
	// 应答代码
	public static final String EXTRA_CODE = "code";

	// 客户端、服务端特征配置描述符
	private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_SERVER_CONFIG = UUID.fromString("00002903-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until connect and again after close; every method here that uses it checks it first.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Address the current gatt was opened for; it survives close, but with the gatt null, connect
	 * takes the new-connection path anyway.
	 */
	private String mAddress;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public MBluetoothService getService() {
			return MBluetoothService.this;
		}
	}

	/**
	 * These callbacks arrive on a Binder thread, and results leave as broadcasts that MReceiver
	 * turns into handler messages on the activity.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LogUtil.d("onConnectionStateChange() status=" + status + " newState=" + newState);
			// Only newState decides what happens; status is logged but not checked.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// ACTION_CONNECT goes out before discovery starts, so receivers cannot assume the
				// characteristic is available yet.
				sendBroadcast(new Intent(ACTION_CONNECT));
				// 连接成功，查找服务
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The gatt is not closed here, so a later connect to the same address reuses it
				// through BluetoothGatt.connect.
				sendBroadcast(new Intent(ACTION_DISCONNECT));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogUtil.d("onServicesDiscovered() status=" + status);
			// A failed discovery sends no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_SERVICES_DISCOVERED));
			}
		}

		// SDK 33 以上系统先设好特征值再调三参数的版本，其默认实现调用这里
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			LogUtil.d("onCharacteristicChanged() data=" + (data == null ? "" : BleUtil.bytesToHexString(data)));
			// parseData returns null for status frames and also for null, short or unrecognised
			// data, so ACTION_DATA_AVAILABLE can fire without new state.
			Integer code = BleUtil.parseData(data);
			if (code == null) {
				// 状态已存入 MainLogic
				sendBroadcast(new Intent(ACTION_DATA_AVAILABLE));
			} else {
				Intent intent = new Intent(ACTION_CMD_RSP);
				// The code is the signed reply byte; for example, reset success 0x84 arrives as
				// -124.
				intent.putExtra(EXTRA_CODE, code.intValue());
				sendBroadcast(intent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Releases the GATT client, so a later connect opens a new one even for the same address.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * 没有蓝牙时返回 false
	 */
	public boolean init() {
		// The manager is fetched once and cached, while the adapter is read again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		// Requires init to have returned true and a non-empty address.
		if (mBluetoothAdapter == null || StringUtil.isStringEmpty(address)) {
			return false;
		}
		// 同一设备，重连
		if (mBluetoothGatt != null && address.equals(mAddress)) {
			LogUtil.d("connect() reuse gatt");
			// Reuses the open client and returns whatever BluetoothGatt.connect reports.
			return mBluetoothGatt.connect();
		}
		// Closing first keeps at most one gatt open at a time.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// With autoConnect false this is a direct attempt; the outcome arrives later in
		// onConnectionStateChange, so true means only that the attempt started. getRemoteDevice
		// throws IllegalArgumentException for a malformed address.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mAddress = address;
		LogUtil.d("connect() new gatt " + address);
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// Keeps the gatt open; the STATE_DISCONNECTED callback then sends ACTION_DISCONNECT.
			mBluetoothGatt.disconnect();
		}
	}

	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			// Null before connect or after close; the list stays empty until discovery completes.
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * The caller sets the value to a BleUtil frame first; with no gatt the write is dropped
	 * without notice.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	// 打开/关闭通知
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		// Enabling locally only routes notifications to mGattCallback; the bottle starts sending
		// only after the 0x2902 write below.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
		if (descriptor != null) {
			// The enable value is the bytes 01 00 and the disable value is 00 00.
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	// 服务端特征配置，有该描述符时才写
	public void setCharacteristicServerNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_SERVER_CONFIG);
		if (descriptor != null) {
			// The bytes 1, 0 form the little-endian 16-bit value 1.
			descriptor.setValue(enabled ? new byte[] { 1, 0 } : new byte[] { 0, 0 });
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
