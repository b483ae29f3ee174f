/*
 * Drives WatchMainActivity's app list against a StoreServer on the local machine and an AppService
 * bound in the same process, pressing a row's CirProButton and reading back its state and label
 * through look(). The await() loop moves time forward for the tests: each pass plays the host's
 * part of an install, gives background threads real time, and advances the main looper. The host's
 * part is completeCommittedSessions, which turns a committed PackageInstaller session into an
 * installed package and a PACKAGE_ADDED broadcast. setUp points the network clients at the server,
 * reports Wi-Fi and routes the service binding before it builds the activity. Native graphics mode
 * lets drawn() read real pixels.
 */
package app.download;

import app.NewProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.device.AppSettings;
import app.download.helper.DownloadHelper;
import app.download.helper.DownloadStates;
import app.download.helper.DownloadTaskManager;
import app.download.helper.DownloadTransformer;
import app.gslb.GslbConfig;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadWrapper;
import com.meizu.flyme.appcenter.net.RetrofitAdapter;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.flyme.appstore.appmanager.AppService;
import com.meizu.flyme.appstore.appmanager.AppServiceApi;
import com.meizu.flyme.appstore.appmanager.install.AppTask;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.wearable.mstore.R;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import store.StoreServer;

/** A row's button in the main list, with the stand-in server and the app-manager service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallButtonTest {
    private static final String[] PACKAGES = {"com.example.weather", "com.example.stopwatch", "com.example.compass"};
    private StoreServer server;
    private Application app;
    private WatchMainActivity activity;

    @Before
    public void setUp() throws Exception {
        NewProcess.start();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // set by the Android runtime
        server = new StoreServer();
        RetrofitAdapter.setBaseUrl(server.baseUrl());
        GslbConfig.locateUrl = server.baseUrl() + "interface/locate";
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi, so a press starts the download at once; the mobile-data test swaps this for a
        // mobile network, which makes the press ask first.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the private field behind getTypeName is set directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // Any bindService call with this intent receives the binder of the real AppService created
        // here.
        Intent bind = new Intent(AppServiceApi.ACTION).setPackage(app.getPackageName());
        AppService service = Robolectric.buildService(AppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AppService.class), service.onBind(bind));
        AppSettings.putBoolean(AppSettings.permissionAllowKey, true);
        activity = Robolectric.buildActivity(WatchMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppServiceApi.detach();
        server.stop();
    }

    @Test
    public void pressingInstallDownloadsInstallsAndShowsOpen() throws Exception {
        // Slows the APK answer so the PROGRESS look lasts long enough for await() to record it.
        server.apkPauseMs = 50;
        assertEquals("IDLE:Install", look(rowButtonWhenShown("com.example.weather")));
        // The untouched button shows its filled shape under the word.
        assertEquals(app.getColor(R.color.cir_progress_button_light_blue), drawn(rowButton("com.example.weather")).getPixel(rowButton("com.example.weather").getWidth() / 2, 3));
        List<String> looks = new ArrayList<>();
        // Slot 0 counts the adapter's item-range change notifications; slot 1 stores that count
        // when Installing is first seen and stays -1 until then.
        int[] rowChanges = {0, -1};
        activity.mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                rowChanges[0]++;
            }
        });
        rowButton("com.example.weather").performClick();
        await(() -> {
            String look = look(rowButton("com.example.weather"));
            if (looks.isEmpty() || !looks.get(looks.size() - 1).equals(look)) looks.add(look);
            if (look.equals("TEXT:Installing") && rowChanges[1] < 0) rowChanges[1] = rowChanges[0];
            return look.startsWith("COMPLETE");
        });
        // Progress and the install reach the row through the presenter's refreshes, before the package is added.
        looks.remove("TEXT:Waiting"); // the app-manager may queue the task a moment before it runs
        assertEquals("[IDLE:Install, PROGRESS:, TEXT:Installing, COMPLETE:Open]", looks.toString());
        // At least one row refresh arrived before Installing showed.
        assertTrue(rowChanges[1] > 0);
        Notification posted = awaitNotification("Weather");
        assertEquals(app.getString(R.string.install_success_string), shadowOf(posted).getContentTitle().toString());
        assertEquals("Weather", shadowOf(posted).getContentText().toString());
        // An Open press launches the installed package, which resolves through the launcher
        // activity completeCommittedSessions added.
        rowButton("com.example.weather").performClick();
        assertEquals("com.example.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pressingDuringTheDownloadPausesItAndPressingAgainResumesIt() throws Exception {
        // A 200 ms pause keeps the download running across several progress updates and the
        // pausing press.
        server.apkPauseMs = 200;
        rowButtonWhenShown("com.example.stopwatch").performClick();
        // Needs a nonzero progress, and the next wait a larger one, so at least two updates reach
        // the row before the ring is drawn.
        await(() -> look(rowButton("com.example.stopwatch")).equals("PROGRESS:") && progress("com.example.stopwatch") > 0);
        int first = progress("com.example.stopwatch");
        await(() -> progress("com.example.stopwatch") > first);
        // Runs every pending main-thread task so the drawing reflects the row's current state.
        shadowOf(Looper.getMainLooper()).idle();
        // After two progress updates the ring's white outline is still drawn around the arc.
        Bitmap ring = drawn(rowButton("com.example.stopwatch"));
        assertEquals(0xFFFFFFFF, ring.getPixel(ring.getWidth() / 2, 1));
        rowButton("com.example.stopwatch").performClick();
        await(() -> look(rowButton("com.example.stopwatch")).equals("IDLE:Continue"));
        int paused = progress("com.example.stopwatch");
        // 1.5 s of real time and 1 s of looper time would let a still-running download advance;
        // look and progress must both stay as they were.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("IDLE:Continue", look(rowButton("com.example.stopwatch")));
        assertEquals(paused, progress("com.example.stopwatch"));
        server.apkPauseMs = 0;
        rowButton("com.example.stopwatch").performClick();
        await(() -> look(rowButton("com.example.stopwatch")).equals("COMPLETE:Open"));
        // The resumed download asked for the rest of the file only.
        List<String> ranges = new ArrayList<>();
        // Iterates a copy of the server's request log; String.valueOf turns a missing range header
        // into "null", as on the first request.
        for (StoreServer.Request r : new ArrayList<>(server.requests)) {
            if (r.path.equals("/apk/102.apk")) ranges.add(String.valueOf(r.headers.get("range")));
        }
        assertEquals(ranges.toString(), 2, ranges.size());
        // The resume asks from a positive byte offset to the end, for example bytes=40960-.
        assertTrue(ranges.toString(), ranges.get(1).matches("bytes=[1-9][0-9]*-"));
    }

    @Test
    public void failingDownloadShowsRetryAndTheFailureNotification() throws Exception {
        // The server fails the APK with id 103, which this test expects the compass row to hit.
        server.failingApks.add("103");
        rowButtonWhenShown("com.example.compass").performClick();
        // A failed download returns the row to IDLE with the Retry label rather than to a separate
        // failure look.
        await(() -> look(rowButton("com.example.compass")).equals("IDLE:Retry"));
        Notification posted = awaitNotification("Compass");
        assertEquals("Compass " + app.getString(R.string.download_failed_string), shadowOf(posted).getContentTitle().toString());
        assertEquals(app.getString(R.string.download_error_text_string), shadowOf(posted).getContentText().toString());
        server.failingApks.clear();
        rowButton("com.example.compass").performClick();
        await(() -> look(rowButton("com.example.compass")).equals("COMPLETE:Open"));
    }

    @Test
    public void aPressWhileTwoDownloadsRunWaitsForASlot() throws Exception {
        // A 100 ms pause holds the first downloads open long enough for the third press to find no
        // free slot.
        server.apkPauseMs = 100;
        rowButtonWhenShown("com.example.compass");
        for (String pkg : PACKAGES) {
            rowButton(pkg).performClick();
        }
        // Two downloads run while the third waits for a slot.
        await(() -> looks().contains("TEXT:Waiting") && Collections.frequency(looks(), "PROGRESS:") == 2);
        server.apkPauseMs = 0;
        // A slot frees up and the waiting download starts.
        await(() -> !looks().contains("TEXT:Waiting"));
    }

    @Test
    public void onMobileDataThePressAsksFirstAndYesStartsTheDownload() throws Exception {
        // Switches the active network to mobile data before the press, the same way setUp reports
        // Wi-Fi.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        rowButtonWhenShown("com.example.weather").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's text is the mobile_network_install string formatted with the size "0.1MB".
        assertEquals(app.getString(R.string.mobile_network_install, "0.1MB"),
                ((TextView) prompt.findViewById(R.id.dialogtextview)).getText().toString());
        assertEquals("IDLE:Install", look(rowButton("com.example.weather")));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> look(rowButton("com.example.weather")).equals("COMPLETE:Open"));
    }

    /**
     * The task bookkeeping: removing an app's file deletes it, an end reported on another object
     * of the same app leaves the retrying set, and a start that ends with no result fails.
     */
    @Test
    public void removingTheFileDeletesItAnEndLeavesRetryingAndNoResultFails() throws Exception {
        AppInfo row = (AppInfo) rowButtonWhenShown("com.example.weather").getTag();
        // Writes a one-byte file at the path DownloadHelper derives from package name and version,
        // so there is a file to remove.
        File apk = new File(DownloadHelper.apkFilePath(app, row.getPackagename(), row.getVersionName()));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        manager.removeDownloadFile(row);
        assertFalse(apk.exists());

        // A second AppInfo built from the same recommendation item, with its own DownloadWrapper,
        // is the same app held in another object.
        AppInfo other = new AppInfo();
        other.setRecommendAppItem(row.getRecommendAppItem());
        other.setDownloadWrapper(new DownloadWrapper(other));
        // The row enters the retrying set and the FAILURE reported on the other object takes it
        // out, so entries are matched by app rather than by object.
        manager.addToRetrying(row);
        manager.applyStateChange(other, DownloadStates.FetchState.FAILURE);
        assertEquals(0, manager.getRetryingCount());

        // An empty source composed with DownloadTransformer still emits one DownloadResult, with
        // DOWNLOAD_FAIL, and then completes.
        TestObserver<DownloadResult> none = Observable.<DownloadResult>empty()
                .compose(new DownloadTransformer(app, new AppTask(row.getPackagename(), row.getVersionCode()))).test();
        none.assertComplete();
        assertEquals(SessionState.DOWNLOAD_FAIL, none.values().get(0).getMState());
    }

    /** The singletons of the app's process, as a new process starts them (the tests share one JVM). */
    /** Idles the main looper while io threads work, doing the host's part of an install, until done() holds. */
    private void await(BooleanSupplier done) throws Exception {
        // Deadline of 20 s of wall-clock time; on timeout the message lists each row's look.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out, rows: " + looks());
            // Each pass first plays any due install, then sleeps 20 ms of real time for io
            // threads, then advances the main looper by 20 ms to run what they posted.
            completeCommittedSessions();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The notification that names the app (a later test may still see an earlier test's end posted). */
    private Notification awaitNotification(String appName) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A one-slot array lets the lambda store its match; the loop keeps the last notification
        // whose title or text mentions the name.
        Notification[] found = {null};
        await(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if ((shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText()).contains(appName)) found[0] = n;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The host's part, while the row shows Installing: a committed session's package is installed at the row's version, with a launcher activity, and PACKAGE_ADDED is sent. */
    private void completeCommittedSessions() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // Reads the shadow installer's private session map by reflection and iterates a copy of
        // its entries, because matched sessions are removed from the map inside the loop.
        Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(shadowOf(installer), "sessions");
        for (Map.Entry<Integer, PackageInstaller.Session> e : new ArrayList<>(sessions.entrySet())) {
            // A session counts as committed once its shadow holds a status receiver; the others
            // are left for a later pass.
            if (ReflectionHelpers.getField(Shadow.extract(e.getValue()), "statusReceiver") == null) continue;
            for (Object row : activity.mAdapter.getItems()) {
                // A row qualifies only at INSTALL_START with its button already showing
                // Installing, so the test can observe Installing before the package appears.
                if (!(row instanceof AppInfo) || ((AppInfo) row).getDownloadWrapper() == null
                        || ((AppInfo) row).getDownloadWrapper().getCurrentState() != DownloadStates.InstallState.INSTALL_START
                        || !look(rowButton(((AppInfo) row).getPackagename())).equals("TEXT:Installing")) continue;
                AppInfo info = (AppInfo) row;
                sessions.remove(e.getKey());
                PackageInfo pi = new PackageInfo();
                pi.packageName = info.getPackagename();
                pi.versionCode = info.getVersionCode();
                shadowOf(app.getPackageManager()).installPackage(pi);
                // A launcher activity named after the package plus ".Main" gives a later Open
                // press something to resolve to.
                ComponentName main = new ComponentName(pi.packageName, pi.packageName + ".Main");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pi.packageName)));
            }
        }
    }

    /**
     * Searches only the RecyclerView's attached children, so a row that is off screen or not yet
     * laid out gives null; rows are matched by the tagged AppInfo's package name.
     */
    private CirProButton rowButton(String pkg) {
        RecyclerView list = activity.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            CirProButton button = list.getChildAt(i).findViewById(R.id.install_btn);
            if (button != null && button.getTag() instanceof AppInfo && pkg.equals(((AppInfo) button.getTag()).getPackagename())) {
                return button;
            }
        }
        return null;
    }

    /**
     * One look per entry of PACKAGES, in that order, with "none" for a row not on screen.
     */
    private List<String> looks() {
        List<String> looks = new ArrayList<>();
        for (String pkg : PACKAGES) looks.add(look(rowButton(pkg)));
        return looks;
    }

    private int progress(String pkg) {
        return ((AppInfo) rowButton(pkg).getTag()).getDownloadWrapper().getProgress();
    }

    private CirProButton rowButtonWhenShown(String pkg) throws Exception {
        await(() -> rowButton(pkg) != null);
        return rowButton(pkg);
    }

    /** The button as it is drawn on the screen. */
    private static Bitmap drawn(CirProButton b) {
        // Sized to the view's current bounds; the view must be laid out, since createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        b.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The button's look: its state and the label that state draws. */
    private static String look(CirProButton b) {
        if (b == null) return "none";
        switch (b.getCurrentStateEnum()) {
            case COMPLETE:
                // Each labelled state reads its own text field, so IDLE with the label Retry gives
                // "IDLE:Retry".
                return "COMPLETE:" + b.successState.text;
            case TEXT:
                return "TEXT:" + b.textState.text;
            case IDLE:
                return "IDLE:" + b.labelState.text;
            default:
                // Other states, such as PROGRESS, give just the state name and a colon, as in
                // "PROGRESS:".
                return b.getCurrentStateEnum() + ":";
        }
    }
}
