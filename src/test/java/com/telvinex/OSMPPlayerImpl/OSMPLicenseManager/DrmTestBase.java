/*
 * Provides a base for DRM tests that stands in for an app, the player and the engine around
 * VOOSMPLicenseManager. Each test opens a manager with open(), which stores it in manager, and
 * drives it through engine(), which calls the manager's private callbacks by reflection. awaitDone
 * polls the manager's state while idling the main looper, so posted work and the HTTP exchanges
 * with LicenseServer can finish. LicenseServer records every request and answers with whatever
 * answer() set last. tearDown closes and uninits the manager, drops the shared instance and stops
 * the server, so no state leaks into the next test.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;
import com.telvinex.stubs.ShadowDrmManagerClient;
import com.telvinex.stubs.ShadowMediaDrm;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the DRM tests share: a license server on 127.0.0.1, PlayReady objects and Widevine init data,
 * and the calls that an app, the player and the engine's DRM module make on the license manager.
 */
public abstract class DrmTestBase {
    // The manager's state bits.
    protected static final long OPEN = 0x2, SUCCESS = 0x4, FAILED = 0x8, BUSY = 0x10, READY = 0x20, USER_ABORT = 0x40,
            DEVICE_ERROR = 0x200, CLIENT_ERROR = 0x400, SERVER_ERROR = 0x800, CONNECT_ERROR = 0x1000, UNKNOWN_ERROR = 0x2000,
            LICENSE_INVALID = 0x8000;
    /**
     * A fixed 16-byte key id; its Base64 goes into the KID element of playReadyObject.
     */
    static final byte[] KID = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * A SOAP fault body that tests can give to answer() to make the server refuse a license.
     */
    protected static final String SOAP_FAULT = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>no license for you</faultstring></soap:Fault>"
            + "</soap:Body></soap:Envelope>";
    /**
     * The body every request gets until a test calls answer().
     */
    static final String LICENSE = "<AcquireLicenseResponse><License>granted</License></AcquireLicenseResponse>";

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final LicenseServer server = new LicenseServer();
    protected VOOSMPLicenseManager manager;

