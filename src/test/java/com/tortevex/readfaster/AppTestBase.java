/*
 * Gives each app test a clean start and shared helpers. Before each test it nulls each fragment
 * class's static instance field by reflection and clears ReadFragment.text. After each test it
 * sets ReadFragment's thread_stop, runs the activity down and stops any local HTTP server. Tests
 * call start with an intent, settle to wait on conditions that depend on the looper and background
 * work, and serve for a local page whose reply is released by counting down answer.
 */
package com.tortevex.readfaster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortevex.readfaster.fragments.BookmarksFragment;
import com.tortevex.readfaster.fragments.BrowseFragment;
import com.tortevex.readfaster.fragments.ReadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as a fresh app process would: the singleton fragments and the shared text
 * are new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private HttpServer server;
    /**
     * The served page answers only once this is counted down, so the page can be seen loading.
     */
    protected final CountDownLatch answer = new CountDownLatch(1);

    @Before
    public void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{ReadFragment.class, BrowseFragment.class, BookmarksFragment.class}) {
            // Each class must declare a static field named instance, or getDeclaredField throws
            // and every test fails in setup.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ReadFragment.text = null;
    }

    @After
    public void finish() {
        ReadFragment.getInstance().thread_stop = true;
        if (controller != null) {
            // Runs the rest of the lifecycle, so the activity's pause, stop and destroy code runs
            // within each test.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            // Delay 0 stops the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    protected MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    protected static ReadFragment read() {
        return ReadFragment.getInstance();
    }

    protected static String editorText() {
        return read().et_imput.getText().toString();
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds;
     * background tasks get up to 10 s.
     */
    protected static void settle(BooleanSupplier condition) {
        // The budget is real time, not looper time. Each pass advances the looper 10 ms and sleeps
        // 10 ms for background threads, so at most 1000 passes run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /**
     * Serves an html page at path on 127.0.0.1, on the given port (0: any free one).
     */
    protected int serve(int port, String path, String html) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, exchange -> {
            try {
                // Blocks the server's handler until answer is counted down; after 10 s it answers
                // anyway, because the await result is not checked.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Sends the exact body length, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Returns the port actually bound, which matters when 0 was passed.
        return server.getAddress().getPort();
    }
}
