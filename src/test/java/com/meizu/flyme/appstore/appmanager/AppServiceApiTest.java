/*
 * Exercises AppServiceApi end to end through AppManagerHost, which each test builds afresh and
 * closes afterwards. Tests start AppTasks, observe the DownloadResult streams with TestObservers
 * and wait for given SessionStates. The server's gate latch holds a download while it is in
 * progress, so pause, cancel, a dropped connection and pauseAll can be tried with data in flight;
 * the test clears the gate and counts it down to let the download finish. Some tests look at
 * internals, such as TaskManager's task map, the last request's Range header and the retry count,
 * or restart the service to check that stored sessions are listed again.
 */
package com.meizu.flyme.appstore.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.ITask;
import com.meizu.flyme.appstore.appmanager.install.internal.ResultPublisher;
import com.meizu.flyme.appstore.appmanager.install.internal.SessionDownloader;
import com.meizu.flyme.appstore.appmanager.install.internal.TaskManager;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class AppServiceApiTest {
    /**
     * Rebuilt for each test, so each test gets a new process, a new server and a new service.
     */
    private AppManagerHost host;
    /**
     * The download target in the app's files directory; its bytes are compared with the server's
     * apk.
     */
    private File file;

    @Before
    public void setUp() throws Exception {
        host = new AppManagerHost();
        file = new File(host.app.getFilesDir(), "weather.apk");
    }

    @After
    public void tearDown() {
        // close also releases a gate that is still set, so the server can stop.
        host.close();
    }

    /**
     * checkContentLength is the size the task expects. A pause made with the full apk length
     * followed by a start with 0 makes the download begin again from byte 0, while the same length
     * on both runs lets it resume.
     */
    private AppTask download(long checkContentLength) {
        return new AppTask(host.pkg(), host.version(), host.apkUrl(), file).checkContentLength(checkContentLength);
    }

    /** The app-manager's task for the catalogue's first app. */
    private ITask task() {
        // Tasks are keyed by package and version code joined by "@", as in "pkg@5" for version 5.
        return TaskManager.getInstance(host.app).mTasks.get(host.pkg() + "@" + host.version());
    }

    private String lastRange() {
        // The header map is read with the lower-case key "range".
        return host.server.requests.get(host.server.requests.size() - 1).headers.get("range");
    }

    @Test
    public void downloadShowsProgressAndResumesAfterPause() throws Exception {
        AppTask task = download(host.apk().length);
        // Kept in a local as well, so it can still be counted down after server.gate is cleared.
        CountDownLatch gate = host.server.gate = new CountDownLatch(1);
        TestObserver<DownloadResult> first = AppServiceApi.start(task).test();
        DownloadResult progress = host.await(first, SessionState.DOWNLOADING);
        assertEquals(host.apk().length, progress.getTotalSize());
        // Progress is a percentage, strictly between the start and the end while the gate holds
        // the file.
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
        assertEquals(SessionState.PAUSED, host.get(AppServiceApi.pause(task)).getMState());
        // Cleared before the count-down, so later requests are not held; the count-down then lets
        // the held request go on.
        host.server.gate = null;
        gate.countDown();
        host.await(() -> first.completions() == 1); // the paused run has ended
        // The task stays in the map but no longer runs.
        assertFalse(task().isRunning());

        host.await(AppServiceApi.start(task).test(), SessionState.DOWNLOAD_SUCCESS);
        // A Range that starts at a nonzero byte, for example bytes=4096-, shows that the second
        // run resumed from what the first one wrote.
        assertTrue(lastRange(), lastRange().matches("bytes=[1-9][0-9]*-"));
        assertArrayEquals(host.apk(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pausedDownloadStartsAnewWhenTheExpectedSizeDiffers() throws Exception {
        CountDownLatch gate = host.server.gate = new CountDownLatch(1);
        TestObserver<DownloadResult> first = AppServiceApi.start(download(host.apk().length)).test();
        host.await(first, SessionState.DOWNLOADING);
        host.get(AppServiceApi.pause(download(host.apk().length)));
        host.server.gate = null;
        gate.countDown();
        host.await(() -> first.completions() == 1);

        // The expected size now differs from the paused run's, so the request asks for the whole
        // file.
        host.await(AppServiceApi.start(download(0)).test(), SessionState.DOWNLOAD_SUCCESS);
        assertEquals("bytes=0-", lastRange());
        assertArrayEquals(host.apk(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadWithoutWifiIsPausedUnlessMobileDataIsAllowed() {
        // The active network becomes mobile data only.
        host.wifi(false);
        CountDownLatch gate = host.server.gate = new CountDownLatch(1);
        // A task that does not allow mobile data ends as PAUSED, and its stream completes.
        TestObserver<DownloadResult> results = AppServiceApi.start(download(0)).test();
        host.await(results, SessionState.PAUSED);
        host.await(() -> results.completions() == 1);

        host.server.gate = null;
        gate.countDown();
        AppTask allowed = download(0);
        // The same download, now allowed on mobile data, runs to success without Wi-Fi.
        allowed.setAllowMobileData(true);
        host.await(AppServiceApi.start(allowed).test(), SessionState.DOWNLOAD_SUCCESS);
    }

    @Test
    public void pauseWhileReconnectingKeepsTheDownloadPaused() throws Exception {
        AppTask task = download(0);
        host.server.gate = new CountDownLatch(1);
        TestObserver<DownloadResult> results = AppServiceApi.start(task).test();
        host.await(results, SessionState.DOWNLOADING);
        host.server.stop(); // the connection drops halfway through the file
        // The newest result is CONNECTING once the downloader is trying again after the drop.
        host.await(() -> results.values().get(results.valueCount() - 1).getMState() == SessionState.CONNECTING);
        assertEquals(SessionState.PAUSED, host.get(AppServiceApi.pause(task)).getMState());
        host.await(() -> results.completions() == 1);
        // Gives any pending retry half a second to fire; the stored session must still read PAUSED
        // afterwards.
        Thread.sleep(500);
        assertEquals(SessionState.PAUSED, task().getSession().getState());
        // Pausing during the reconnect leaves no retry counted.
        assertEquals(0, ((SessionDownloader) task()).downloadRetryCount);

        // A publisher that ends before anyone listens stops its speed ticker too.
        ResultPublisher unheard = new ResultPublisher(new Session(host.pkg(), 1, 0));
        unheard.onCompleted();
        // disposes holds the publisher's subscriptions, and onCompleted alone is enough to dispose
        // them.
        assertTrue(unheard.disposes.isDisposed());
    }

    @Test
    public void installFromUrl() {
        // A task with a URL and no file: it is downloaded and then installed, and the downloaded
        // size equals the apk's length.
        TestObserver<DownloadResult> results = AppServiceApi.start(new AppTask(host.pkg(), host.version(), host.apkUrl())).test();
        assertEquals(host.apk().length, host.await(results, SessionState.INSTALL_SUCCESS).getDownloadedSize());
        // After a successful install, the task drops out of the task list.
        host.await(() -> host.allTasks().isEmpty());
    }

    @Test
    public void installLocalFile() throws Exception {
        Files.write(file.toPath(), host.apk());
        // A task with a file and no URL: it is installed from the existing file.
        TestObserver<DownloadResult> results = AppServiceApi.start(new AppTask(host.pkg(), host.version(), file)).test();
        assertEquals(host.apk().length, host.await(results, SessionState.INSTALL_SUCCESS).getTotalSize());
    }

    @Test
    public void installFailureEndsInItsCodeAndText() {
        // Makes the host's session callback send a commit failure with code -4 instead of
        // installing.
        host.installFailure = -4;
        TestObserver<DownloadResult> results = AppServiceApi.start(new AppTask(host.pkg(), host.version(), host.apkUrl())).test();
        DownloadResult failed = host.await(results, SessionState.INSTALL_FAIL);
        assertEquals(-4, failed.getErrorCode());
        // Code -4 is shown with the insufficient-storage text.
        assertEquals(host.app.getString(R.string.insufficient_storage), failed.getErrorDes());
    }

    @Test
    public void cancelRemovesTheSession() {
        host.server.gate = new CountDownLatch(1);
        AppTask task = new AppTask(host.pkg(), host.version(), host.apkUrl());
        host.await(AppServiceApi.start(task).test(), SessionState.DOWNLOADING);
        DownloadResult canceled = host.get(AppServiceApi.cancel(task));
        assertEquals(SessionState.CANCELED, canceled.getMState());
        // A cancel reports code -1001; the test then waits until both the task list and the
        // installer's sessions are empty.
        assertEquals(-1001, canceled.getErrorCode());
        host.await(() -> host.allTasks().isEmpty()
                && host.app.getPackageManager().getPackageInstaller().getMySessions().isEmpty());
    }

    @Test
    public void badUrlAndHttpErrorEndInTheirCodeAndText() {
        // No retries, so each failure is reported on its first attempt.
        XmlConfigs.from(host.app).setMaxTaskRetryCount(0);
        TestObserver<DownloadResult> badUrl = AppServiceApi.start(
                new AppTask("a.bad.url", 1, "not a url", new File(file.getParent(), "a"))).test();
        TestObserver<DownloadResult> missing = AppServiceApi.start(
                new AppTask("a.missing.file", 1, host.server.baseUrl() + "apk/999.apk", new File(file.getParent(), "b"))).test();

        DownloadResult failed = host.await(badUrl, SessionState.DOWNLOAD_FAIL);
        assertEquals(-1002, failed.getErrorCode());
        assertEquals(host.app.getString(R.string.network_request_exception), failed.getErrorDes());
        failed = host.await(missing, SessionState.DOWNLOAD_FAIL);
        // An HTTP error uses its status code as the error code and puts it into the message, as in
        // 404.
        assertEquals(404, failed.getErrorCode());
        assertEquals(host.app.getString(R.string.http_not_found, 404), failed.getErrorDes());

        // Stored as failed with its code: listed so, also by a new service.
        host.await(() -> host.allTasks().stream().filter(t -> t.getMState() == SessionState.DOWNLOAD_FAIL).count() == 2);
        // A new process and a new service must list both failures from what was stored, with their
        // codes.
        host.restartService();
        List<DownloadResult> all = host.allTasks();
        assertEquals(2, all.size());
        for (DownloadResult stored : all) {
            assertEquals(SessionState.DOWNLOAD_FAIL, stored.getMState());
            assertEquals(stored.getPkg().equals("a.bad.url") ? -1002 : 404, stored.getErrorCode());
        }
    }

    @Test
    public void storedSessionIsListedByANewService() {
        host.await(AppServiceApi.start(download(0)).test(), SessionState.DOWNLOAD_SUCCESS);
        // The stored session is DOWNLOAD_SUCCESS before the restart, so what the new service lists
        // comes from storage.
        host.await(() -> host.allTasks().get(0).getMState() == SessionState.DOWNLOAD_SUCCESS);
        host.restartService();
        List<DownloadResult> all = host.allTasks();
        assertEquals(1, all.size());
        assertEquals(host.pkg(), all.get(0).getPkg());
        assertEquals(SessionState.DOWNLOAD_SUCCESS, all.get(0).getMState());
        assertEquals(host.apk().length, all.get(0).getTotalSize());
    }

    @Test
    public void pauseAllPausesARunningDownloadWhileListenersSeeItsResultsAndLog() {
        // Both listeners subscribe before the task starts, so they see the task's results and the
        // log from its beginning.
        TestObserver<DownloadResult> all = AppServiceApi.listenAllTasks().test();
        TestObserver<String> log = AppServiceApi.listenLog().test();
        AppTask task = download(0);
        host.server.gate = new CountDownLatch(1);
        host.await(AppServiceApi.start(task).test(), SessionState.DOWNLOADING);
        host.await(all, SessionState.DOWNLOADING);

        // pauseAll reports the running task as PAUSED on its own stream, on the all-tasks stream,
        // and in the stored task list.
        TestObserver<DownloadResult> paused = AppServiceApi.pauseAll().test();
        host.await(paused, SessionState.PAUSED);
        host.await(all, SessionState.PAUSED);
        host.await(() -> log.valueCount() > 0);
        host.await(() -> host.allTasks().get(0).getMState() == SessionState.PAUSED);
        assertEquals(host.pkg(), host.allTasks().get(0).getPkg());
    }
}
