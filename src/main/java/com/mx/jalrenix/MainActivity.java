/*
 * Main screen of the app. It finds a Bluetooth LE device whose name contains waterbottle, connects
 * to it through a bound MBluetoothService, and drives heating by writing commands into one
 * characteristic held by the MainLogic singleton. Scan, connect and disconnect results, HTTP
 * replies and location results reach baseHandleMessage as handler messages. That method updates
 * the shared scan state (isScanning, connect_status, mAddress, startConnectTimemills) and redraws
 * through updateView. The usual order is init, then initComp (receiver, location, first draw),
 * then onResume or login, which start scanBle; clearData tears everything down.
 */
package com.mx.jalrenix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.mx.jalrenix.bean.DeviceInfo;
import com.mx.jalrenix.bean.SelfDefineInfo;
import com.mx.jalrenix.ble.BleUtil;
import com.mx.jalrenix.ble.MBluetoothService;
import com.mx.jalrenix.ble.MReceiver;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.db.DeviceDao;
import com.mx.jalrenix.db.RecordDao;
import com.mx.jalrenix.db.SQLiteDatabaseDb;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.logic.MainLogic;
import com.mx.jalrenix.network.MPhotoUtil;
import com.mx.jalrenix.network.MRequest;
import com.mx.jalrenix.network.MRequestUtil;
import com.mx.jalrenix.util.DeviceUtil;
import com.mx.jalrenix.util.FileUtils;
import com.mx.jalrenix.util.LayoutUtil;
import com.mx.jalrenix.util.LogUtil;
import com.mx.jalrenix.util.MyAnimationUtil;
import com.mx.jalrenix.util.StringUtil;
import com.mx.jalrenix.util.UMShareUtil;
import com.mx.jalrenix.view.DeviceStatusView;
import com.mx.jalrenix.view.DrawerView;
import com.mx.jalrenix.view.HelpView;
import com.mx.jalrenix.view.LoginView;
import com.mx.jalrenix.view.MCicleViewX;
import com.mx.jalrenix.widget.MDefineView;
import com.mx.jalrenix.widget.MScrollRelativeLayout2;
import com.mx.jalrenix.widget.MyPopupView;
import com.umeng.update.UmengUpdateAgent;

import java.util.Locale;
import java.util.UUID;

/**
 * Implements the location listener so initLocation can pass this activity to requestLocationData.
 * The four plain Location callbacks are empty; only the AMapLocation callback does any work.
 */
@SuppressLint({ "NewApi", "InflateParams" }) public class MainActivity extends BaseActivity implements AMapLocationListener {

	// Selectors for updateView: TYPE_STATUS redraws the temperature, the start button and the part
	// buttons, and TYPE_CONNECT_STATUS redraws the connection tip.
	private static final int TYPE_DEVICE_SHOW = 1;
	private static final int TYPE_STATUS = 2;

	// Length of one scan or connect attempt, 15000 ms. scanBle schedules DEVICE_SCAN_TIMEOUT after
	// it, and the timeout and DISCONNECT cases treat an attempt younger than 14500 ms (the window
	// minus 500) as still running.
	private static final int BLE_SCAN_MILLS = 15 * 1000;

	private static final int TYPE_CONNECT_STATUS = 3;

	private static final String UUID_STR = "cab5";

	// Parsed in init into the one-element uuids array.
	private static final String UUID_STR_L = "0000cab5-0000-1000-8000-00805f9b34fb";

	private RelativeLayout containerLogin;
	private LoginView loginView;

	private RelativeLayout customServiceRoot;
	private MScrollRelativeLayout2 containerAbout;
	private MDefineView mDefineView;
	private RelativeLayout containerDefine;
	private DeviceStatusView dsView;
	private MScrollRelativeLayout2 containerDeviceStatus;
	private MScrollRelativeLayout2 containerHelp;
	private RelativeLayout containerShare;
	private LinearInterpolator lin;
	private RelativeLayout selectPhotoRoot;
	private View grayTip;
	private TextView defineBtn1;
	private TextView defineBtn2;
	private TextView defineBtn3;
	private ImageView tipImg;
	private MCicleViewX mCircleView;
	// 连接状态
	private int connect_status = 2;
	// Y of the last ACTION_DOWN on the home root, or 0 when that touch began above the bottom
	// strip; on ACTION_UP it is compared with the release y to detect an upward swipe.
	private float y = 0;
	private DrawerView drawerView;
	private DrawerLayout mDrawerLayout;
	// Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	// leaves the activity.
	private long onBackClickTimeMills = 0;
	private TextView textCurTemp;
	private TextView textStart;
	// Set in onServiceConnected and cleared on disconnect or unbind. Every BLE write in this class
	// checks it for null first.
	private MBluetoothService mService;
	private LinearLayout tipLayout;
	private TextView tipText1;
	private TextView tipText2;
	// Filled in init with the single UUID parsed from UUID_STR_L.
	private UUID[] uuids = null;
	// Address of the last matching device seen by the scan callback. Once it is non-empty, scanBle
	// and the DISCONNECT case reconnect to it directly instead of scanning again.
	private String mAddress = "";

	private Animation operatingAnim;

