// Stand-in for the hot-water bag, a Bluetooth LE device these machines lack, on Robolectric's Bluetooth shadows (the phone's
// side): a device named "WaterBottle-01" that advertises to the app's LE scan, accepts the GATT connection, offers the service
// 0000cab5-0000-1000-8000-00805f9b34fb with its characteristic 0000cab6-..., and answers the commands the app writes in
// BleUtil's protocol (see com.mx.jalrenix.ble.BleUtil) with notifications on that characteristic: first the response, then
// the new status. It notifies only while the app has them turned on through the client configuration descriptor (0x2902),
// which it forgets on a disconnection.
package com.mx.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class WaterBottle {

	public static final String NAME = "WaterBottle-01";
	public static final String MAC = "00:11:22:33:44:01";
	private static final UUID SERVICE = UUID.fromString("0000cab5-0000-1000-8000-00805f9b34fb");
	private static final UUID CHARACTERISTIC = UUID.fromString("0000cab6-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	// 蓝牙回调都在主线程上稍后发出
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<String> commands = new ArrayList<String>();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;
	// 状态帧：状态、温度、排气次数、部位
	private int status = 3, temp = 30, count = 0, part = 0;
	// app 经描述符 0x2902 打开了通知
	private boolean notifying;

	// 每秒广播一次，正在扫描的回调都会收到
	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
				cb.onLeScan(device, -60, new byte[0]);
			}
			main.postDelayed(this, 1000);
		}
	};

	// 热水袋进入范围（开始广播）
	public WaterBottle() {
		adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		main.post(advertise);
	}

	// 手机发来的命令，十六进制，如 "AA022D09"
	public List<String> commands() {
		return new ArrayList<String>(commands);
	}

	// 连接断开
	public void drop() {
		notifying = false;
		shadowOf(gatt).notifyDisconnection(MAC);
	}

	// 加热结束：状态 2，再发应答 2
	public void heatEnd() {
		status = 2;
		notifyStatus();
		respond(2);
	}

	// 排气次数
	public void heatCount(int n) {
		count = n;
		notifyStatus();
	}

	// 异常：状态 5
	public void error() {
		status = 5;
		notifyStatus();
	}

	// 接受连接：提供服务和特征，看住写入，再回连接成功
	private void accept(final BluetoothGatt g) {
		gatt = g;
		ShadowBluetoothGatt sg = shadowOf(g);
		app = sg.getGattCallback();
		characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(characteristic);
		sg.addDiscoverableService(service);
		// 回调像手机上一样稍后到达，不在 app 的调用之中
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
				main.post(() -> app.onConnectionStateChange(gatt, status, newState));
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
				main.post(() -> app.onServicesDiscovered(gatt, status));
			}

			@Override
			public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor d, final int status) {
				if (d.getUuid().equals(CLIENT_CONFIG)) {
					notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
				main.post(() -> app.onDescriptorWrite(gatt, d, status));
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				answer(c.getValue());
			}
		});
		main.post(g::connect);
	}

	private void answer(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		commands.add(sb.toString());
		if (d[1] == 0x01) {
			// 读取状态
			notifyStatus();
		} else if (d[1] == 0x02) {
			// 设置温度；加热中发当前的温度和部位为停止，发别的则改按它加热；异常时不加热
			if (status == 1 && temp == (d[2] & 0xFF) && part == (d[3] & 0xFF)) {
				status = 3;
			} else if (status != 5) {
				status = 1;
				temp = d[2] & 0xFF;
				part = d[3] & 0xFF;
			}
			respond(0x82);
			notifyStatus();
		} else if (d[1] == 0x04) {
			// 复位
			count = 0;
			respond(0x84);
			notifyStatus();
		}
	}

	private void notifyStatus() {
		send(new byte[] { (byte) 0xAA, 0x11, (byte) status, (byte) temp, (byte) count, (byte) part });
	}

	// 应答帧
	private void respond(int code) {
		send(new byte[] { (byte) 0xAA, 0x12, (byte) code });
	}

	// 通知经 app 的 gatt 回调送达（SDK 33 起的三参数版本）；通知没打开时不发
	private void send(final byte[] frame) {
		if (!notifying) {
			return;
		}
		main.post(() -> {
			characteristic.setValue(frame);
			app.onCharacteristicChanged(gatt, characteristic, frame);
		});
	}
}
