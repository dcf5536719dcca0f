package com.mx.jalrenix.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mx.jalrenix.bean.DeviceInfo;
import com.mx.jalrenix.logic.MainLogic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleUtilTest {

	@After
	public void tearDown() {
		MainLogic.destroy();
	}

	// 命令编码：部位为一个字节，自定义档位 7-9
	@Test
	public void encodesCommands() {
		assertEquals("AA01", BleUtil.bytesToHexString(BleUtil.readStatus()));
		assertEquals("AA022D09", BleUtil.bytesToHexString(BleUtil.setTemp(45, (byte) 9)));
		assertEquals("AA03", BleUtil.bytesToHexString(BleUtil.notifyHeatEndRsp()));
		assertEquals("AA04", BleUtil.bytesToHexString(BleUtil.reset()));
		assertEquals("AA05", BleUtil.bytesToHexString(BleUtil.rspError()));
	}

	// 状态帧存入 MainLogic（自定义档位带出昵称），应答帧返回有符号的应答码，其他数据不改状态
	@Test
	public void parsesStatusAndResponses() {
		DeviceInfo info = new DeviceInfo();
		info.setNick2("暖手");
		MainLogic.getIns().setCurDeviceInfo(info);
		assertNull(BleUtil.parseData(new byte[] { (byte) 0xAA, 0x11, 1, 55, 36, 8 }));
		assertEquals(1, MainLogic.getIns().getStatus());
		assertEquals(55, MainLogic.getIns().getTemp());
		assertEquals(36, MainLogic.getIns().getHeartCount());
		assertEquals(8, MainLogic.getIns().getIndex());
		assertEquals("暖手", MainLogic.getIns().getNick());
		assertEquals(Integer.valueOf(-124), BleUtil.parseData(new byte[] { (byte) 0xAA, 0x12, (byte) 0x84 }));
		assertEquals(Integer.valueOf(2), BleUtil.parseData(new byte[] { (byte) 0xAA, 0x12, 2 }));
		assertNull(BleUtil.parseData(new byte[] { 0x55, 0x11, 5, 20, 0, 1 }));
		assertEquals(1, MainLogic.getIns().getStatus());
	}

	// 只认热水袋的服务 cab5 下的特征
	@Test
	public void findsTheBagCharacteristic() {
		BluetoothGattService other = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), 0);
		other.addCharacteristic(new BluetoothGattCharacteristic(BleUtil.UUID_CHARACTERISTIC, 0, 0));
		BluetoothGattService bag = new BluetoothGattService(BleUtil.UUID_SERVICE, 0);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BleUtil.UUID_CHARACTERISTIC, 0, 0);
		bag.addCharacteristic(c);
		BleUtil.displayGattServices(Arrays.asList(other, bag));
		assertSame(c, MainLogic.getIns().getMyCharacteristic());
	}
}
