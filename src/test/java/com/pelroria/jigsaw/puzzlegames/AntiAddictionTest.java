/*
 * Drives AntiAddictionManager's real-name flow against a loopback HttpServer. The answers map
 * holds the reply for each path, and requests records each call as its path plus its URL-decoded
 * body. queryAuth calls /auth/Query; an unverified reply leads to AuthDialog, whose button posts
 * to /auth/Check; a minor then leads to /auth/Playtime checks, and a Playtime status of 1 brings
 * up ExitDialog. Replies arrive on other threads, so the tests wait with AppHarness.await rather
 * than idling the looper once.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ixdaro.antiaddiction.AntiAddictionManager;
import com.ixdaro.antiaddiction.ui.AuthDialog;
import com.ixdaro.antiaddiction.ui.ExitDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Against a loopback server that answers each path as the test sets it and keeps every request. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * The three replies differ only in data.status and data.isAdult; queryUnverified shows that
     * status 2 is the case that opens AuthDialog.
     */
    private static final String ADULT = "{\"code\":0,\"data\":{\"status\":1,\"isAdult\":true}}";
    private static final String MINOR = "{\"code\":0,\"data\":{\"status\":1,\"isAdult\":false}}";
    private static final String UNVERIFIED = "{\"code\":0,\"data\":{\"status\":2,\"isAdult\":false}}";
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Synchronized because the server's handler thread adds to the list while the test thread
     * reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when baseUrl is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            // Each path the app calls must have an answer put first; otherwise get returns null
            // and getBytes throws inside the handler.
            byte[] answer = answers.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Points the manager at this server before any test calls queryAuth.
        AntiAddictionManager.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AppHarness.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private long count(String path) {
        // Prefix match on the recorded "path body" strings, so the body never affects which path a
        // request counts under.
        return requests.stream().filter(r -> r.startsWith(path)).count();
    }

    private Dialog queryUnverified() {
        answers.put("/auth/Query", UNVERIFIED);
        AntiAddictionManager.getInstance().queryAuth("biz", "1001");
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        // Entry 0 is the query, and it carries the given id as uid "sdk_1001".
        assertTrue(requests.get(0).contains("uid=sdk_1001"));
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String name, String idNumber) {
        ((EditText) dialog.findViewById(R.id.auth_et_namet)).setText(name);
        ((EditText) dialog.findViewById(R.id.auth_et_id)).setText(idNumber);
        // The click reads both fields, so they are filled in before it.
        dialog.findViewById(R.id.auth_btn).performClick();
    }

    @Test
    public void emptyFieldShowsTheMessageAndSendsNothing() {
        Dialog dialog = queryUnverified();
        submit(dialog, "张三", "");
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        // Sends no check request when a field is empty, and keeps the dialog open so the user can
        // correct the input.
        assertEquals(0, count("/auth/Check"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void verifiedAdultClosesTheDialogAndStartsNothing() throws Exception {
        Dialog dialog = queryUnverified();
        answers.put("/auth/Check", ADULT);
        submit(dialog, "张三", "110101199001011234");
        AppHarness.await(() -> !dialog.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // Entry 1 is the check that follows the query, and it carries the typed name and ID
        // number.
        assertTrue(requests.get(1).contains("idName=张三") && requests.get(1).contains("idNum=110101199001011234"));
        // A request that never arrives can only be ruled out after waiting, so the test sleeps and
        // drains the looper before counting Playtime calls.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("/auth/Playtime"));
    }

    @Test
    public void failedCheckKeepsTheDialogOpen() {
        Dialog dialog = queryUnverified();
        answers.put("/auth/Check", "{\"code\":1}");
        submit(dialog, "张三", "123");
        AppHarness.await(() -> "实名认证出错".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void verifiedMinorIsCheckedEveryMinuteWhilePlayIsAllowed() {
        Dialog dialog = queryUnverified();
        answers.put("/auth/Check", MINOR);
        answers.put("/auth/Playtime", "{\"code\":0,\"data\":{\"status\":0}}");
        submit(dialog, "李四", "110101201501011234");
        // The first check starts the timer, whose first tick checks at once.
        AppHarness.await(() -> count("/auth/Playtime") == 2);
        // Advances the main looper's clock by one minute, which fires the next timer tick and so
        // the third Playtime request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHarness.await(() -> count("/auth/Playtime") == 3);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
    }

    @Test
    public void minorOutsidePlayHoursGetsTheExitDialog() {
        // Answering the query itself with MINOR skips the dialog and goes straight to the Playtime
        // check, whose status 1 must bring up ExitDialog.
        answers.put("/auth/Query", MINOR);
        answers.put("/auth/Playtime", "{\"code\":0,\"data\":{\"status\":1}}");
        AntiAddictionManager.getInstance().queryAuth("biz", "1002");
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifiedAdultQueriedAgainGetsNoDialog() throws Exception {
        answers.put("/auth/Query", ADULT);
        AntiAddictionManager.getInstance().queryAuth("biz", "1003");
        AppHarness.await(() -> count("/auth/Query") == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog has been shown in this test, because an adult from the query is left alone.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, count("/auth/Playtime"));
    }
}
