/*
 * Runs a loopback HTTP server that answers 200 with a fixed body for /wallet and 404 with another
 * body for any other path, recording each request's Authorization header. `download` starts an
 * httpjob whose target is this class, so the static `_jobdone` receives the finished job. The
 * request completes away from the test thread, so the test keeps idling the main looper between
 * short sleeps until `done` is set. The asserts then check the cached body, the error text and the
 * credentials the job sent.
 */
package com.wallet.prcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anywheresoftware.b4a.objects.streams.File;

@RunWith(RobolectricTestRunner.class)
public class HttpJobTest {
    private static httpjob done;
    private HttpServer server;
    private String authorization;
    private main app;

    /**
     * Stores the finished job; `download` passes this class to `_initialize`, and the assert there
     * proves this is the method that was reached.
     */
    public static void _jobdone(httpjob job) {
        done = job;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with `getAddress` when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            boolean found = ex.getRequestURI().getPath().equals("/wallet");
            byte[] body = (found ? "wallet data" : "no such page").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(found ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        app = Robolectric.buildActivity(main.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private httpjob download(String path, String user, String password) throws Exception {
        // Cleared first, so a job from an earlier call cannot end the wait.
        done = null;
        httpjob job = new httpjob();
        job._initialize(app.activityBA, "job", HttpJobTest.class);
        job._username = user;
        job._password = password;
        job._download("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Up to 500 rounds of 10 ms, about 5 s, after which the assert below fails if `_jobdone`
        // never ran.
        for (int i = 0; i < 500 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(job, done);
        return job;
    }

    @Test
    public void downloadStreamsTheBodyToTheCacheAndReachesJobDone() throws Exception {
        httpjob job = download("/wallet", "", "");
        assertTrue(job._success);
        // On success, the body is stored in the cache directory in a file named by the job's task
        // id.
        assertEquals("wallet data", File.ReadString(httputils2service._cachedir, String.valueOf(job._taskid)));
        // An empty user and password send no Authorization header at all.
        assertEquals(null, authorization);
    }

    @Test
    public void httpErrorFailsWithTheServersBodyAndCredentialsAreSent() throws Exception {
        httpjob job = download("/missing", "user", "pass");
        assertFalse(job._success);
        // On an HTTP error, the job's error message is the body the server sent.
        assertEquals("no such page", job._errormessage);
        // Basic authentication: "Basic " plus the Base64 of "user:pass".
        assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes(StandardCharsets.UTF_8)), authorization);
    }
}
