package com.mx.jalrenix;

import com.mx.jalrenix.util.Encryption;
import com.mx.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** 账号类测试的共同准备：服务器替身上有一个用户 13800000001 / secret1（小明），测试后关掉主界面和服务器 */
public abstract class ServerTest {

	protected ApiServer server;
	protected ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = new ApiServer();
		server.start(8080);
		server.addUser("13800000001", Encryption.MD5("secret1", 16), "小明");
	}

	@After
	public void tearDown() {
		server.stop();
		if (main != null) main.pause().stop().destroy();
	}
}
