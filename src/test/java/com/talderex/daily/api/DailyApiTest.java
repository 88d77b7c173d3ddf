/*
 * Points a DailyApi at a MockWebServer through setCustomHost and checks each recorded request for
 * its method, path, parameters and headers. The helpers turn a recorded request into an HttpUrl,
 * so parameters read the same from a query or a form body. One path is answered with an error so
 * that ApiException's fields can be checked.
 */
package com.talderex.daily.api;

import com.talderex.api.ApiClient;
import com.talderex.api.exception.ApiException;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.MainApp;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * DailyApi's paths, methods and parameters as they leave the NextClient replacement, recorded by
 * a local server; an error reply comes back as ApiException.
 */
public class DailyApiTest extends AppTestBase {

    @Test
    public void callsSendTheirPathMethodAndParameters() throws Exception {
        MockWebServer web = new MockWebServer();
        // Only paths starting with /api/post/404 get a 404 with an error body; every other request
        // gets 200 and {}, so the other calls return without error.
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/api/post/404")
                        ? new MockResponse().setResponseCode(404)
                        .setBody("{\"code\":10000,\"msg\":\"post_not_found\",\"request\":\"GET /api/post/404\"}")
                        : new MockResponse().setBody("{}");
            }
        });
        web.start();
        try {
            ApiClient client = new ApiClient("key-1", "udid-1");
            client.setAccessToken("token-1");
            // The 6 given here comes back as the version parameter of each call.
            DailyApi api = new DailyApi(client, 6);
            // setCustomHost sends every call to the local server's host and port instead of the
            // API host.
            api.setCustomHost(web.getHostName() + ":" + web.getPort());

            api.getStream("2024-05-02", "301", "full");
            // takeRequest hands out requests in arrival order, waiting if none has come, so each
            // one pairs with the call just before it.
            RecordedRequest r = web.takeRequest();
            HttpUrl url = query(r);
            assertEquals("GET /api/stream/date/2024-05-02", line(r));
            assertEquals("301", url.queryParameter("since_id"));
            assertEquals("full", url.queryParameter("format"));
            assertEquals("6", url.queryParameter("version"));
            assertEquals("key-1", url.queryParameter("apikey"));
            assertEquals("android", url.queryParameter("platform"));
            // Checked for null first, so a channel missing on both sides cannot pass.
            assertNotNull(MainApp.getDoubanChannel());
            assertEquals(MainApp.getDoubanChannel(), url.queryParameter("app_channel"));
            assertEquals("udid-1", url.queryParameter("udid"));
            assertNull(url.queryParameter("app_debug"));
            assertEquals("Bearer token-1", r.getHeader("Authorization"));
            assertEquals("android", r.getHeader("X-Platform"));

            // like and unlike share the path; the form carries the parameters
            api.likePost("302");
            r = web.takeRequest();
            assertEquals("POST /api/post/302/like", line(r));
            // For POST the common parameters, apikey among them, go in the form body, not the
            // query.
            assertEquals("key-1", form(r).queryParameter("apikey"));
            api.unlikePost("302");
            assertEquals("DELETE /api/post/302/like", line(web.takeRequest()));

            // the update check sends platform 1, and release_type only outside debug mode
            api.checkVersion();
            url = query(web.takeRequest());
            assertEquals("1", url.queryParameter("platform"));
            assertEquals("3", url.queryParameter("release_type"));
            // Debug mode stays on for the rest of the test, so later calls carry app_debug=true
            // too.
            api.setDebugMode(true);
            api.checkVersion();
            url = query(web.takeRequest());
            assertNull(url.queryParameter("release_type"));
            assertEquals("true", url.queryParameter("app_debug"));

            // paging values go only when positive; notification ids are joined by commas
            api.getComments(301, 0, 0, 9);
            r = web.takeRequest();
            url = query(r);
            assertEquals("GET /api/post/301/comments", line(r));
            assertEquals("9", url.queryParameter("max_id"));
            assertNull(url.queryParameter("count"));
            assertNull(url.queryParameter("since_id"));
            api.markNotifications(new int[]{3, 7});
            r = web.takeRequest();
            assertEquals("POST /api/user/~me/notifications/read", line(r));
            assertEquals("3,7", form(r).queryParameter("notification_ids"));

            api.getUserProfile("2001");
            assertEquals("GET /api/user/2001/profile", line(web.takeRequest()));
            api.registerDevice("push-key", "device-1");
            r = web.takeRequest();
            assertEquals("POST /api/device", line(r));
            url = form(r);
            // registerDevice's first argument is sent as apikey, in place of the client's key-1.
            assertEquals("push-key", url.queryParameter("apikey"));
            assertEquals("device-1", url.queryParameter("device_id"));

            try {
                api.getPost("404", "full");
                fail("an error reply must throw");
            } catch (ApiException e) {
                // The exception takes status from the HTTP reply, and code and msg from its JSON
                // body.
                assertEquals(404, e.status);
                assertEquals(10000, e.code);
                assertEquals("post_not_found", e.msg);
            }
        } finally {
            // In finally, so the server shuts down even when an assertion fails.
            web.shutdown();
        }
    }

    private static HttpUrl query(RecordedRequest r) {
        // A made-up scheme and host let HttpUrl parse the recorded path with its query.
        return HttpUrl.parse("http://recorded" + r.getPath());
    }

    /** The form body as a query (the body can be read once). */
    private static HttpUrl form(RecordedRequest r) {
        // The form-encoded body parses as a query once it follows a '?'.
        return HttpUrl.parse("http://recorded/?" + r.getUtf8Body());
    }

    private static String line(RecordedRequest r) {
        return r.getMethod() + " " + query(r).encodedPath();
    }
}
