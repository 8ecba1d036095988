/*
 * Exercises the HTTP library end to end against an in-process HttpServer bound to a free port.
 * Each request is recorded as a Hit in arrival order, and the request path picks the reply.
 * Asynchronous calls report through listeners whose callbacks land on the Robolectric main looper,
 * so waitFor idles that looper until a recorder has seen its last event. HttpLibrary.init must run
 * before any sender call. Tests that swap the error handler or the upload size limit change state
 * that later calls in the same test see.
 */
package com.common.httplibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.common.httplibrary.error.HttpException;
import com.common.httplibrary.error.SimpleErrorHandlerImpl;
import com.common.httplibrary.http.FileUploader;
import com.common.httplibrary.http.HttpSender;
import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.FileUploadListener;
import com.common.httplibrary.listener.HttpLoadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The library's calls against a small server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpSenderTest {

    /** One request as the server saw it. */
    static class Hit {
        /**
         * Each header value is null when the request lacks that header.
         */
        String method, contentType, token;
        /**
         * Query parameters and, for form posts, body parameters, merged by decoded name.
         */
        Map<String, String> params = new TreeMap<>();
        /**
         * Raw request body bytes, kept for the multipart and JSON checks.
         */
        byte[] body;
    }

    private HttpServer server;
    private String base;
    /**
     * Hits are kept in arrival order, and tests index them by request number. JUnit builds a new
     * instance for each test method, so each test starts with an empty list.
     */
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    /**
     * The download payload, filled from Random(1) in setUp so every run serves the same 200,000
     * bytes.
     */
    private final byte[] download = new byte[200_000];
    private File dir;

    @Before
    public void setUp() throws IOException {
        new Random(1).nextBytes(download);
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        // This must run before any HttpSender or FileUploader call. It runs again before each
        // test, which undoes a handler that an earlier test installed.
        HttpLibrary.init(RuntimeEnvironment.getApplication(), new SimpleErrorHandlerImpl());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Hit hit = new Hit();
        hit.method = ex.getRequestMethod();
        hit.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        hit.token = ex.getRequestHeaders().getFirst("X-Token");
        // The body is read before any reply, even for /drop, so every request is recorded.
        hit.body = readAll(ex.getRequestBody());
        decode(ex.getRequestURI().getRawQuery(), hit.params);
        if ("application/x-www-form-urlencoded".equals(hit.contentType)) {
            // Only form posts have their body parsed as pairs; multipart and JSON bodies stay raw
            // in body.
            decode(new String(hit.body, StandardCharsets.UTF_8), hit.params);
        }
        // The hit is recorded before the reply is sent, so a client that has its answer can rely
        // on the hit already being in the list.
        hits.add(hit);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/drop")) {           // closes without an answer
            // Closing with no headers sent ends the connection without a status line, which the
            // client must report as a failure.
            ex.close();
            return;
        }
        byte[] answer = path.equals("/file") ? download : path.equals("/empty") ? new byte[0] : "ok".getBytes();
        // A length of -1 tells HttpServer that no body follows, which is how /empty answers 200
        // with nothing. /missing answers 404 with the ok body.
        ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length == 0 ? -1 : answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    private static void decode(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            // URLDecoder also turns '+' into a space, so a value like 关键 词 decodes back the same
            // whether the client sent '+' or '%20'.
            into.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new TreeMap<>();
        // Arguments alternate key and value; for example, map("a","1","b","2") gives {a=1, b=2}.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Runs the main looper (where the library delivers its callbacks) until cond holds. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The wait gives up after 20 seconds by failing the assertion with "timed out".
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks already posted to the main looper, and the sleep gives
            // background work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what the library reports, in order. */
    static class Recorder implements HttpLoadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Each entry is {percent, current, total}, as passed to loading.
         */
        final List<long[]> progress = new CopyOnWriteArrayList<>();
        String response;
        IOException error;

        @Override public void onStart() { events.add("start"); }
        @Override public void onSuccess(String r) { response = r; events.add("success"); }
        @Override public void onFailure(IOException e) { error = e; events.add("failure"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void loading(int p, long current, long total) { progress.add(new long[]{p, current, total}); }

        Recorder await() throws InterruptedException {
            // stop is the last callback of a call, so waiting for it covers success and failure
            // alike.
            waitFor(() -> events.contains("stop"));
            return this;
        }
    }

    private Recorder ok(Recorder r) throws InterruptedException {
        r.await();
        // The order is exact: start first, one outcome, then stop.
        assertEquals(Arrays.asList("start", "success", "stop"), r.events);
        assertEquals("ok", r.response);
        return r;
    }

    private static void assertDoneAt100(Recorder r, long total) {
        // The last report must be 100 percent with current equal to total, for example {100,
        // 200000, 200000} for the download.
        long[] last = r.progress.get(r.progress.size() - 1);
        assertArrayEquals(new long[]{100, total, total}, last);
        // Current bytes must strictly grow from one report to the next, so a repeated or backward
        // report fails.
        for (int i = 1; i < r.progress.size(); i++) {
            assertTrue(r.progress.get(i)[1] > r.progress.get(i - 1)[1]);
        }
    }

    private File file(String name, int size) throws IOException {
        File f = new File(dir, name);
        byte[] bytes = new byte[size];
        // Seeding with the size makes the contents repeatable for a given size.
        new Random(size).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static Recorder call(Consumer<Recorder> sender) {
        Recorder r = new Recorder();
        // The call is only started here; callers await the recorder before reading its fields.
        sender.accept(r);
        return r;
    }

    @Test
    public void getPostAndJsonRequestsCarryTheirParameters() throws Exception {
        RequestParam get = new RequestParam(base + "/echo");
        // Non-ASCII text and a space check that names and values are URL-encoded on the way out.
        // The int is expected at the server as its decimal string.
        get.put("skey", "关键 词");
        get.put("page", 2);
        ok(call(r -> HttpSender.doGet(get, r)));
        assertEquals("GET", hits.get(0).method);
        assertEquals(map("skey", "关键 词", "page", "2"), hits.get(0).params);

        RequestParam form = new RequestParam(base + "/echo");
        // An '&' or '=' inside a value would split pairs unless it were encoded, so equality of
        // the decoded map shows it was.
        form.put("comment", "好看 & 1=1");
        form.put("vid", 7);
        ok(call(r -> HttpSender.doPost(form, r)));
        assertEquals("POST", hits.get(1).method);
        assertEquals("application/x-www-form-urlencoded", hits.get(1).contentType);
        assertEquals(map("comment", "好看 & 1=1", "vid", "7"), hits.get(1).params);

        RequestParam json = new RequestParam(base + "/echo");
        json.put("code", "a b&c=d");
        json.put("key", "钥");
        json.getHeaders().put("X-Token", "t1");
        // doGetJson still sends a GET with its parameters in the query, and a header put into the
        // RequestParam reaches the server.
        ok(call(r -> HttpSender.doGetJson(json, r)));
        assertEquals("GET", hits.get(2).method);
        assertEquals(map("code", "a b&c=d", "key", "钥"), hits.get(2).params);
        assertEquals("t1", hits.get(2).token);

        String body = "{\"uidx\":5,\"name\":\"喵\"}";
        // The string body is sent verbatim as UTF-8 with the JSON content type.
        ok(call(r -> HttpSender.doPost(base + "/echo", body, r)));
        assertEquals("POST", hits.get(3).method);
        assertEquals("application/json; charset=utf-8", hits.get(3).contentType);
        assertEquals(body, new String(hits.get(3).body, StandardCharsets.UTF_8));
    }

    @Test
    public void multipartUploadAndDownloadReportProgress() throws Exception {
        File picture = file("head.bin", 150_000);
        RequestParam params = new RequestParam(base + "/upload");
        params.put("userIdx", 3);
        // Adding a File turns the post into multipart/form-data.
        params.put("picture", picture);
        Recorder up = ok(call(r -> HttpSender.doPost(params, r)));
        // ISO-8859-1 maps each byte to one char, so binary file bytes can be searched for as text.
        String sent = new String(hits.get(0).body, StandardCharsets.ISO_8859_1);
        assertTrue(hits.get(0).contentType.startsWith("multipart/form-data"));
        // A plain field part carries its own Content-Length and ends with CRLF before the next
        // boundary.
        assertTrue(sent.contains("name=\"userIdx\"\r\nContent-Length: 1\r\n\r\n3\r\n"));
        assertTrue(sent.contains("name=\"picture\"; filename=\"head.bin\""));
        assertTrue(sent.contains(new String(Files.readAllBytes(picture.toPath()), StandardCharsets.ISO_8859_1)));
        // Upload progress counts the whole multipart body the server received, not just the
        // 150,000 file bytes.
        assertDoneAt100(up, hits.get(0).body.length);

        String target = new File(dir, "video.mp4").getPath();
        Recorder down = call(r -> HttpSender.downloadFile(base + "/file", target, r)).await();
        assertEquals(Arrays.asList("start", "success", "stop"), down.events);
        // A successful download reports the target path as its response.
        assertEquals(target, down.response);
        assertArrayEquals(download, Files.readAllBytes(new File(target).toPath()));
        // The 200,000 bytes must arrive in more than one progress step.
        assertTrue(down.progress.size() > 1);
        assertDoneAt100(down, download.length);

        File missing = new File(dir, "missing.mp4");
        Recorder notFound = call(r -> HttpSender.downloadFile(base + "/missing", missing.getPath(), r)).await();
        assertEquals(Arrays.asList("start", "failure", "stop"), notFound.events);
        // A 404 download fails with the generic request-failure message and leaves no file at the
        // target path.
        assertEquals(HttpException.REQUEST_FAILURE, notFound.error.getMessage());
        assertTrue(!missing.exists());
    }

    /** Records the uploader's calls, in order. */
    class UploadRecorder implements FileUploadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        boolean progress;

        @Override public void onPhotoPreCompress() { events.add("compress"); }
        /**
         * The uploader writes compressed photos under dir/cache.
         */
        @Override public String getPhotoCachePath() { return new File(dir, "cache").getPath(); }
        @Override public void onFilePreUpload() { events.add("upload"); }
        @Override public void onFileUploading(int count, long current, long total) { progress = true; }
        /**
         * Each result is stored as ok:msg, and the colon marks the final report that await waits
         * for.
         */
        @Override public void onFileUploaded(boolean ok, String msg) { events.add(ok + ":" + msg); }

        UploadRecorder await() throws InterruptedException {
            waitFor(() -> events.stream().anyMatch(e -> e.contains(":")));
            return this;
        }
    }

    /** A noisy photo whose PNG is far larger than the JPEG the uploader makes of it. */
    private File photo(String name, int side) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Random random = new Random(side);
        int[] pixels = new int[side * side];
        // The pixels are opaque random colours, and noise leaves PNG little to compress. A side of
        // 1400 pixels therefore yields more than 1 MiB, as the test asserts.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void fileUploaderChecksCountAndSizeAfterCompression() throws Exception {
        try {
            RequestParam many = new RequestParam(base + "/upload");
            for (int i = 0; i < 6; i++) many.put("f" + i, file("f" + i + ".txt", 10));
            UploadRecorder tooMany = new UploadRecorder();
            // Six files exceed the limit of five. The rejection is checked with no await, so it is
            // reported before the next statement runs, and no compress event comes first.
            new FileUploader(many).upload(tooMany);
            assertEquals(Arrays.asList("false:抱歉,附件不能超过5个"), tooMany.events);

            File big = photo("big.png", 1400);
            long limit = 1024 * 1024;
            assertTrue(big.length() > limit);
            // setMaxSize is called on a throwaway instance, yet the uploaders built after it are
            // expected to use the new limit. The finally block therefore puts back 5 MiB.
            new FileUploader(null).setMaxSize((int) limit);

            RequestParam withDoc = new RequestParam(base + "/upload");
            withDoc.put("photo", big);
            withDoc.put("doc", file("doc.bin", (int) limit));
            UploadRecorder tooBig = new UploadRecorder();
            new FileUploader(withDoc).upload(tooBig);
            // The photo is compressed first, and its map entry is swapped for the .jpg, before the
            // size check rejects the request.
            assertEquals(Arrays.asList("compress", "false:抱歉,附件不能超过1M"), tooBig.await().events);
            assertTrue(withDoc.getFileMap().get("photo").getName().endsWith(".jpg"));

            RequestParam good = new RequestParam(base + "/upload");
            good.put("uidx", 9);
            good.put("photo", big);
            UploadRecorder done = new UploadRecorder();
            new FileUploader(good).upload(done);
            // Only this accepted request reaches the upload stage and the server, which answers
            // ok.
            assertEquals(Arrays.asList("compress", "upload", "true:ok"), done.await().events);
            assertTrue(done.progress);
            File sent = good.getFileMap().get("photo");
            assertTrue(sent.length() < limit);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            byte[] jpeg = Files.readAllBytes(sent.toPath());
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            // The 1400-pixel photo comes back no wider than 1280 pixels.
            assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 1280);
            // There is one hit in all: the two rejected requests never reached the server.
            assertEquals(1, hits.size());
            String body = new String(hits.get(0).body, StandardCharsets.ISO_8859_1);
            // The file part names the compressed file, declares octet-stream and its byte length.
            // Its data must start with 0xFF 0xD8, the JPEG start-of-image marker.
            assertTrue(body.contains("filename=\"" + sent.getName() + "\"\r\nContent-Type: application/octet-stream"
                    + "\r\nContent-Length: " + sent.length() + "\r\n\r\n\u00ff\u00d8"));
        } finally {
            // This runs even when an assertion fails, so later tests see the 5 MiB limit again.
            new FileUploader(null).setMaxSize(5 * 1024 * 1024);
        }
    }

    @Test
    public void errorsReachOnFailureAsHttpException() throws Exception {
        SimpleErrorHandlerImpl handler = new SimpleErrorHandlerImpl();
        // Each row holds the exception given to handle, the expected HttpException code and the
        // expected message. Code 408 is expected only for a timeout, and an unrecognised
        // IOException keeps its own message.
        Object[][] cases = {
                {new SocketTimeoutException(), 408, HttpException.TIMEOUT_MSG},
                {new ConnectException(), -1, HttpException.CONNECT_EXCEPTION},
                {new UnknownHostException(), -1, HttpException.NETWORK_NOT_NORMAL},
                {new InterruptedIOException(), -1, HttpException.THREAD_INTERRUPTED},
                {new IOException("unexpected end of stream on x"), -1, HttpException.REQUEST_FAILURE},
                {new IOException("Canceled"), -1, "Canceled"},
        };
        for (Object[] c : cases) {
            try {
                handler.handle((IOException) c[0]);
                // handle must throw for every row; returning normally fails the test.
                fail("no HttpException for " + c[0]);
            } catch (HttpException e) {
                assertEquals(c[1], e.getCode());
                assertEquals(c[2], e.getMessage());
            }
        }

        int closedPort;
        // The socket is closed by try-with-resources, which leaves a port with nothing listening,
        // so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Each row holds a URL and the expected failure message: a 404, a dropped connection, a
        // 200 with an empty body, and a refused connection.
        Object[][] replies = {
                {base + "/missing", HttpException.REQUEST_FAILURE},
                {base + "/drop", HttpException.REQUEST_FAILURE},
                {base + "/empty", "服务器返回信息为空"},
                {"http://127.0.0.1:" + closedPort + "/", HttpException.CONNECT_EXCEPTION},
        };
        for (Object[] c : replies) {
            Recorder r = call(l -> HttpSender.doGet(new RequestParam((String) c[0]), l)).await();
            assertEquals(Arrays.asList("start", "failure", "stop"), r.events);
            assertTrue(r.error instanceof HttpException);
            assertEquals(c[1], r.error.getMessage());
        }

        // A handler that takes a network error without throwing: the error itself is reported.
        HttpLibrary.init(RuntimeEnvironment.getApplication(), new SimpleErrorHandlerImpl() {
            @Override
            public void handle(IOException e) {
            }
        });
        String closed = "http://127.0.0.1:" + closedPort + "/";
        Recorder quiet = call(l -> HttpSender.doGet(new RequestParam(closed), l)).await();
        assertEquals(Arrays.asList("start", "failure", "stop"), quiet.events);
        assertTrue(quiet.error instanceof ConnectException);
        try {
            // The overload without a listener throws the underlying exception to the caller
            // instead of reporting it.
            HttpSender.doGet(new RequestParam(closed));
            fail("no exception");
        } catch (ConnectException expected) {
        }

        // Cleared so the final check sees only requests from the offline attempt.
        hits.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the library is expected to refuse before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder offline = call(r -> HttpSender.doPost(new RequestParam(base + "/echo"), r));
        // This is checked at once with no await: the failure is reported during the call itself,
        // with no start or stop.
        assertEquals(Arrays.asList("failure"), offline.events);
        assertEquals(HttpException.NETWORK_NOT_AVAILABLE, offline.error.getMessage());
        assertTrue(offline.error instanceof HttpException);
        // Sleeping and idling give any late callback a chance to arrive. None may arrive, and the
        // server must have seen no request.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failure"), offline.events);
        assertTrue(hits.isEmpty());
    }
}
