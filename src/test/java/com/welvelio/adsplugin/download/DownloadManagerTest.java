/*
 * Runs DownloadManager.addTask end to end against a minimal HTTP/1.1 server on a loopback socket.
 * Each test steers the server through volatile flags that its thread reads. The server records the
 * Range start of every request in ranges, so a test can count requests and tell a fresh fetch (0)
 * from a resume (above 0). Listener callbacks append to events, and end() drives the main looper
 * until the newest event is complete, error or pause. Tests then compare the file on disk with the
 * source bytes, or check what stored progress remains.
 */
package com.welvelio.adsplugin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.download.listener.DownloadListener;
import com.welvelio.adsplugin.download.task.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** DownloadManager.addTask against a local HTTP server on 127.0.0.1 that honours Range. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 65536 bytes; a fresh fetch sends them in two halves of 32768.
     */
    private final byte[] data = new byte[64 * 1024];
    private final File file = new File(app.getCacheDir(), "dl/data.bin");
    /**
     * Copy-on-write lists because the server thread and the listener append while the test thread
     * reads.
     */
    private final List<Long> ranges = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private String url;
    // Server behaviour for the next answer: bytes sent before a connection reset, a mid-body pause,
    // no Content-Length at all, or the whole file whatever the Range asks. A clean close instead of
    // the reset with closeEarly.
    private volatile int resetAfter;
    /**
     * The flags are volatile because the test thread sets them while the server thread reads them.
     */
    private volatile boolean closeEarly;
    private volatile long pauseMillis;
    private volatile boolean noLength;
    private volatile boolean ignoreRange;

    private final DownloadListener listener = new DownloadListener() {
        public void onStart(DownloadTask task) { events.add("start"); }
        public void onProgress(DownloadTask task) { events.add("progress"); }
        public void onPause(DownloadTask task) { events.add("pause"); }
        public void onComplete(DownloadTask task) { events.add("complete"); }
        public void onError(DownloadTask task) { events.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(18).nextBytes(data);
        // Port 0 takes a free port; binding to loopback keeps the server local.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        url = "http://127.0.0.1:" + server.getLocalPort() + "/data.bin";
        Thread thread = new Thread(() -> {
            // Serves one connection at a time until tearDown closes the socket, which makes accept
            // throw and ends the loop.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (Exception e) {
                    // closed by the test or reset on purpose
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        TestSupport.resetApp();
    }

    private void answer(Socket socket) throws Exception {
        // ISO-8859-1 maps each byte to one char, so header reading never fails on a byte.
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        int from = 0;
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            if (line.startsWith("Range: bytes=")) {
                // Takes the digits between "bytes=" and the last char, which assumes an open-ended
                // "bytes=N-" range; "Range: bytes=20000-" gives 20000.
                from = Integer.parseInt(line.substring(13, line.length() - 1));
            }
        }
        // Recorded before ignoreRange overrides it, so tests see what the client asked for.
        ranges.add((long) from);
        if (ignoreRange) {
            from = 0;
        }
        OutputStream out = socket.getOutputStream();
        if (noLength) {
            out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            return;
        }
        // Content-Length is the bytes left; for from 20000 it is 45536, sent with 206.
        out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                + (data.length - from) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        // With resetAfter 20000 on a fresh fetch, 20000 bytes go out before the break.
        int half = resetAfter > 0 ? resetAfter : (data.length - from) / 2;
        out.write(data, from, half);
        out.flush();
        // The 300 ms gives the client time to read the partial bytes before the socket closes;
        // otherwise pauseMillis slows the body so progress or a pause can happen mid-transfer.
        Thread.sleep(resetAfter > 0 ? 300 : pauseMillis);
        if (resetAfter > 0) {
            // Cleared, so only the first connection breaks and the resume is answered in full.
            resetAfter = 0;
            // Linger on with timeout 0 makes close send a reset; with closeEarly it is a normal
            // close, leaving the client short of Content-Length.
            socket.setSoLinger(!closeEarly, 0);
            return;
        }
        out.write(data, from + half, data.length - from - half);
    }

    private String download() throws InterruptedException {
        // end() looks only at events after this count, so earlier downloads' events are ignored.
        int seen = events.size();
        DownloadManager.getInstance(app).addTask(url, file, listener);
        return end(seen);
    }

    /** Lets the main looper run (the listener's thread) until the download ends; returns how. */
    private String end(int seen) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            TestSupport.idle(100);
            String last = events.size() > seen ? events.get(events.size() - 1) : "";
            if (last.equals("complete") || last.equals("error") || last.equals("pause")) {
                return last;
            }
            Thread.sleep(10);
        }
        // Gives up after 20 s; the return only satisfies the compiler.
        fail("download did not end: " + events);
        return null;
    }

    @Test
    public void downloadCompletesWithProgressAndIsNotFetchedTwice() throws Exception {
        pauseMillis = 700;
        assertEquals("complete", download());
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("progress"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // The same URL again: the stored, intact file is reported complete with no new request.
        assertEquals("complete", download());
        // One request in all: the second download never reached the server.
        assertEquals(1, ranges.size());
    }

    @Test
    public void brokenDownloadReportsErrorThenResumesFromStoredProgress() throws Exception {
        resetAfter = 20_000;
        assertEquals("error", download());
        assertEquals("complete", download());
        assertEquals(2, ranges.size());
        assertTrue(ranges.toString(), ranges.get(1) > 0);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void connectionClosedBeforeTheAnnouncedLengthIsAnErrorAndResumes() throws Exception {
        resetAfter = 20_000;
        closeEarly = true;
        assertEquals("error", download());
        assertEquals("complete", download());
        // The resume starts exactly at the 20000 bytes received before the close.
        assertEquals(20_000L, (long) ranges.get(1));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumeAnsweredWithTheWholeFileWritesItFromTheStart() throws Exception {
        resetAfter = 20_000;
        assertEquals("error", download());
        // The resume request gets a 200 with the whole file; the file still matches, so the client
        // rewrote it from byte 0.
        ignoreRange = true;
        assertEquals("complete", download());
        assertTrue(ranges.get(1) > 0);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pausedDownloadStopsAndALaterAddResumesIt() throws Exception {
        pauseMillis = 500;
        DownloadManager.getInstance(app).addTask(url, file, listener);
        // Waits up to 10 s for the first bytes, so the pause lands during the server's 500 ms
        // mid-body stop.
        for (int i = 0; i < 2000 && file.length() == 0; i++) {
            Thread.sleep(5);
        }
        DownloadManager.getInstance(app).pauseTask(url);
        // 0 because no events were recorded before this download.
        assertEquals("pause", end(0));

        assertEquals("complete", download());
        assertTrue(ranges.toString(), ranges.get(1) > 0);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void answerWithoutLengthIsAnErrorAndDropsStoredProgress() throws Exception {
        resetAfter = 20_000;
        assertEquals("error", download());
        assertTrue(file.exists());
        noLength = true;
        assertEquals("error", download());
        // The second request resumed, got a body with no length, and the client then deleted the
        // partial file and its stored progress.
        assertTrue(ranges.get(1) > 0);
        assertFalse(file.exists());
        assertTrue(app.getSharedPreferences("adsplugin_downloader", 0).getAll().isEmpty());
    }
}
