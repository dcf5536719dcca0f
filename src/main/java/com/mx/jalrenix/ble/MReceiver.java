/*
 * Turns broadcasts into handler messages on the activity that registered this receiver. The
 * broadcasts are the phone's Bluetooth on/off change, the MBluetoothService connect, disconnect,
 * discovery, data and reply actions, and two in-app actions for setting a body part and for the
 * shop notice. Only the reply code and the part info carry a payload; every other message passes
 * null.
 */
package com.mx.jalrenix.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.constant.MConstants;

/**
 * 把蓝牙和应用的广播转成注册它的界面的 handler 消息
 */
public class MReceiver extends BroadcastReceiver {

	/**
	 * The context is cast to BaseActivity, so registering this receiver from any other kind of
	 * context throws ClassCastException.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// context 即注册广播的界面
		BaseActivity act = (BaseActivity) context;
		// The branches test mutually exclusive actions, and actions that match none of them are
		// ignored.
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// 手机蓝牙开关变化
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.BLE_STATUS_CHANGE, null);
		} else if (MBluetoothService.ACTION_CMD_RSP.equals(action)) {
			// A missing code extra arrives as 0.
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.CMD_RSP, intent.getIntExtra(MBluetoothService.EXTRA_CODE, 0));
		} else if (MBluetoothService.ACTION_CONNECT.equals(action)) {
			act.sendHandlerMessage(MConstants.BLE.CONNECT, null);
		} else if (MBluetoothService.ACTION_DISCONNECT.equals(action)) {
			act.sendHandlerMessage(MConstants.BLE.DISCONNECT, null);
		} else if (MBluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
			act.sendHandlerMessage(MConstants.BLE.DATA_AVAILABLE, null);
		} else if (MBluetoothService.ACTION_SERVICES_DISCOVERED.equals(action)) {
			act.sendHandlerMessage(MConstants.BLE.GATT_SERVICES_DISCOVERED, null);
		} else if ("com.mx.jalrenix.set_part".equals(action)) {
			// 人体部位设置
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.TO_SET_PART, intent.getSerializableExtra("info"));
		} else if ("com.mx.jalrenix.notify_shop".equals(action)) {
			act.sendHandlerMessage(MConstants.VIEW_REFRESH.TO_NOTIFY_SHOP, null);
		}
	}
}
