package com.google.firebase.messaging;

import android.app.Application;
import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the FCM server's legacy HTTP send API (POST …/fcm/send): a small HTTP server inside
 * the app's process, on this machine's loopback at http://localhost:PORT/fcm/send (the app's
 * FCM_SEND_URL setting), started once per process by the first FirebaseMessaging.getInstance()
 * (if the port is taken, the process goes on without it).
 * <p>
 * It takes a POST with the header "Content-Type: application/json" and a body
 * {"to":"/topics/&lt;topic&gt;","notification":{"title":…,"body":…},"data":{…}}, answers
 * 200 {"message_id":…}, and hands the message to the devices subscribed to the topic. The only
 * device here is this one: if the topic is among its subscriptions (FirebaseMessaging), the
 * message's title and body are shown as a system notification, posted on the main looper.
 */
public class FcmSendEndpoint implements HttpHandler {

    private static final int PORT = 8765;

    private static final String TAG = "FcmSendEndpoint";
    private static final String TOPIC_PREFIX = "/topics/";
    private static final String CHANNEL_ID = "fcm_default_channel";

    private static boolean started;
    private static final AtomicLong lastMessageId = new AtomicLong();

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/fcm/send", new FcmSendEndpoint());
            // The server's dispatcher thread takes the daemon flag of the thread that starts it; a
            // daemon starter lets the process end while the server still runs.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "not started, going on without it: " + e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            JSONObject message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String to = message.getString("to");
            JSONObject notification = message.optJSONObject("notification");
            long messageId = lastMessageId.incrementAndGet();
            if (to.startsWith(TOPIC_PREFIX) && notification != null) {
                deliver(to.substring(TOPIC_PREFIX.length()), notification.optString("title"),
                        notification.optString("body"), (int) messageId);
            }
            status = 200;
            answer = new JSONObject().put("message_id", messageId).toString();
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"JSON_PARSING_ERROR\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Shows the message on this device if the current application's device is subscribed to topic. */
    private static void deliver(final String topic, final String title, final String body, final int id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Application app = ActivityThread.currentApplication();
                if (app == null || !FirebaseMessaging.isSubscribed(app, topic)) {
                    return;
                }
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(app, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(app);
                }
                builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true);
                manager.notify(id, builder.build());
            }
        });
    }
}
