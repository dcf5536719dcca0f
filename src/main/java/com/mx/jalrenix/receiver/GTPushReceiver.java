/*
 * Receives push broadcasts whose extras carry an int action. For a pass-through message it sends a
 * feedback receipt through PushManager and decodes the payload as UTF-8 JSON. When that JSON has a
 * non-empty url, it stores the url and unread count in ConfigApp, broadcasts
 * com.mx.jalrenix.notify_shop so listeners can refresh, and posts a notification that opens the
 * app's MainActivity. Failures while decoding are only logged.
 */
package com.mx.jalrenix.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.mx.jalrenix.R;
import com.mx.jalrenix.ShowActivity;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.util.LogUtil;
import com.mx.jalrenix.util.StringUtil;

import org.json.JSONObject;

/**
 *
 * @see 个推消息接收
 *
 */
public class GTPushReceiver extends BroadcastReceiver {

    /**
     * Set by resultActivityBackHome on its first call and reused on later calls on this receiver
     * object.
     */
    NotificationManager nm = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Unknown action values fall to the default branch and are ignored.
        switch (bundle.getInt("action")) {
            case 10001: // 透传消息
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The receipt is sent before the payload is read, so it goes out even when the
                // payload is null or fails to parse; its result is only logged.
                boolean result = PushManager.getInstance().sendFeedbackMessage(
                        context, taskid, messageid, 90001);
                LogUtil.d("PushDemoReceiver 第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    try {
                        String json = new String(payload, "utf-8");
                        LogUtil.d("PushDemoReceiver receiver payload : " + json);
                        JSONObject data = new JSONObject(json);
                        // optString and optInt return "" and 0 for missing keys. A payload without
                        // url is dropped without notice, and a missing unread becomes 0.
                        String message = data.optString("message");//具体消息
                        String url = data.optString("url");//链接地址
                        int unreadNum = data.optInt("unread");//消息未读数
                        if (!StringUtil.isStringEmpty(url)) {
                            ConfigApp.setShopUrl(url);
                            ConfigApp.setShopUnreadCount(unreadNum);
                            Intent i = new Intent("com.mx.jalrenix.notify_shop");
                            context.sendBroadcast(i);
                            showNotification(context, message);//通知栏通知
                        }
                    } catch (Exception e) {
                        LogUtil.d("e===" + e.toString());
                    }
                }
                break;
            case 10002:
                bundle.getString("clientid");
                break;
            default:
                break;
        }
    }

    /**
     * Posts a notification that opens ShowActivity with url as an extra. FLAG_UPDATE_CURRENT makes
     * an existing pending intent take the new url, and the fixed id 0 replaces any earlier
     * notification of this kind.
     */
    private void resultActivityBackHome(Context context, String msg, String url) {
        if (nm == null) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent notifyIntent = new Intent(context, ShowActivity.class);
        notifyIntent.putExtra("url", url);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification(R.drawable.icon, msg,
                System.currentTimeMillis());
        CharSequence contentTitle = "";// 标题
        CharSequence contentText = msg;// 文字内容
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, contentTitle, contentText,
                pIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;// 可以一键清除
        notification.sound = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.hwb_msg);
        nm.notify(0, notification);
    }


    /**
     * Shows contect as both ticker and text under a fixed title with id 2, so a new push replaces
     * the previous push notification instead of adding another.
     */
    private void showNotification(Context context, String contect) {
        String title = "GOC IN C";
        String ticker = contect;
        String msg = contect;
        NotificationManager barmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = new Notification(R.drawable.push, ticker,System.currentTimeMillis());
        notice.flags = Notification.FLAG_AUTO_CANCEL;

        //意图-打开指定的APP
        Intent intent = new Intent(Intent.ACTION_MAIN);
        //添加Category类别
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The component is built from the package name, so it resolves only if MainActivity is at
        // <package>.MainActivity. The launcher action and category, with RESET_TASK_IF_NEEDED,
        // open it as a launcher tap would.
        intent.setComponent(new ComponentName(context.getPackageName(),context.getPackageName()+".MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent p = PendingIntent.getActivity(context, 0, intent, 0);
        notice.setLatestEventInfo(context, title, msg,p);//参数：上下文、标题、内容、点击后的PendingIntent
        notice.sound = Uri.parse("android.resource://"  //添加提示音
                + context.getPackageName() + "/" + R.raw.hwb_msg);
        barmanager.notify(2, notice);
    }
}
