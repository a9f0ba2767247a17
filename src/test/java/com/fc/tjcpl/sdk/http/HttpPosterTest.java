/*
 * Robolectric tests for HttpPoster against a local JDK HttpServer on a free port. Each test
 * registers canned answers per path, runs a poster on the test thread through post, and compares
 * three logs: requests the server saw, responses delivered to the config callback, and errors
 * reported through the error listener. post first adds the URL to RequestManager's shared request
 * list, so tests can check that a finished request takes it out. The main looper is idled after
 * run, so anything the poster hands to its Handler is delivered before the assertions.
 */
package com.fc.tjcpl.sdk.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {
    private HttpServer server;
    private String base;
    /** path: status, body and maybe Location */
    private final Map<String, String[]> answers = new HashMap<>();
    /**
     * Synchronized because the server handles requests on its own thread while the test thread
     * reads the list.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final List<String> delivered = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // Each hit reads method, path, Content-Length, then " form " for form posts or the raw
            // content type, then the body; in POST /ok 15 form name=张三&n=2 the length 15 counts 张三
            // as six UTF-8 bytes, so the body is sent unencoded.
            hits.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Content-Length")
                    + ("application/x-www-form-urlencoded".equals(type) ? " form " : type)
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            String[] answer = answers.get(path);
            // Every path a test posts to must be registered first, since answers.get gives null
            // for any other.
            byte[] body = answer[1].getBytes(UTF_8);
            if (answer.length > 2) exchange.getResponseHeaders().add("Location", answer[2]);
            // A length of -1 tells the server there is no body, which is how empty answers and
            // redirects are sent.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 asked the system for a free port; the one it chose is read back here.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(String path, String... answer) {
        answers.put(path, answer);
    }

    private HttpPoster post(String path, String params, boolean async, boolean retry) {
        // Paths starting with / go to the local server; anything else is used as the whole URL,
        // which lets a test pass one without a scheme.
        String url = path.startsWith("/") ? base + path : path;
        RequestConfig config = new RequestConfig(url, params, async, retry);
        config.callback = response -> delivered.add(response.code + " " + response.message);
        HttpPoster poster = new HttpPoster(config, new ApiResponse(),
                (code, message) -> errors.add(code + " " + message), new Handler(Looper.getMainLooper()));
        RequestManager.getInstance().requests.add(url);
        // run is called directly, so the request happens on the test thread and has finished when
        // run returns.
        poster.run();
        shadowOf(Looper.getMainLooper()).idle();
        return poster;
    }

    @Test
    public void syncPostSendsTheFormAndDeliversAResponseWithCodeZero() {
        answer("/ok", "200", "{\"code\":0,\"message\":\"领取成功\"}");
        HttpPoster poster = post("/ok", "name=张三&n=2", false, false);

        assertEquals(Collections.singletonList("POST /ok 15 form name=张三&n=2"), hits);
        assertEquals(Collections.singletonList("0 领取成功"), delivered);
        // A JSON code of 0 counts as one success.
        assertEquals(1, poster.requestConfig.successCount);
        assertTrue(errors.isEmpty());
        // The finished request takes its URL back out of the list post filled.
        assertFalse(RequestManager.getInstance().requests.contains(base + "/ok"));
    }

    @Test
    public void reportsErrorsButCallsBackAsync200Unread() {
        answer("/refused", "200", "{\"code\":7,\"message\":\"下架\"}");
        answer("/empty", "200", "");
        answer("/down", "500", "{\"code\":0}");
        for (String path : new String[]{"/refused", "/empty", "/down"}) {
            assertEquals(0, post(path, "id=1", false, false).requestConfig.successCount);
            assertFalse(RequestManager.getInstance().requests.contains(base + path));
        }
        post("/down", "id=1", true, true);
        // /refused reports its JSON code and message, the empty body 400, and the 500 reply 300
        // once when sync and once more for the async retrying post, so a 500 is not retried.
        assertEquals(Arrays.asList("7 下架", "400 empty response", "300 sever error", "300 sever error"), errors);
        assertTrue(delivered.isEmpty());

        // An async request is called back on status 200 without reading the body.
        assertEquals(0, post("/refused", "id=1", true, true).requestConfig.successCount);
        // Code -1 and a null message show no JSON was parsed.
        assertEquals(Collections.singletonList("-1 null"), delivered);
        // errors stays at 4, so code 7 is not reported this time.
        assertEquals(4, errors.size());
    }

    @Test
    public void redirectsPostTheSameFormToTheirLocation() {
        answer("/old", "302", "", base + "/moved");
        answer("/moved", "301", "", base + "/ok");
        answer("/ok", "200", "{\"code\":0}");
        answer("/nowhere", "302", "");
        // The platform follows same-scheme redirects itself unless told not to; then HttpPoster does.
        HttpURLConnection.setFollowRedirects(false);
        try {
            post("/old", "id=9", false, false);
            // /nowhere answers 302 without Location; the logs below show it ends with neither a
            // delivery nor an error.
            post("/nowhere", "id=9", false, false);
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }

        // Each hop posts the same 4-byte form, so a redirect keeps the method and body rather than
        // switching to a GET.
        assertEquals(Arrays.asList("POST /old 4 form id=9", "POST /moved 4 form id=9", "POST /ok 4 form id=9",
                "POST /nowhere 4 form id=9"), hits);
        // Only the /ok hop delivers; its message is null because the JSON has none.
        assertEquals(Collections.singletonList("0 null"), delivered);
        assertTrue(errors.isEmpty());
        assertFalse(RequestManager.getInstance().requests.contains(base + "/old"));
    }

    @Test
    public void anIOExceptionIsRetriedOnceOnlyForAsyncRequestsThatAllowIt() {
        // With the server stopped, every connection fails with an IOException.
        server.stop(0);
        // Only an async post that allows retry ends with retryCount 1; sync or no-retry posts stay
        // at 0.
        assertEquals(1, post("/ok", "a=1", true, true).retryCount);
        assertEquals(0, post("/ok", "a=1", true, false).retryCount);
        assertEquals(0, post("/ok", "a=1", false, true).retryCount);
        // A URL without its scheme also throws one.
        assertEquals(1, post("127.0.0.1/ok", "a=1", true, true).retryCount);

        // Each of the four posts reports once with status 200, the retried ones included.
        assertEquals(Collections.nCopies(4, "200 an IOException occurs while requesting"), errors);
    }
}
