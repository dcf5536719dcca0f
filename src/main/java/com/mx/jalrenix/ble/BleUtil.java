package com.mx.jalrenix.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mx.jalrenix.bean.DeviceInfo;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.widget.MDefineView;

import java.util.List;
import java.util.UUID;

/**
 * 热水袋通讯协议
 *
 * 服务 0000cab5-0000-1000-8000-00805f9b34fb，其下一个特征 0000cab6-0000-1000-8000-00805f9b34fb，
 * 手机写命令、热水袋通知数据都走这一个特征（通知开关为描述符 0x2902，打开后热水袋才发通知）。
 *
 * 每帧：帧头 0xAA，命令字 1 字节，后跟数据，无校验。
 *
 * 手机 -> 热水袋
 *   AA 01             读取状态（热水袋回一个状态帧）
 *   AA 02 温度 部位   设置温度并开始加热；部位 1-6 为人体部位，7-9 为自定义档位
 *                     加热中：发当前的温度和部位为停止，发别的温度或部位则改按它加热
 *   AA 03             加热结束应答
 *   AA 04             复位
 *   AA 05             异常应答（状态为 5 时只上报服务器）
 *
 * 热水袋 -> 手机
 *   AA 11 状态 温度 次数 部位   状态帧：状态 1-5 见 MConstants.M_STATUS，温度、排气次数、部位均为无符号字节
 *   AA 12 代码                  应答帧：代码为有符号字节
 *       0x02 加热结束（热水袋主动发出）
 *       命令字|0x80 为该命令的应答：0x82 设置温度、0x83 加热结束应答、0x84（即 -124）复位成功
 */
public class BleUtil {

	public static final UUID UUID_SERVICE = UUID.fromString("0000cab5-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHARACTERISTIC = UUID.fromString("0000cab6-0000-1000-8000-00805f9b34fb");

	private static final byte HEAD = (byte) 0xAA;
	// 热水袋上报的帧类型
	private static final byte TYPE_STATUS = 0x11;
	private static final byte TYPE_RSP = 0x12;

	// 读取状态
	public static byte[] readStatus() {
		return new byte[] { HEAD, 0x01 };
	}

	// 设置温度
	public static byte[] setTemp(int temp, byte part) {
		return new byte[] { HEAD, 0x02, (byte) temp, part };
	}

	// 加热结束应答
	public static byte[] notifyHeatEndRsp() {
		return new byte[] { HEAD, 0x03 };
	}

	// 复位
	public static byte[] reset() {
		return new byte[] { HEAD, 0x04 };
	}

	// 异常应答
	public static byte[] rspError() {
		return new byte[] { HEAD, 0x05 };
	}

	// 字节转十六进制字符串，如 {0xAA, 0x01} 得 "AA01"
	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	// 找到热水袋的服务和特征，存入 MainLogic
	public static void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null) {
			return;
		}
		for (BluetoothGattService service : gattServices) {
			if (UUID_SERVICE.equals(service.getUuid())) {
				BluetoothGattCharacteristic c = service.getCharacteristic(UUID_CHARACTERISTIC);
				if (c != null) {
					MainLogic.getIns().setMyCharacteristic(c);
				}
			}
		}
	}

	/**
	 * 解析热水袋发来的数据。应答帧返回应答代码；状态帧存入 MainLogic 后返回 null（其他数据也返回 null）。
	 */
	public static Integer parseData(byte[] data) {
		if (data == null || data.length < 3 || data[0] != HEAD) {
			return null;
		}
		if (data[1] == TYPE_RSP) {
			return (int) data[2];
		}
		if (data[1] == TYPE_STATUS && data.length >= 6) {
			MainLogic logic = MainLogic.getIns();
			logic.setStatus(data[2] & 0xFF);
			logic.setTemp(data[3] & 0xFF);
			logic.setHeartCount(data[4] & 0xFF);
			int index = data[5] & 0xFF;
			logic.setIndex(index);
			// 自定义档位的昵称
			DeviceInfo info = logic.getCurDeviceInfo();
			if (info != null) {
				if (index == MDefineView.INDEX_D1) {
					logic.setNick(info.getNick1());
				} else if (index == MDefineView.INDEX_D2) {
					logic.setNick(info.getNick2());
				} else if (index == MDefineView.INDEX_D3) {
					logic.setNick(info.getNick3());
				}
			}
		}
		return null;
	}
}