	// Connects to mAddress as soon as the binder arrives, so a device found before binding
	// finished is still connected. If init() returns false the activity is finished.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtil.d("onServiceConnected() mAddress=" + mAddress);
			mService = ((MBluetoothService.LocalBinder) service).getService();
			if (!mService.init()) {
				finish();
			}
			mService.connect(mAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.d("onServiceDisconnected()");
			mService = null;
		}
	};

	// Shop unread badge. initComp and onResume show it with the ConfigApp count only when that
	// count is non-zero; TO_NOTIFY_SHOP shows it unconditionally.
	private TextView unreadText;

	// Shown by updateView for the shell-heat warning or a device error. Tapping it hides it and
	// opens the device status panel.
	private TextView errorTip;

	// 已经绑定服务（服务可能还没连上）
	private boolean isBound;

	// Binds only while no service instance is held. isBound records whether bindService accepted
	// the request, because onServiceConnected arrives later, so mService is still null right after
	// this returns.
	private void mBindService() {
		if (mService == null) {
			LogUtil.d("mBindService()");
			Intent gattServiceIntent = new Intent(MainActivity.this, MBluetoothService.class);
			isBound = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}
	}

	// The isBound guard keeps unbindService from being called for a connection that was never
	// bound, which Android rejects with an exception.
	private void mUnBindService() {
		if (isBound && mServiceConnection != null) {
			unbindService(mServiceConnection);
			isBound = false;
			// Cleared so mBindService will bind again. Unbinding happens whenever a binding was
			// made, even if the service has not connected yet or has disconnected.
			mService = null;
		}
	}

	// Fetched lazily, either in scanBle or in handleLogin. Null means it has not been fetched yet,
	// and scanBle's first check lets that case through.
	private BluetoothAdapter mBluetoothAdapter;
	// True from the start of a scan or direct connect until scan success, service discovery,
	// disconnect, timeout or Bluetooth being turned off; scanBle refuses to start another attempt
	// while it is set.
	private boolean isScanning;

	// Acts only while not connected and only for devices whose name, lowercased, contains
	// waterbottle. A known MAC gets its record timestamp refreshed, and its stored row, with the
	// new name, becomes current; a new MAC is inserted into both tables. Either way DEVICE_SCAN_OK
	// is posted with the info. Several adverts can arrive before the scan stops, and each one
	// repeats this work. Database exceptions are logged and dropped.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			if (!MainLogic.getIns().isConnect()) {
				try {
					if (device != null && !StringUtil.isStringEmpty(device.getName())
							&& device.getName().toLowerCase(Locale.ENGLISH).contains("waterbottle")) {
						LogUtil.d("onLeScan() mac=" + device.getAddress() + " name=" + device.getName());
						DeviceInfo info = new DeviceInfo();
						info.setMac(device.getAddress());
						info.setName(device.getName());
						mAddress = device.getAddress();
						// The saved row replaces the fresh info, so the fields stored for this
						// MAC, such as the part nicknames shown by updateView, are kept.
						DeviceInfo savedInfo = DeviceDao.query(info.getMac());
						if (savedInfo != null) {
							info = savedInfo;
							RecordDao.update(info.getMac(), System.currentTimeMillis());
							savedInfo.setName(device.getName());
							DeviceDao.update(savedInfo);
							MainLogic.getIns().setCurDeviceInfo(savedInfo);
						} else {
							DeviceDao.insert(info);
							RecordDao.insert(info.getMac(), System.currentTimeMillis());
							MainLogic.getIns().setCurDeviceInfo(info);
						}
						LogUtil.d("onLeScan() end");
						sendHandlerMessage(MConstants.BLE.DEVICE_SCAN_OK, info);
					}
				} catch (Exception e) {
					LogUtil.d("onLeScan() e====" + e.toString());
				}
				LogUtil.d("onLeScan() end 2");
			}
		}
	};

	// Stamped by scanBle at the start of each attempt; the timeout and DISCONNECT cases use it to
	// tell whether the 15 s window is still open.
	private long startConnectTimemills;

	// Stores the screen size in AppApplication, sets the SD card path and opens the database
	// before the layout is set. setContentView must come before initComp, because initComp looks
	// up every view by id.
	@SuppressWarnings("deprecation") @Override public void init() {
		try {
			UUID.nameUUIDFromBytes(UUID_STR.getBytes());
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		UUID uuid = UUID.fromString(UUID_STR_L);
		uuids = new UUID[] { uuid };
		DisplayMetrics dm = DeviceUtil.getDisplayMetrics(this);
		AppApplication.getIns().setScreen_h(dm.heightPixels);
		AppApplication.getIns().setScreen_w(dm.widthPixels);

		ConfigApp.setSDCardPath(FileUtils.findSDCardPath(this));
		SQLiteDatabaseDb.getIns().openDb();
		setContentView(R.layout.activity_main);
		initComp();
	}

	// Looks up views and sends their clicks to onClick, decides whether to show the help overlay,
	// installs the swipe-up gesture, then registers the receiver, starts location, prepares the
	// animations and draws the status once.
	@SuppressWarnings("deprecation") private void initComp() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin_0.ttf");
		textCurTemp = (TextView) findViewById(R.id.c_temp_value);
		textCurTemp.setTypeface(typeFace);
		unreadText = (TextView) findViewById(R.id.m_unread_text);
		if (ConfigApp.getShopUnreadCount() != 0) {
			unreadText.setVisibility(View.VISIBLE);
			unreadText.setText(ConfigApp.getShopUnreadCount() + "");
		} else {
			unreadText.setVisibility(View.GONE);
		}
		errorTip = (TextView) findViewById(R.id.home_error_tip_view_id);
		grayTip = findViewById(R.id.home_gray_tip_view_id);
		textStart = (TextView) findViewById(R.id.c_temp_start);
		findViewById(R.id.m_icon_left).setOnClickListener(this);
		findViewById(R.id.m_icon_right).setOnClickListener(this);
		findViewById(R.id.title).setOnClickListener(this);
		textStart.setOnClickListener(this);
		grayTip.setOnClickListener(this);
		errorTip.setOnClickListener(this);
		mCircleView = (MCicleViewX) findViewById(R.id.mcircle_view_id);
		tipLayout = (LinearLayout) findViewById(R.id.m_tip_root);
		tipText1 = (TextView) tipLayout.findViewById(R.id.m_tip_text_1);
		tipText2 = (TextView) tipLayout.findViewById(R.id.m_tip_text_2);
		tipImg = (ImageView) tipLayout.findViewById(R.id.m_tip_img);
		tipImg.setOnClickListener(this);
		tipLayout.setOnClickListener(this);
		containerHelp = (MScrollRelativeLayout2) findViewById(R.id.container_help_id);
		containerHelp.setOnClickListener(this);

		// The help overlay is shown only while the stored version is below MGLOBAL.VERSION, then the
		// version is raised so it appears once.
		if (ConfigApp.getVersion() < MConstants.MGLOBAL.VERSION) {
			containerHelp.setVisibility(View.VISIBLE);
			containerHelp.addView(new HelpView(this));
			ConfigApp.setVersion(MConstants.MGLOBAL.VERSION);
		} else {
			containerHelp.setVisibility(View.GONE);
		}
		defineBtn1 = (TextView) findViewById(R.id.c_btn_define_1);
		defineBtn2 = (TextView) findViewById(R.id.c_btn_define_2);
		defineBtn3 = (TextView) findViewById(R.id.c_btn_define_3);
		containerDefine = (RelativeLayout) findViewById(R.id.container_define_id);
		containerDefine.setOnClickListener(this);
		defineBtn1.setOnClickListener(this);
		defineBtn2.setOnClickListener(this);
		defineBtn3.setOnClickListener(this);
		containerDeviceStatus = (MScrollRelativeLayout2) findViewById(R.id.container_device_status_id);
		containerDeviceStatus.setOnClickListener(this);
		containerAbout = (MScrollRelativeLayout2) findViewById(R.id.container_about_id);
		containerAbout.setOnClickListener(this);

		customServiceRoot = (RelativeLayout) findViewById(R.id.cs_root);
		customServiceRoot.findViewById(R.id.cs_text_2).setOnClickListener(this);
		customServiceRoot.findViewById(R.id.cs_text_3).setOnClickListener(this);
		customServiceRoot.setOnClickListener(this);

		selectPhotoRoot = (RelativeLayout) findViewById(R.id.sel_photo_root);
		selectPhotoRoot.findViewById(R.id.sel_photo_text_1).setOnClickListener(this);
		selectPhotoRoot.findViewById(R.id.sel_photo_text_2).setOnClickListener(this);
		selectPhotoRoot.findViewById(R.id.sel_photo_text_3).setOnClickListener(this);
		selectPhotoRoot.setOnClickListener(this);

		containerLogin = (RelativeLayout) findViewById(R.id.container_login_id);
		containerLogin.setOnClickListener(this);
		loginView = new LoginView(this);
		containerLogin.addView(loginView);
		containerShare = (RelativeLayout) findViewById(R.id.container_share_id);
		containerShare.findViewById(R.id.share_text_1).setOnClickListener(this);
		containerShare.findViewById(R.id.share_text_2).setOnClickListener(this);
		containerShare.findViewById(R.id.share_text_3).setOnClickListener(this);
		containerShare.findViewById(R.id.share_text_4).setOnClickListener(this);
		containerShare.setOnClickListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_id);
		mDrawerLayout.setFocusableInTouchMode(false);
		drawerView = (DrawerView) findViewById(R.id.drawer_view_id);
		// A swipe counts only if it starts in the bottom strip, at screen height minus
		// m_bottom_tip_h. For example, with a 1920 px screen and a 150 px strip, only touches
		// starting below y = 1770 qualify.
		final float swipeStartMinY = AppApplication.getIns().getScreen_h() - getResources().getDimension(R.dimen.m_bottom_tip_h);
		final float swipeMinRise = getResources().getDimension(R.dimen.padding_20);
		// A touch starting outside the strip sets y to 0, so y minus the release y is negative and
		// nothing fires. A release more than padding_20 above the start opens PersonPartActivity
		// with request code 200. Returning true consumes every event on the root.
		findViewById(R.id.home_root_id).setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y = event.getY();
					if (y < swipeStartMinY) {
						y = 0;
					}
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (y - event.getY() > swipeMinRise) {
						startActivityForResult(new Intent(MainActivity.this, PersonPartActivity.class), 200);
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
				}
				return true;
			}
		});
		// Asks the update agent to check for a newer build of the app.
		UmengUpdateAgent.update(this);
		// 。。。注册广播
		register();
		// 。。。初始化定位
		initLocation();
		// 加载动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.home_tip_anim_1);
		lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// 箭头动画
		ImageView img = (ImageView) findViewById(R.id.home_icon_arrow);
		// Fades the arrow from full to 30% alpha over 1.5 s and back again, repeating forever.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		img.startAnimation(animation);
		// First draw, from whatever MainLogic holds before any device has connected.
		updateView(TYPE_STATUS);
	}

	// Refreshes the badge and retries scanning each time the screen comes back, unless the login
	// overlay is still up. scanBle itself returns early if Bluetooth is off, an attempt is running
	// or a device is connected.
	@Override public void onResume() {
		super.onResume();
		if (ConfigApp.getShopUnreadCount() != 0) {
			unreadText.setVisibility(View.VISIBLE);
			unreadText.setText(ConfigApp.getShopUnreadCount() + "");
		} else {
			unreadText.setVisibility(View.GONE);
		}
		if (containerLogin.getVisibility() != View.VISIBLE) {
			scanBle();
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		// Each overlay root is registered too, so a tap on its background lands here; only the
		// login and share roots have cases, and the others fall to default and do nothing.
		case R.id.container_login_id:
			LayoutUtil.hideSoftInputBoard(this, containerLogin);
			break;
		case R.id.cs_text_2:
			// Dials the number in cs_tip_2 with ACTION_CALL, which places the call directly and
			// needs the call permission.
			Uri telUri = Uri.parse("tel://" + getString(R.string.cs_tip_2));
			Intent intentDial = new Intent(Intent.ACTION_CALL, telUri);
			startActivity(intentDial);
			customServiceRoot.setVisibility(View.GONE);
			break;
		case R.id.container_share_id:
			containerShare.setVisibility(View.GONE);
			break;
		case R.id.cs_text_3:
			MyAnimationUtil.animationBottomOut(customServiceRoot, 150, (int) getResources().getDimension(R.dimen.login_item_w));
			break;
		case R.id.c_temp_start:
			if (!MainLogic.getIns().isConnect()) {
				toast(getString(R.string.shebeiweilianjie));
				return;
			}
			// The progress dialog is dismissed by a later handler message such as 19 or 1011. While
			// heating (status 1) the current temperature and part stop the bag; otherwise they
			// start it.
			showProgressDialog(null);
			setTemp(MainLogic.getIns().getTemp(), MainLogic.getIns().getIndex());
			break;
		// The three define cases differ only in the part index. One MDefineView is reused: it gets
		// the current service and the part, is reset and refreshed, and is added back to the
		// emptied container before scaling in.
		case R.id.c_btn_define_1:
			if (!MainLogic.getIns().isConnect()) {
				toast(getString(R.string.shebeiweilianjie));
				return;
			}
			containerDefine.setVisibility(View.VISIBLE);
			containerDefine.removeAllViews();
			if (mDefineView == null) {
				mDefineView = new MDefineView(this);
			}
			mDefineView.setmService(mService);
			mDefineView.setIndex(MDefineView.INDEX_D1);
			mDefineView.resetView();
			mDefineView.updateView();
			containerDefine.addView(mDefineView);
			showMDefineView();
			break;
		case R.id.c_btn_define_2:
			if (!MainLogic.getIns().isConnect()) {
				toast(getString(R.string.shebeiweilianjie));
				return;
			}
			containerDefine.setVisibility(View.VISIBLE);
			containerDefine.removeAllViews();
			if (mDefineView == null) {
				mDefineView = new MDefineView(this);
			}
			mDefineView.setmService(mService);
			mDefineView.setIndex(MDefineView.INDEX_D2);
			mDefineView.resetView();
			mDefineView.updateView();
			containerDefine.addView(mDefineView);
			showMDefineView();
			break;
		case R.id.c_btn_define_3:
			if (!MainLogic.getIns().isConnect()) {
				toast(getString(R.string.shebeiweilianjie));
				return;
			}
			containerDefine.setVisibility(View.VISIBLE);
			containerDefine.removeAllViews();
			if (mDefineView == null) {
				mDefineView = new MDefineView(this);
			}
			mDefineView.setmService(mService);
			mDefineView.setIndex(MDefineView.INDEX_D3);
			mDefineView.resetView();
			mDefineView.updateView();
			containerDefine.addView(mDefineView);
			showMDefineView();
			break;
		case R.id.m_icon_left:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.m_icon_right:
			// Opens the shop page in ShowActivity, using the stored shop URL or a built-in default
			// when none is stored.
			Intent intenturl = new Intent(this, ShowActivity.class);
			if (StringUtil.isStringEmpty(ConfigApp.getShopUrl())) {
				intenturl.putExtra("url", "http://www.maker.example");
			} else {
				intenturl.putExtra("url", ConfigApp.getShopUrl());
			}
			startActivity(intenturl);
			break;
		case R.id.home_error_tip_view_id:
			errorTip.setVisibility(View.GONE);
			showDeviceStatusView();
			break;
		case R.id.title:
			break;
		case R.id.m_tip_img:
			// With Bluetooth off, asks the user to enable it (request code 1, handled in
			// onActivityResult); with it on, retries scanBle.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(mIntent, 1);
			} else {
				LogUtil.d(" startScan() 2 isScanning=" + isScanning);
				scanBle();
			}
			break;
		case R.id.sel_photo_text_1:
			MPhotoUtil.mCamera(this);
			selectPhotoRoot.setVisibility(View.GONE);
			break;
		case R.id.sel_photo_text_2:
			MPhotoUtil.mPhoto(this);
			selectPhotoRoot.setVisibility(View.GONE);
			break;
		case R.id.sel_photo_text_3:
			MyAnimationUtil.animationBottomOut(selectPhotoRoot, 150, (int) getResources().getDimension(R.dimen.login_item_w));
			break;
		case R.id.share_text_1:
			UMShareUtil.shareToSina(this);
			containerShare.setVisibility(View.GONE);
			break;
		case R.id.share_text_2:
			UMShareUtil.shareToWXCircle(this);
			containerShare.setVisibility(View.GONE);
			break;
		case R.id.share_text_3:
			UMShareUtil.shareToWX(this);
			containerShare.setVisibility(View.GONE);
			break;
		case R.id.share_text_4:
			UMShareUtil.shareToQZone(this);
			containerShare.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// Keeps the container transparent while it scales in and applies the dim only when the
	// animation ends. 0x66 is 102 of 255, about 40% black.
	private void showMDefineView() {
		containerDefine.setBackgroundColor(Color.parseColor("#00000000"));
		MyAnimationUtil.scaleAnimationIn(containerDefine, new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}

			@Override public void onAnimationRepeat(Animation animation) {
			}

			@Override public void onAnimationEnd(Animation animation) {
				containerDefine.setBackgroundColor(Color.parseColor("#66000000"));
			}
		});
	}

	// Puts the temperature in MainLogic back to 18 and redraws; the DISCONNECT case calls this.
	private void resetView() {
		MainLogic.getIns().setTemp(18);
		updateView(TYPE_STATUS);
	}

	// Reads only MainLogic and connect_status, so every case in baseHandleMessage changes that
	// state first and then calls this to redraw.
	private void updateView(int type) {
		if (type == TYPE_STATUS) {
			textCurTemp.setText(MainLogic.getIns().getTemp() + "");
			mCircleView.updateView(MainLogic.getIns().getTemp());
			textStart.setTextColor(Color.parseColor("#FFFFFF"));
			textStart.setText(R.string.start);
			// White "start" is the default. Only the heating status turns the button into an amber
			// "stop"; the heat-end, dormant and relays-closed branches keep the default.
			if (MainLogic.getIns().getStatus() == MConstants.M_STATUS.HEART) {
				// 加热中
				textStart.setTextColor(Color.parseColor("#FFc026"));
				textStart.setText(R.string.stop);
			} else if (MainLogic.getIns().getStatus() == MConstants.M_STATUS.HEART_END || MainLogic.getIns().getStatus() == MConstants.M_STATUS.RELAYS_DORMANT) {
				// 加热完成-停
			} else if (MainLogic.getIns().getStatus() == MConstants.M_STATUS.RELAYS_CLOSED) {
				// 加热完成-取
			}

			// A count above 35 shows the shell-heat tip. Nothing in this method hides errorTip
			// again; only tapping it does.
			if (MainLogic.getIns().getHeartCount() > 35) {
				// 提示外壳发热
				errorTip.setVisibility(View.VISIBLE);
				errorTip.setText(R.string.home_error_tip_1);
			}
			if (MainLogic.getIns().getStatus() == MConstants.M_STATUS.ERROR) {
				// 提示已经异常
				toast("device error");
				errorTip.setVisibility(View.VISIBLE);
				errorTip.setText(R.string.home_error_tip_2);
			}

			// Part buttons are redrawn only when a current device is known: all white, then the
			// active part in amber. A part with a nickname shows that text on one background, and
			// an empty one shows no text on the other background.
			DeviceInfo info = MainLogic.getIns().getCurDeviceInfo();
			if (info != null) {
				defineBtn1.setTextColor(Color.parseColor("#FFFFFF"));
				defineBtn2.setTextColor(Color.parseColor("#FFFFFF"));
				defineBtn3.setTextColor(Color.parseColor("#FFFFFF"));
				if (MainLogic.getIns().getIndex() == MDefineView.INDEX_D1) {
					defineBtn1.setTextColor(Color.parseColor("#FFc026"));
				} else if (MainLogic.getIns().getIndex() == MDefineView.INDEX_D2) {
					defineBtn2.setTextColor(Color.parseColor("#FFc026"));
				} else if (MainLogic.getIns().getIndex() == MDefineView.INDEX_D3) {
					defineBtn3.setTextColor(Color.parseColor("#FFc026"));
				}

				if (!StringUtil.isStringEmpty(info.getNick1())) {
					defineBtn1.setText(info.getNick1());
					defineBtn1.setBackgroundResource(R.drawable.home_icon_13);
				} else {
					defineBtn1.setText("");
					defineBtn1.setBackgroundResource(R.drawable.home_icon_18);
				}

				if (!StringUtil.isStringEmpty(info.getNick2())) {
					defineBtn2.setText(info.getNick2());
					defineBtn2.setBackgroundResource(R.drawable.home_icon_13);
				} else {
					defineBtn2.setText("");
					defineBtn2.setBackgroundResource(R.drawable.home_icon_18);
				}

				if (!StringUtil.isStringEmpty(info.getNick3())) {
					defineBtn3.setText(info.getNick3());
					defineBtn3.setBackgroundResource(R.drawable.home_icon_13);
				} else {
					defineBtn3.setText("");
					defineBtn3.setBackgroundResource(R.drawable.home_icon_18);
				}

			}
		} else if (type == TYPE_CONNECT_STATUS) {
			// connect_status: 1 is connected (white tip, hidden after 1 s), 2 is failed (red), 3
			// is connecting (rotating icon). DEVICE_SCAN_OK sets 0, which matches no branch, so
			// the tip is made visible and otherwise left as it was.
			tipLayout.setVisibility(View.VISIBLE);
			if (connect_status == 1) {
				// 连接成功
				tipText1.setTextColor(Color.parseColor("#FFFFFF"));
				tipText1.setText(R.string.m_tip_1);
				tipText2.setVisibility(View.INVISIBLE);
				tipImg.clearAnimation();
				tipImg.setImageResource(R.drawable.home_icon_5);
				// TIP_VIEW_HIDE_1 hides the tip only if the device is still connected when it
				// fires, so a drop within that second keeps the tip showing.
				sendHandlerMessageDelayed(MConstants.VIEW_REFRESH.TIP_VIEW_HIDE_1, 1000);
			} else if (connect_status == 2) {
				// 连接失败
				tipText1.setTextColor(Color.parseColor("#E32829"));
				tipText1.setText(R.string.m_tip_2);
				tipText2.setVisibility(View.GONE);
				tipImg.clearAnimation();
				tipImg.setImageResource(R.drawable.home_icon_6);
			} else if (connect_status == 3) {
				// 正在连接
				tipText1.setTextColor(Color.parseColor("#FFFFFF"));
				tipText1.setText(R.string.m_tip_3);
				tipText2.setVisibility(View.VISIBLE);
				tipImg.setImageResource(R.drawable.home_icon_4);
				tipImg.clearAnimation();
				if (operatingAnim != null) {
					tipImg.startAnimation(operatingAnim);
				}
			}
		}
	}

	// Starts one attempt: binds the service if needed, fetches the adapter, marks scanning, stamps
	// the start time, schedules the 15 s timeout and shows "connecting". Binding finishes later,
	// so right after launch mService is usually still null and the unfiltered LE scan runs; a
	// known address with a bound service is connected directly instead.
	private void scanBle() {
		LogUtil.d("scanBle() ");
		// A null adapter passes this check; it is fetched further down.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			return;
		}
		if (isScanning) {
			return;
		}
		if (MainLogic.getIns().isConnect()) {
			return;
		}
		if (mService == null) {
			mBindService();
		}
		if (mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		isScanning = true;
		startConnectTimemills = System.currentTimeMillis();
		sendHandlerMessageDelayed(MConstants.BLE.DEVICE_SCAN_TIMEOUT, BLE_SCAN_MILLS);
		connect_status = 3;
		updateView(TYPE_CONNECT_STATUS);
		if (!StringUtil.isStringEmpty(mAddress) && mService != null) {
			LogUtil.d("scanBle() mac to  connect");
			mService.connect(mAddress);
		} else {
			LogUtil.d("scanBle() startLeScan 1");
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			LogUtil.d("scanBle() startLeScan 2");
		}
	}

	// Closes the topmost layer in a fixed order: service sheet, photo sheet, about, share, device
	// status, then drawer. While help is showing, back does nothing. The login overlay absorbs
	// back unless loginView.doBack() returns true, and the define panel closes only when its view
	// agrees. Otherwise back falls through to the double-press exit.
	@Override public void onBackPressed() {
		if (customServiceRoot.getVisibility() == View.VISIBLE) {
			MyAnimationUtil.animationBottomOut(customServiceRoot, 150, (int) getResources().getDimension(R.dimen.login_item_w));
		} else if (selectPhotoRoot.getVisibility() == View.VISIBLE) {
			MyAnimationUtil.animationBottomOut(selectPhotoRoot, 150, (int) getResources().getDimension(R.dimen.login_item_w));
		} else if (containerAbout.getVisibility() == View.VISIBLE) {
			MyAnimationUtil.sRightOut(containerAbout);
		} else if (containerShare.getVisibility() == View.VISIBLE) {
			containerShare.setVisibility(View.GONE);
		} else if (containerDeviceStatus.getVisibility() == View.VISIBLE) {
			if (dsView != null) {
				dsView.destroy();
			}
			MyAnimationUtil.sRightOut(containerDeviceStatus);
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else if (!(containerHelp.getVisibility() == View.VISIBLE)) {
			if (!(containerLogin.getVisibility() == View.VISIBLE && !loginView.doBack())) {
				if (containerDefine.getVisibility() == View.VISIBLE) {
					if (mDefineView == null || mDefineView.doBack()) {
						containerDefine.setVisibility(View.GONE);
						containerDefine.removeAllViews();
					}
				} else {
					// Example: a press at t = 0 shows the toast and stores 0. A press at t = 1500
					// ms is within 2000 ms and exits, while one at t = 2500 ms shows the toast
					// again.
					if (System.currentTimeMillis() - onBackClickTimeMills > 2000) {
						toast(getString(R.string.exit_tip));
						onBackClickTimeMills = System.currentTimeMillis();
					} else {
						super.onBackPressed();
					}
				}
			}
		}
	}

	// Tears down in order: disconnect the device while the service is still bound, stop the scan,
	// unbind, stop location, drop the MainLogic, request and database singletons, then unregister
	// the receiver.
	@Override public void clearData() {
		if (mService != null) {
			mService.disconnect();
		}
		if (mBluetoothAdapter != null) {
			isScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mUnBindService();
		stopLocation();
		MainLogic.destroy();
		MRequest.destory();
		SQLiteDatabaseDb.destroy();
		unRegister();
	}

	// Central dispatcher. BLE events, HTTP results, location results and view requests each have a
	// case, and the scan state fields and MainLogic's connect flag change only in these cases, in
	// onClick paths and in scanBle.
	@Override public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		case MConstants.VIEW_REFRESH.HIDE_HELP_VIEW:
			MyAnimationUtil.sLeftOut(containerHelp);
			break;
		case MConstants.VIEW_REFRESH.HIDE_DEFINE_VIEW:
			if (containerDefine.getVisibility() == View.VISIBLE) {
				containerDefine.setVisibility(View.GONE);
				containerDefine.removeAllViews();
				updateView(TYPE_DEVICE_SHOW);
			}
			break;
		case MConstants.VIEW_REFRESH.TO_READ_STATUS:
			readStatus();
			break;
		case MConstants.VIEW_REFRESH.BLE_STATUS_CHANGE:
			// Bluetooth turned off, or no adapter yet: mark disconnected and failed and grey the
			// screen. Turned on: retry the scan unless login is showing.
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				isScanning = false;
				connect_status = 2;
				MainLogic.getIns().setConnect(false);
				updateView(TYPE_CONNECT_STATUS);
				grayTip.setVisibility(View.VISIBLE);
				return;
			}
			LogUtil.d(" startScan() 3 isScanning=" + isScanning);
			if (containerLogin.getVisibility() != View.VISIBLE) {
				scanBle();
			}
			break;
		case MConstants.VIEW_REFRESH.TIP_VIEW_HIDE_1:
			if (MainLogic.getIns().isConnect()) {
				tipLayout.setVisibility(View.GONE);
			}
			break;
		case MConstants.VIEW_REFRESH.SHOW_DEVICE_STATUS_VIEW:
			showDeviceStatusView();
			break;
		case MConstants.VIEW_REFRESH.HIDE_DEVICE_STATUS_VIEW:
			MyAnimationUtil.sRightOut(containerDeviceStatus);
			break;
		case MConstants.VIEW_REFRESH.SHOW_ABOUT_VIEW:
			showAbout();
			break;
		case MConstants.VIEW_REFRESH.HIDE_LOGIN_VIEW:
			containerLogin.setVisibility(View.GONE);
			containerLogin.removeAllViews();
			break;
		case MConstants.VIEW_REFRESH.SHOW_CUSTOM_SERVICE_VIEW:
			customServiceRoot.setVisibility(View.VISIBLE);
			MyAnimationUtil.animationBottomIn(customServiceRoot, 500, (int) getResources().getDimension(R.dimen.login_item_w));
			break;
		case MConstants.VIEW_REFRESH.SHOW_SELECT_PHOTO_VIEW:
			selectPhotoRoot.setVisibility(View.VISIBLE);
			MyAnimationUtil.animationBottomIn(selectPhotoRoot, 500, (int) getResources().getDimension(R.dimen.login_item_w));
			break;
		case MConstants.VIEW_REFRESH.SHOW_SHARE_VIEW:
			containerShare.setVisibility(View.VISIBLE);
			MyAnimationUtil.animationBottomIn(containerShare.findViewById(R.id.share_layout), 400, (int) getResources().getDimension(R.dimen.login_item_w));
			break;
		// msg.obj is turned into an int through its string form. -124 reports a successful reset;
		// 2 means heating ended, which is acknowledged to the device and announced. A device in
		// error is reported to the server at most once per 10 s, and that check shares
		// heartEndMills with the notification throttle.
		case MConstants.VIEW_REFRESH.CMD_RSP:
			dismissProgress();
			updateView(TYPE_STATUS);
			if (Integer.valueOf(msg.obj + "") == -124) {
				toast(getString(R.string.fuweichenggong));
			} else if (Integer.valueOf(msg.obj + "") == 2) {
				// 加热完成
				notifyHeatEndRsp();
				shownotification();
			}
			if (MainLogic.getIns().getStatus() == MConstants.M_STATUS.ERROR && System.currentTimeMillis() - heartEndMills > 10000) {
				byte[] data = BleUtil.rspError();
				heartEndMills = System.currentTimeMillis();
				MRequestUtil.reqCommitOperation(this, MainLogic.getIns().getTemp(), MainLogic.getIns().getIndex(), MainLogic.getIns().getNick(),
						BleUtil.bytesToHexString(data), "error");
			}
			break;
		// Marks the device connected, reports its info, and lets BleUtil pick the characteristic
		// from the discovered services. Notifications are enabled on it and a status read is
		// scheduled 1 s later; if no characteristic was found, no read is scheduled.
		case MConstants.BLE.GATT_SERVICES_DISCOVERED:
			dismissProgress();
			isScanning = false;
			connect_status = 1;
			MainLogic.getIns().setConnect(true);
			updateView(TYPE_CONNECT_STATUS);
			grayTip.setVisibility(View.GONE);
			MRequestUtil.reqCommitDeviceInfo(this);
			BleUtil.displayGattServices(mService.getSupportedGattServices());
			if (MainLogic.getIns().getMyCharacteristic() != null) {
				mService.setCharacteristicNotification(MainLogic.getIns().getMyCharacteristic(), true);
				mService.setCharacteristicServerNotification(MainLogic.getIns().getMyCharacteristic(), true);
				sendHandlerMessageDelayed(MConstants.VIEW_REFRESH.TO_READ_STATUS, 1000);
			}
			break;
		case MConstants.BLE.TO_SCAN:
			if (!MainLogic.getIns().isConnect()) {
				scanBle();
			}
			break;
		// Resets to disconnected and 18 degrees, then reconnects at once when an address is known.
		// Example: an attempt started at t = 0 drops at t = 5000; 5000 is less than 14500, so
		// "connecting" returns and the pending timeout decides. A drop at t = 20000 leaves
		// "failed" showing.
		case MConstants.BLE.DISCONNECT:
			MainLogic.getIns().setConnect(false);
			grayTip.setVisibility(View.VISIBLE);
			isScanning = false;
			connect_status = 2;
			updateView(TYPE_CONNECT_STATUS);
			resetView();
			if (mService != null && !StringUtil.isStringEmpty(mAddress)) {
				LogUtil.d(" connect reconnect()");
				mService.connect(mAddress);
				if (System.currentTimeMillis() - startConnectTimemills < BLE_SCAN_MILLS - 500) {
					isScanning = true;
					connect_status = 3;
					updateView(TYPE_CONNECT_STATUS);
				}
			}
			break;
		case MConstants.BLE.DATA_AVAILABLE:
			updateView(TYPE_STATUS);
			break;
		// Stops the scan after the first match and connects to the address the callback stored.
		// Reconnecting is skipped if a connection already exists or the service is not bound yet;
		// in that case onServiceConnected connects instead.
		case MConstants.BLE.DEVICE_SCAN_OK:
			isScanning = false;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			if (msg.obj != null) {
				connect_status = 0;
				updateView(TYPE_CONNECT_STATUS);
				if (!MainLogic.getIns().isConnect() && mService != null) {
					mService.connect(mAddress);
				}
			}
			break;
		// Posted 15 s after every scanBle call. Example: an attempt at t = 0 times out at t =
		// 15000, and 15000 is not under 14500, so it fails. If a second scanBle started at t =
		// 10000, the first timeout sees 5000 and returns, leaving the second timeout at t = 25000
		// to decide.
		case MConstants.BLE.DEVICE_SCAN_TIMEOUT:
			LogUtil.d("timeOut running=" + isScanning + " connect=" + MainLogic.getIns().isConnect());
			if (MainLogic.getIns().isConnect()) {
				tipLayout.setVisibility(View.GONE);
				updateView(TYPE_STATUS);
				isScanning = false;
				grayTip.setVisibility(View.GONE);
				return;
			}
			if (isScanning && System.currentTimeMillis() - startConnectTimemills < BLE_SCAN_MILLS - 500) {
				return;
			}
			isScanning = false;
			connect_status = 2;
			updateView(TYPE_CONNECT_STATUS);
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			break;
		case MConstants.M_HTTP.LOGIN:
			dismissProgress();
			handleLogin(msg, true);
			break;
		case MConstants.M_HTTP.HEAD_UPLOAD:
			dismissProgress();
			drawerView.updateView();
			// 下载头像
			downloadHead();
			break;
		case MConstants.M_HTTP.HEAD_DOWNLOAD:
			dismissProgress();
			drawerView.updateView();
			break;
		// A part chosen elsewhere arrives as a SelfDefineInfo and is written to the device with
		// its temperature.
		case MConstants.VIEW_REFRESH.TO_SET_PART:
			if (msg.obj != null) {
				SelfDefineInfo info = (SelfDefineInfo) msg.obj;
				setTemp(info.getTemp(), info.getIndex());
			}
			break;
		case MConstants.VIEW_REFRESH.LOCATION_FAIL:
			// LOCATION_FAIL is posted 10 s after every initLocation, so without a fix this
			// restarts the request every 10 s.
			if (!isLocationOk) {
				// 没有定位到，重新定位
				initLocation();
			}
			break;
		case MConstants.VIEW_REFRESH.LOCATION_OK:
			// 定位成功，停止定位
			stopLocation();
			break;
		case MConstants.VIEW_REFRESH.TO_NOTIFY_SHOP:
			unreadText.setVisibility(View.VISIBLE);
			unreadText.setText(ConfigApp.getShopUnreadCount() + "");
			break;
		default:
			break;
		}
	}

	// Like the define panel, one DeviceStatusView is reused, given the current service and
	// refreshed each time before it slides in.
	private void showDeviceStatusView() {
		if (!MainLogic.getIns().isConnect()) {
			toast(getString(R.string.shebeiweilianjie));
			return;
		}
		containerDeviceStatus.setVisibility(View.VISIBLE);
		containerDeviceStatus.removeAllViews();
		if (dsView == null) {
			dsView = new DeviceStatusView(this);
		}
		dsView.setmService(mService);
		dsView.updateView();
		containerDeviceStatus.addView(dsView);
		MyAnimationUtil.sRightIn(containerDeviceStatus);
	}

	// A non-null msg.obj is error text and is only toasted. On success, credentials are saved only
	// for a real login. Then no LE feature or no adapter finishes the login; Bluetooth off shows a
	// popup whose two buttons both finish the login, and the right one also asks to enable
	// Bluetooth; Bluetooth on binds, scans and finishes the login.
	private void handleLogin(Message msg, boolean isLogin) {
		if (msg != null && msg.obj != null) {
			toast(msg.obj + "");
		} else {
			if (isLogin && loginView != null) {
				loginView.saveLoginInfo();
			}
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				loginOk();
			} else {
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
				if (mBluetoothAdapter == null) {
					loginOk();
				} else {
					if (!mBluetoothAdapter.isEnabled()) {
						final View view = findViewById(R.id.root_id);
						// Posted to the root view so the popup is built on a later pass of the UI
						// queue, after that view is attached.
						view.post(new Runnable() {
							@Override public void run() {
								final MyPopupView popup = new MyPopupView(MainActivity.this, view, getString(R.string.ble_req_tip),
										getString(R.string.quxiao), getString(R.string.queding));
								popup.setLeftClickListener(new View.OnClickListener() {
									@Override public void onClick(View v) {
										popup.dismiss();
										loginOk();
									}
								});
								popup.setRightClickListener(new View.OnClickListener() {
									@Override public void onClick(View v) {
										popup.dismiss();
										loginOk();
										Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
										startActivityForResult(mIntent, 1);
									}
								});
							}
						});
					} else {
						LogUtil.d(" startScan() 1 isScanning=" + isScanning);
						mBindService();
						scanBle();
						loginOk();
					}
				}
			}
		}
	}

	// Hides the login overlay and redraws both status areas only if the overlay is still showing.
	// The drawer, the avatar download and the push client with the app key as its single tag run
	// on every call.
	private void loginOk() {
		if (containerLogin.getVisibility() == View.VISIBLE) {
			containerLogin.setVisibility(View.GONE);
			containerLogin.removeAllViews();
			updateView(TYPE_CONNECT_STATUS);
			updateView(TYPE_STATUS);
		}
		refreshLeft();
		// 登录成功后下载头像
		downloadHead();
		PushManager.getInstance().initialize(this.getApplicationContext());
		Tag[] tagParam = new Tag[1];
		Tag t = new Tag();
		t.setName(ConfigApp.getAppKey());
		tagParam[0] = t;
		PushManager.getInstance().setTag(this, tagParam);
	}

	// Inflates a fresh about page on each call, replacing the previous one in the container.
	private void showAbout() {
		containerAbout.setVisibility(View.VISIBLE);
		containerAbout.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.about_layout, null);
		containerAbout.addView(view);
		MyAnimationUtil.sRightIn(containerAbout);
		view.findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				MyAnimationUtil.sRightOut(containerAbout);
			}
		});
		view.findViewById(R.id.about_to).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Uri uri = Uri.parse("http://www.maker.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void refreshLeft() {
		TextView text = (TextView) mDrawerLayout.findViewById(R.id.dl_nickname);
		TextView sign = (TextView) mDrawerLayout.findViewById(R.id.dl_sign);
		text.setText(ConfigApp.getNickName());
		sign.setText(ConfigApp.getSign());
	}

	private MReceiver mReceiver;

	// Listens for Bluetooth state changes and the app's own command, connect, disconnect, data,
	// discovery, part and shop actions. Any registration error is swallowed, but mReceiver stays
	// set, so unRegister still tries to unregister it.
	private void register() {
		mReceiver = new MReceiver();
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction("com.mx.jalrenix.cmd_rsp");
			filter.addAction("com.mx.jalrenix.ble.connect");
			filter.addAction("com.mx.jalrenix.ble.disconnect");
			filter.addAction("com.mx.jalrenix.ble.data_available");
			filter.addAction("com.mx.gatt_services_discovered");
			filter.addAction("com.mx.jalrenix.set_part");
			filter.addAction("com.mx.jalrenix.notify_shop");
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
		}
	}

	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	// 高德地图API
	private LocationManagerProxy mLocationManagerProxy;
	private boolean isLocationOk;

	// Requests network-based fixes every 2 s or 15 m with GPS off, and arms the 10 s LOCATION_FAIL
	// check. isLocationOk is cleared first, so that check keeps retrying until a fix arrives.
	private void initLocation() {
		isLocationOk = false;
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		}
		mLocationManagerProxy.requestLocationData("lbs", 2 * 1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
		sendHandlerMessageDelayed(MConstants.VIEW_REFRESH.LOCATION_FAIL, 10 * 1000);
	}

	// Nulling the field makes the next initLocation create a new proxy instead of reusing a
	// destroyed one.
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override public void onLocationChanged(Location location) {

	}

	@Override public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override public void onProviderEnabled(String provider) {

	}

	@Override public void onProviderDisabled(String provider) {

	}

	// Only a fix with error code 0 is used. The short city drops the 市 character, so "B市" is
	// stored as "B", and the province, coordinates and trimmed street text are saved to ConfigApp
	// before LOCATION_OK stops updates.
	@Override public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			isLocationOk = true;
			LocationManagerProxy.getInstance(MainActivity.this).removeUpdates(this);
			String city = "";
			String fullCity = "";
			if (!StringUtil.isStringEmpty(aMapLocation.getCity())) {
				city = aMapLocation.getCity().replace("市", "");
				fullCity = aMapLocation.getCity();
			}
			String desc = aMapLocation.getExtras().getString("desc");
			// Keeps the part of desc after the first occurrence of the full city name. With desc
			// "A省B市C区 D路" and city "B市" the result is "C区 D路", stored as "C区D路" once spaces are
			// removed. With no city, fullCity is "" and indexOf returns 0, so all of desc is kept.
			String descResult = desc.substring(desc.indexOf(fullCity, 0) + fullCity.length());
			ConfigApp.setCurCity(city);
			ConfigApp.setCurProvince(aMapLocation.getProvince());
			ConfigApp.setCurLong(aMapLocation.getLongitude());
			ConfigApp.setCurLat(aMapLocation.getLatitude());
			ConfigApp.setCurCityAddr(descResult.replace(" ", ""));
			sendHandlerMessage(MConstants.VIEW_REFRESH.LOCATION_OK, null);
			LogUtil.d("aMapLocation=" + aMapLocation + " " + aMapLocation.getCity());
		}
	}

	// Code 300 with the extra "ok" set shows the login overlay again, logs in and continues as a
	// login without saving credentials. Every other code is first offered to MPhotoUtil. Code 101
	// refreshes the drawer and, when "isexit" is set, disconnects and returns to login. Code 1 is
	// the Bluetooth enable request.
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 300) {
			if (data != null && data.getBooleanExtra("ok", false)) {
				if (loginView == null) {
					loginView = new LoginView(this);
				}
				loginView.updateView();
				containerLogin.removeAllViews();
				containerLogin.setVisibility(View.VISIBLE);
				containerLogin.addView(loginView);
				loginView.reqLogin();
				handleLogin(null, false);
			}
			return;
		}

		MPhotoUtil.handlePhoto(requestCode, data, this, handler);

		if (requestCode == 101) {
			if (data != null) {
				boolean isExit = data.getBooleanExtra("isexit", false);
				if (isExit) {
					if (loginView == null) {
						loginView = new LoginView(this);
					}
					sendHandlerMessage(MConstants.BLE.DISCONNECT, null);
					loginView.updateView();
					containerLogin.setVisibility(View.VISIBLE);
					containerLogin.addView(loginView);
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
			}
			refreshLeft();
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				toast("蓝牙已经开启");
				LogUtil.d(" startScan() 5 isScanning=" + isScanning);
				scanBle();
				mBindService();
			} else if (resultCode == RESULT_CANCELED) {
				toast("不允许蓝牙开启");
				// Declining to enable Bluetooth closes the screen.
				finish();
			}
		}
	}

	// Writes the status request into the shared characteristic; the reply arrives later as a
	// broadcast and then a handler message.
	private void readStatus() {
		if (MainLogic.getIns().getMyCharacteristic() != null && mService != null) {
			MainLogic.getIns().getMyCharacteristic().setValue(BleUtil.readStatus());
			mService.writeCharacteristic(MainLogic.getIns().getMyCharacteristic());
		}
	}

	// Writes the temperature and part command, then reports the same bytes as hex to the server
	// with an empty nickname. Nothing is sent or reported without a characteristic and a bound
	// service.
	private void setTemp(int temp, int part) {
		if (MainLogic.getIns().getMyCharacteristic() != null && mService != null) {
			byte[] data = BleUtil.setTemp(temp, (byte) part);
			MainLogic.getIns().getMyCharacteristic().setValue(data);
			mService.writeCharacteristic(MainLogic.getIns().getMyCharacteristic());
			MRequestUtil.reqCommitOperation(this, temp, part, "", BleUtil.bytesToHexString(data), "set_temp");
		}
	}

	// Acknowledges the heating-end report so the device knows the app received it.
	private void notifyHeatEndRsp() {
		if (MainLogic.getIns().getMyCharacteristic() != null && mService != null) {
			MainLogic.getIns().getMyCharacteristic().setValue(BleUtil.notifyHeatEndRsp());
			mService.writeCharacteristic(MainLogic.getIns().getMyCharacteristic());
		}
	}

	// Shared throttle timestamp for the heat-end notification and the error report, 0 until either
	// one fires.
	private long heartEndMills = 0;

	// Requests the avatar for the stored user id; the result arrives as HEAD_DOWNLOAD and
	// refreshes the drawer.
	private void downloadHead() {
		MPhotoUtil.downloadHead("http://api.example:8080/APIServer/v1/user/" + ConfigApp.getUid() + "/head", MConstants.M_HTTP.HEAD_DOWNLOAD, this);
	}

	// Runs at most once per 10 s. It uses the legacy Notification constructor with auto-cancel, a
	// bundled sound and id 1, so a later notification replaces the earlier one.
	private void shownotification() {
		if (System.currentTimeMillis() - heartEndMills > 10 * 1000) {
			heartEndMills = System.currentTimeMillis();
			String title = "温馨提示";
			String msg = "热水袋加热结束";
			String ticker = "您的热水袋加热结束";
			NotificationManager barmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notice = new Notification(R.drawable.push, msg, System.currentTimeMillis());
			notice.flags = Notification.FLAG_AUTO_CANCEL;
			Intent appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Rebuilds this activity's launcher component from the package and local class name,
			// e.g. com.mx.jalrenix + "." + MainActivity. Tapping the notification then brings the
			// existing task forward.
			appIntent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + "." + getLocalClassName()));
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 and no flags, so an existing PendingIntent that matches this intent
			// is reused.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
			notice.setLatestEventInfo(this, title, ticker, contentIntent);
			notice.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.bottle);
			barmanager.notify(1, notice);
		}
	}
}