    @Before
    public void newDevice() {
        // Each test starts with fresh shadow DRM state, as on a new device.
        ShadowMediaDrm.reset();
        ShadowDrmManagerClient.reset();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.close();
            manager.uninit();
            // After close and uninit, the manager must report a context of 0.
            assertEquals(0, manager.getContext());
        }
        VOOSMPLicenseManager.newLicenseManager(context, ""); // drops the shared instance
        server.stop();
    }

    /** A request as the license server saw it. */
    protected record Request(String method, String uri, Headers headers, byte[] body) {
        public String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    /** Answers every request with the status and body set last; hold() keeps answers back until release(). */
    protected static final class LicenseServer {
        /**
         * Handler threads append while the test thread reads, hence the copy-on-write list.
         */
        public final List<Request> requests = new CopyOnWriteArrayList<>();
        private final HttpServer http;
        private final ExecutorService threads = Executors.newCachedThreadPool();
        /**
         * Set by the test thread and read by handler threads, so the fields are volatile.
         */
        private volatile int status = 200;
        private volatile byte[] body = LICENSE.getBytes(StandardCharsets.UTF_8);
        /**
         * A count of zero lets every handler go through at once until hold() installs a closed
         * latch.
         */
        private volatile CountDownLatch hold = new CountDownLatch(0);

        LicenseServer() {
            try {
                // Port 0 lets the system pick a free port on the loopback interface; url() reads
                // it back.
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // A cached pool gives each exchange its own thread, so requests held back do not block
            // each other.
            http.setExecutor(threads);
            http.createContext("/", exchange -> {
                // The request is recorded before the hold, so a test can see it while its answer
                // is still held back.
                requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes()));
                try {
                    // After 10 seconds the handler answers even without release(), so a test that
                    // forgets release() cannot hang the server.
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // For HttpServer, -1 means no body and a positive length a fixed one; 0 would mean
                // chunked, hence the substitution for an empty body.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        public String url(String path) { return "http://127.0.0.1:" + http.getAddress().getPort() + path; }

        public void answer(int status, byte[] body) { this.status = status; this.body = body; }

        public void answer(int status, String body) { answer(status, body.getBytes(StandardCharsets.UTF_8)); }

        /**
         * Only requests that reach the await after this call are held; release() frees them all at
         * once.
         */
        void hold() { hold = new CountDownLatch(1); }

        void release() { hold.countDown(); }

        void stop() {
            // Releasing first lets held handlers finish before the server and its threads are
            // stopped.
            release();
            http.stop(0);
            threads.shutdown();
        }
    }

    /** Fetches licenses from a Widevine license server itself, as an app's retriever would. */
    protected static final class HttpRetriever implements VOOSMPLicenseRetriever {
        private final String url;
        /**
         * The status of the last request, read back by getHTTPStatusCode and getErrorCode.
         */
        private int status;

        public HttpRetriever(String url) { this.url = url; }

        @Override
        public String acquireLicense(String licenseServerUrl, byte[] licenseInfo) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                // The license info is POSTed as raw bytes.
                c.getOutputStream().write(licenseInfo);
                status = c.getResponseCode();
                try (InputStream in = c.getInputStream()) {
                    // The body comes back as Base64. For a non-2xx status, getInputStream throws
                    // IOException, so the method returns null while status keeps the code.
                    return Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override public int getHTTPStatusCode() { return status; }
        /**
         * Status 200 reports success, and any other status the connection error.
         */
        @Override public int getErrorCode() { return status == 200 ? SUCCESS : HTTP_CONNECTION_ERROR; }
        @Override public String getErrorMessage() { return null; }
    }

    /** A PlayReady object with one WRMHEADER record (UTF-16LE), in Base64, followed by stray bytes. */
    protected static String playReadyObject(String laUrl) {
        String xml = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">"
                + "<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>"
                + Base64.encodeToString(KID, Base64.NO_WRAP) + "</KID><CHECKSUM>xK6BqM5EfuA=</CHECKSUM><LA_URL>" + laUrl
                + "</LA_URL><LUI_URL>http://127.0.0.1/lui</LUI_URL><DS_ID>AH+03juKbUGbHl1V/QIwRA==</DS_ID></DATA></WRMHEADER>";
        byte[] record = xml.getBytes(StandardCharsets.UTF_16LE);
        // Layout: a 4-byte total length, a record count of 1, a record type of 1, the record
        // length and the record, all little-endian. The total counts 10 + record.length, and the 2
        // extra bytes allocated stay zero as the stray bytes.
        ByteBuffer pro = ByteBuffer.allocate(10 + record.length + 2).order(ByteOrder.LITTLE_ENDIAN);
        pro.putInt(10 + record.length).putShort((short) 1).putShort((short) 1).putShort((short) record.length).put(record);
        return Base64.encodeToString(pro.array(), Base64.NO_WRAP);
    }

    /** The Base64 of the PlayReady object without the stray bytes, as the manager keeps it. */
    static String truncated(String playReadyObject) {
        byte[] pro = Base64.decode(playReadyObject, Base64.NO_WRAP);
        // Re-encodes all but the last 2 bytes, which are exactly the stray bytes added by
        // playReadyObject.
        return Base64.encodeToString(pro, 0, pro.length - 2, Base64.NO_WRAP);
    }

    /** Widevine init data: a version 0 'pssh' box, in Base64. */
    protected static String widevinePssh() {
        byte[] data = "widevine-content-id".getBytes(StandardCharsets.US_ASCII);
        // 32 bytes of header: size 4, type 'pssh' 4, version and flags 4, the system id 16 and the
        // data length 4, followed by the data.
        ByteBuffer box = ByteBuffer.allocate(32 + data.length);
        box.putInt(32 + data.length).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putLong(ShadowMediaDrm.WIDEVINE.getMostSignificantBits()).putLong(ShadowMediaDrm.WIDEVINE.getLeastSignificantBits())
                .putInt(data.length).put(data);
        return Base64.encodeToString(box.array(), Base64.NO_WRAP);
    }

    protected static HashMap<String, Object> preferences(int drmType, String laUrl) {
        HashMap<String, Object> prefs = new HashMap<>();
        prefs.put("DRM_TYPE", drmType);
        // With a null URL the LA_URL key is left out entirely rather than stored as null.
        if (laUrl != null) prefs.put("LA_URL", laUrl);
        return prefs;
    }

    static byte[] uuid(UUID uuid) {
        // The UUID as 16 big-endian bytes, the form passed to isUUIDSupported.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    /** The app adds its preferences; the player's open loads the crypto module and opens the manager. */
    VOOSMPLicenseManager open(HashMap<String, Object> preferences) {
        // The preferences go to the instance from the one-argument call. The call with the library
        // directory then yields the manager that the test uses, and a non-zero context means the
        // native part loaded.
        VOOSMPLicenseManager.newLicenseManager(context).addPreference(preferences);
        manager = VOOSMPLicenseManager.newLicenseManager(context, System.getProperty("stubs.lib.dir"));
        assertNotEquals(0, manager.getContext());
        manager.open();
        return manager;
    }

    /** The engine's DRM module: negotiates the scheme, hands over the init data, polls until READY or FAILED. */
    long acquire(HashMap<String, Object> preferences, UUID scheme, String initData, boolean store) {
        open(preferences);
        assertEquals(SUCCESS, engine("isUUIDSupported", (Object) uuid(scheme)));
        // The init data is handed over as the ASCII bytes of its Base64 text; store is passed
        // through unchanged.
        assertEquals(SUCCESS, engine("setInitData", initData.getBytes(StandardCharsets.US_ASCII), store));
        return awaitDone();
    }

    long awaitDone() {
        // Done as soon as either READY or FAILED is set; the state is read again so that all its
        // bits are returned.
        await(() -> ((long) engine("getState") & (READY | FAILED)) != 0);
        return (long) engine("getState");
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds. Each round runs the main looper's pending work and then
        // sleeps 5 ms, so server threads can progress.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls a private callback of the manager, as the engine does through JNI. */
    protected Object engine(String callback, Object... args) {
        // The first declared method with that name is taken, so args must fit that overload.
        for (Method m : VOOSMPLicenseManager.class.getDeclaredMethods()) {
            if (!m.getName().equals(callback)) continue;
            m.setAccessible(true);
            try {
                return m.invoke(manager, args);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (InvocationTargetException e) {
                // The callback's own exception is unwrapped, so the test failure shows it rather
                // than the reflection wrapper.
                throw new AssertionError(e.getCause());
            }
        }
        throw new AssertionError("no callback " + callback);
    }

    /** A field the engine reads from the manager. */
    <T> T read(String field) { return ReflectionHelpers.getField(manager, field); }
}
