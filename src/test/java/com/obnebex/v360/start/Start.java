package com.obnebex.v360.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.obnebex.v360.fragments.timer.LiveTestSupport;
import com.obnebex.v360.views.video.MediaView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import standin.camera.BleCameraStandIn;
import standin.camera.WifiCameraStandIn;
import standin.phone.PhoneMedia;
import standin.phone.ShadowGles20;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the phone side of a run. It launches the manifest's launcher activity inside
 * Robolectric (the host) and then carries out typed commands, one a line, from a file named as the
 * first argument or from standard input, following what the app starts as Android would. It holds
 * no job logic of its own and acts as a finger would: only the top window (an open dialog is modal) is
 * reached, a disabled view takes no touch, lists scroll to the row. Commands:
 *
 * <pre>
 * tap ID-OR-TEXT [N]       click a view (id name or shown text, the Nth shown match; a list row by its text, scrolled to)
 * longtap ID-OR-TEXT [N]   long-press it (a list row starts its selection mode)
 * swipe ID-OR-TEXT left|right   fling across a view (a pager under it turns a page, a seek bar's thumb moves)
 * type ID TEXT             put text into an EditText (${name} is the system property, e.g. ${v360.camera.port})
 * back                     press back
 * menu ID-OR-TITLE         pick a shown options-menu or popup item
 * wait MS                  run the main looper and the clock for MS ms, firing due alarms
 * print                    the activity, its views (ids, texts, states, web addresses), dialogs and toasts
 * screenshot FILE.png      save the current screen
 * start CLASS [k=v ...]    start an activity or service by class name, as the system would
 * view ADDRESS TYPE        another app opens a file: a VIEW of that address (a path or a URI) and type
 * wifi SSID | wifi off     join a WiFi network, or switch WiFi off
 * drop                     the camera's Bluetooth links drop
 * quit
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowGles20.class, PhoneMedia.Codec.class, PhoneMedia.Egl.class,
        PhoneMedia.EglExt.class, PhoneMedia.Extractor.class, PhoneMedia.Retriever.class, PhoneMedia.Player.class,
        PhoneMedia.NativeSurface.class, PhoneMedia.Muxer.class})
public class Start {

    private static final PrintStream out = System.out;

    /** One activity on the back stack. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private BleCameraStandIn bleCamera;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        if (args.length > 0) {
            System.setProperty("start.commands", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The camera: its WiFi side on loopback, its Bluetooth side on the phone's Bluetooth shadows.
        // The fixed addresses the app names (the camera's access point, the SSDP group) point here.
        WifiCameraStandIn wifiCamera = new WifiCameraStandIn(0);
        System.setProperty("v360.camera.host", "127.0.0.1");
        System.setProperty("v360.camera.port", String.valueOf(wifiCamera.getPort()));
        System.setProperty("v360.ssdp.host", "239.255.0.36");
        System.setProperty("v360.ssdp.port", String.valueOf(wifiCamera.answerSsdp("239.255.0.36")));
        System.setProperty("v360.ssdp.interface",
                java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getLoopbackAddress()).getName());
        bleCamera = new BleCameraStandIn(app, wifiCamera.serial, wifiCamera.adminPin);
        out.println("camera " + wifiCamera.serial + ": WiFi on 127.0.0.1:" + wifiCamera.getPort()
                + ", Bluetooth " + BleCameraStandIn.BOARD_ADDRESS + " / " + BleCameraStandIn.CAMERA_ADDRESS
                + ", PIN " + wifiCamera.adminPin);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(true);
        Robolectric.buildContentProvider(PhoneMedia.Store.class).create("media");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (name == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        ShadowChoreographer.setPaused(true);
        launch(new Intent(launcher).setClassName(app, name), null);
        settle();
        out.println("started " + name);

        String file = System.getProperty("start.commands");
        BufferedReader in = new BufferedReader(file != null && !file.isEmpty()
                ? new FileReader(file) : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            try {
                if (!command(parts[0], arg)) {
                    break;
                }
            } catch (Exception | Error e) {
                out.println("error: " + e);
                e.printStackTrace(out);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            destroy(stack.get(i));
        }
    }

    private boolean command(String verb, String arg) throws Exception {
        switch (verb) {
            case "tap":
            case "longtap": {
                String[] p = arg.split("\\s+(?=\\d+$)");
                View view;
                try {
                    view = find(p[0], p.length > 1 ? Integer.parseInt(p[1]) : 1);
                } catch (IllegalArgumentException e) {
                    // Not on the screen: a tap on a notification of that title sends its content intent.
                    android.app.Notification notification = notification(p[0]);
                    if (notification == null || !verb.equals("tap")) {
                        throw e;
                    }
                    notification.contentIntent.send();
                    break;
                }
                if (verb.equals("tap")) {
                    tap(view);
                } else {
                    longTap(view);
                }
                break;
            }
            case "swipe": {
                String[] p = arg.split("\\s+");
                swipe(find(p[0], 1), p.length > 1 && p[1].equals("right"));
                break;
            }
            case "type": {
                String[] p = arg.split("\\s+", 2);
                View view = find(p[0], 1);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException("no text field " + p[0]);
                }
                if (!view.isEnabled()) {
                    ignored(view);
                    break;
                }
                String text = p.length > 1 ? p[1] : "";
                java.util.regex.Matcher property = java.util.regex.Pattern.compile("\\$\\{([^}]+)}").matcher(text);
                StringBuffer typed = new StringBuffer();
                while (property.find()) {
                    property.appendReplacement(typed, java.util.regex.Matcher.quoteReplacement(System.getProperty(property.group(1), "")));
                }
                property.appendTail(typed);
                ((EditText) view).setText(typed.toString());
                break;
            }
            case "back":
                Dialog dialog = topDialog();
                for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                    android.view.KeyEvent key = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(key);
                    } else if (!stack.isEmpty()) {
                        top().activity().dispatchKeyEvent(key);
                    }
                }
                break;
            case "menu":
                menu(arg);
                break;
            case "wait":
                advance(Long.parseLong(arg));
                break;
            case "print":
                print();
                break;
            case "screenshot":
                screenshot(new File(arg));
                break;
            case "start":
                startByName(arg);
                break;
            case "view":
                view(arg);
                break;
            case "wifi":
                wifi(arg);
                break;
            case "drop":
                bleCamera.dropLinks();
                break;
            case "quit":
                return false;
            default:
                out.println("unknown command " + verb);
        }
        settle();
        return true;
    }

    // ---- following the app as Android would

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private void launch(Intent intent, Entry caller) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().getClass().equals(cls)) {
                continue;
            }
            boolean reuse = false;
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() - 1 > i) {
                    destroy(stack.remove(stack.size() - 1));
                }
                reuse = true;
            } else if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                if (i != stack.size() - 1) {
                    top().controller.pause().stop();
                    stack.remove(i);
                    stack.add(e);
                    e.controller.restart();
                }
                reuse = true;
            } else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && i == stack.size() - 1) {
                reuse = true;
            }
            if (reuse) {
                e.controller.pause().newIntent(intent).resume();
                return;
            }
            break;
        }
        if (!stack.isEmpty()) {
            top().controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) {
            top().controller.stop();
        }
        stack.add(new Entry(controller, intent, caller));
    }

    /** Ends an activity from the stage it is in (one that paused itself is not paused again). */
    private static void destroy(Entry e) {
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(e.activity());
        if (stage == Stage.RESUMED) {
            e.controller.pause();
        }
        if (stage == Stage.RESUMED || stage == Stage.PAUSED) {
            e.controller.stop();
        }
        e.controller.destroy();
    }

    /** Runs the main looper until nothing the app started or finished is left to follow. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            bleCamera.pump();
            shadowOf(Looper.getMainLooper()).idle();
            for (View root : roots()) {
                giveSurfaces(root);
            }
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName target = next.resolveActivity(app.getPackageManager());
                if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                    outside(next);
                    continue;
                }
                next.setComponent(target);
                Entry caller = stack.isEmpty() ? null : top();
                launch(next, caller);
                changed = true;
            }
            // The media scanner: a file handed to it is listed in the media store.
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
                Intent broadcast = broadcasts.get(broadcastsSeen);
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
                    PhoneMedia.Store.scan(new File(broadcast.getData().getPath()));
                }
            }
            Intent service;
            int binds = shadowOf(app).getBoundServiceConnections().size() - bindsSeen;
            bindsSeen += binds;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // A bind is recorded as a start too: one Robolectric bound itself, or a plain intent
                // (no extras) to a service that a bind or a start already runs.
                if (boundService(service, false) != null || (binds > 0 && service.getExtras() == null
                        && (running(service) != null || boundService(service, true) != null))) {
                    binds--;
                    continue;
                }
                startService(service);
                changed = true;
            }
            // A service ends once it stops itself or the app stops it.
            List<Service> stopped = new ArrayList<>();
            Intent stop;
            while ((stop = shadowOf(app).getNextStoppedService()) != null) {
                stopped.add(running(stop));
            }
            for (Service s : new ArrayList<>(services)) {
                if (shadowOf(s).isStoppedBySelf() || stopped.contains(s)) {
                    services.remove(s);
                    s.onDestroy();
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.activity().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    destroy(e);
                    if (e.caller != null && stack.contains(e.caller) && startedForResult(e.intent)) {
                        shadowOf(e.caller.activity()).receiveResult(e.intent,
                                shadowOf(e.activity()).getResultCode(), shadowOf(e.activity()).getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        top().controller.restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Whether the intent was started with a request code: Android delivers a result only then. */
    private static boolean startedForResult(Intent intent) {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        java.util.Map<?, ?> requests = ReflectionHelpers.getField(instrumentation, "intentRequestCodeMap");
        Object request = requests.get(new Intent.FilterComparison(intent));
        return request != null && (int) ReflectionHelpers.getField(request, "requestCode") >= 0;
    }

    /**
     * An intent that leaves the app, as the other app would receive it: a chooser's target, its action,
     * address, type, subject, text and streams; a file stream is copied to target/start-shared.
     */
    private void outside(Intent intent) throws java.io.IOException {
        StringBuilder line = new StringBuilder("(outside the app) ").append(intent.getAction());
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && target != null) {
            line.append(" \"").append(intent.getCharSequenceExtra(Intent.EXTRA_TITLE)).append("\" → ").append(target.getAction());
        } else {
            target = intent;
        }
        if (target.getData() != null) {
            line.append(" ").append(target.getData());
        }
        if (target.getType() != null) {
            line.append(" type ").append(target.getType());
        }
        for (String extra : new String[] {Intent.EXTRA_EMAIL, Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
            Object value = target.getExtras() == null ? null : target.getExtras().get(extra);
            if (value != null) {
                line.append(" ").append(extra.substring(extra.lastIndexOf('.') + 1).toLowerCase())
                        .append(" \"").append(value instanceof String[] ? String.join(", ", (String[]) value) : value).append('"');
            }
        }
        out.println(line);
        Object streams = target.getExtras() == null ? null : target.getExtras().get(Intent.EXTRA_STREAM);
        for (Object stream : streams instanceof List ? (List<?>) streams : Arrays.asList(streams)) {
            if (stream instanceof android.net.Uri) {
                android.net.Uri uri = (android.net.Uri) stream;
                File copy = new File("target/start-shared", uri.getLastPathSegment());
                copy.getParentFile().mkdirs();
                try (java.io.InputStream from = "file".equals(uri.getScheme())
                        ? new java.io.FileInputStream(uri.getPath()) : app.getContentResolver().openInputStream(uri)) {
                    java.nio.file.Files.copy(from, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                out.println("  stream " + stream + " → " + copy.getPath() + " (" + copy.length() + " bytes)");
            }
        }
    }

    private final java.util.Set<MediaView> surfaced = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The window's part: a shown GL view gets its surface, as the render thread reports it on a phone. */
    private void giveSurfaces(View root) {
        List<View> views = new ArrayList<>();
        collect(root, MediaView.class::isInstance, views);
        for (View view : views) {
            if (surfaced.add((MediaView) view)) {
                LiveTestSupport.createSurface((MediaView) view);
            }
        }
    }

    private final List<Service> services = new ArrayList<>();
    private int bindsSeen;
    private int broadcastsSeen;

    private Service running(Intent intent) {
        for (Service s : services) {
            if (intent.getComponent() != null && s.getClass().getName().equals(intent.getComponent().getClassName())) {
                return s;
            }
        }
        return null;
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        ComponentName target = intent.getComponent();
        if (target == null) {
            out.println("(implicit service intent) " + intent);
            return;
        }
        Class<?> cls = Class.forName(target.getClassName());
        Service bound = boundService(intent, true);
        if (bound != null) {
            bound.onStartCommand(intent, 0, 1);
            return;
        }
        Service running = running(intent);
        if (running != null) {
            running.onStartCommand(intent, 0, 1);
            return;
        }
        @SuppressWarnings("unchecked")
        Service s = Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1).get();
        services.add(s);
        // Later binds reach this running service, as on a phone.
        shadowOf(app).setComponentNameAndServiceForBindService(target, s.onBind(intent));
    }

    /**
     * The service Robolectric created for a bind: with anyComponent, any running one of the intent's
     * component; else only the one bound with this very intent (a bind is recorded as a start too).
     */
    private static Service boundService(Intent intent, boolean anyComponent) {
        Object shadow = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        Object real = ReflectionHelpers.getField(shadow, "realBoundServices");
        if (real == null) {
            return null;
        }
        java.util.Map<?, ?> records = ReflectionHelpers.getField(real, "records");
        for (Object record : records.values()) {
            Service service = ReflectionHelpers.getField(record, "service");
            if (anyComponent && intent.getComponent() != null
                    && intent.getComponent().equals(ReflectionHelpers.getField(record, "component"))) {
                return service;
            }
            java.util.Map<?, ?> binders = ReflectionHelpers.getField(record, "binders");
            for (Object key : binders.keySet()) {
                if (((Intent.FilterComparison) key).getIntent() == intent) {
                    return service;
                }
            }
        }
        return null;
    }

    private void startByName(String arg) throws Exception {
        String[] p = arg.split("\\s+");
        Intent intent = new Intent().setClassName(app, p[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String kv : Arrays.copyOfRange(p, 1, p.length)) {
            String[] pair = kv.split("=", 2);
            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        if (Service.class.isAssignableFrom(Class.forName(p[0]))) {
            app.startService(intent);
        } else {
            app.startActivity(intent);
        }
    }

    /**
     * Another app opens a file as a file manager or gallery does: a VIEW of its address (a plain path is
     * a file: address) and type, which Android hands to the activity whose intent filter takes it.
     */
    private void view(String arg) {
        String[] p = arg.split("\\s+");
        android.net.Uri uri = android.net.Uri.parse(p[0]);
        if (uri.getScheme() == null) {
            uri = android.net.Uri.fromFile(new File(p[0]).getAbsoluteFile());
        }
        app.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, p.length > 1 ? p[1] : null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** Lets the clock and the main looper run, with real time for the app's worker threads. */
    private void advance(long ms) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (long done = 0; done < ms; done += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ShadowAlarmManager shadowAlarms = shadowOf(alarms);
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowAlarms.getScheduledAlarms())) {
                if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                    shadowAlarms.fireAlarm(alarm);
                }
            }
            settle();
        }
    }

    /** The phone's WiFi switch and network: `off` switches WiFi off, an SSID switches it on and joins that network. */
    private void wifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean on = !ssid.equals("off");
        WifiInfo info = ShadowWifiInfo.newInstance();
        NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        if (on) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setNetworkId(1);
        }
        int previous = wifi.getWifiState();
        wifi.setWifiEnabled(on);
        if (wifi.getWifiState() != previous) {
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState())
                    .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
        }
        shadowOf(wifi).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) (on ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED)));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, network));
        if (!on) {
            // WiFi off: the last scan's results are gone.
            shadowOf(wifi).setScanResults(new ArrayList<>());
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
    }

    // ---- the screen

    /** The shown dialog on top: one of the top activity's (a covered activity's dialogs are covered too). */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || (!stack.isEmpty() && owner == top().activity()))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The shown windows, the top one first: the open dialog, the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(top().activity().getWindow().getDecorView());
        }
        return roots;
    }

    /** One frame: the screen is laid out and drawn as the last command left it. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * The Nth shown view with this id name, or else with this text, in the window a finger reaches (the
     * open dialog, which is modal, else the activity). A list that holds more rows than it has laid out
     * is scrolled through until the view shows, as a finger scrolls before it taps.
     */
    private View find(String key, int nth) {
        frame();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(key, "id", "android");
        }
        List<View> roots = roots();
        List<View> matches = new ArrayList<>();
        if (!roots.isEmpty()) {
            collect(roots.get(0), called(id, key), matches);
            List<View> lists = new ArrayList<>();
            collect(roots.get(0), android.widget.AbsListView.class::isInstance, lists);
            for (int i = 0; i < lists.size() && matches.size() < nth; i++) {
                android.widget.AbsListView list = (android.widget.AbsListView) lists.get(i);
                int first = list.getFirstVisiblePosition();
                int step = Math.max(list.getChildCount() - 1, 1);
                for (int position = 0; list.getChildCount() < list.getCount() && position < list.getCount()
                        && matches.size() < nth; position += step) {
                    list.setSelection(position);
                    frame();
                    matches.clear();
                    collect(roots.get(0), called(id, key), matches);
                }
                if (matches.size() < nth) {
                    list.setSelection(first);
                    frame();
                }
            }
        }
        if (matches.size() < nth) {
            throw new IllegalArgumentException("nothing shown called " + key + (nth > 1 ? " #" + nth : ""));
        }
        return matches.get(nth - 1);
    }

    /** The shown views in the tree that the test takes, in drawing order. */
    private static void collect(View view, java.util.function.Predicate<View> test, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    /** A view by id, or a text view showing this text. */
    private static java.util.function.Predicate<View> called(int id, String text) {
        return view -> (id != 0 && view.getId() == id)
                || (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText())));
    }

    private void tap(View view) {
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!rowEnabled(list, position)) {
                    ignored(view);
                    return;
                }
                v.setPressed(true);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                v.setPressed(false);
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners() || listensForTouches(v)) {
                press(v);
                return;
            }
        }
        View inner = clickableInside(view);
        press(inner != null ? inner : view);
    }

    private void longTap(View view) {
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AbsListView) {
                android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                if (position != AdapterView.INVALID_POSITION) {
                    if (!rowEnabled(list, position)) {
                        ignored(view);
                        return;
                    }
                    ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "performLongPress",
                            ReflectionHelpers.ClassParameter.from(View.class, v),
                            ReflectionHelpers.ClassParameter.from(int.class, position),
                            ReflectionHelpers.ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
                    return;
                }
            }
            if (v.isLongClickable()) {
                view = v;
                break;
            }
        }
        if (view.isEnabled()) {
            view.performLongClick();
        } else {
            ignored(view);
        }
    }

    /** A list takes a finger on a row only while the list and the adapter's row are enabled. */
    private static boolean rowEnabled(AdapterView<?> list, int position) {
        android.widget.Adapter adapter = list.getAdapter();
        return list.isEnabled() && (!(adapter instanceof android.widget.ListAdapter) || position < 0
                || ((android.widget.ListAdapter) adapter).isEnabled(position));
    }

    /** A disabled view takes the finger's touch and does nothing. */
    private static void ignored(View view) {
        out.println("ignored: " + name(view) + " is disabled");
    }

    private static String name(View view) {
        String id = idName(view);
        return id != null ? id : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.getClass().getSimpleName();
    }

    /** "#" and the view's id name, or null for a view with no named id. */
    private static String idName(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id with no name
            }
        }
        return null;
    }

    /**
     * Clicks the view while it is pressed, as a finger's touch does; a disabled view is not clicked. A
     * view that listens for touches gets the finger's touch itself, down and up at its centre.
     */
    private static void press(View view) {
        if (!view.isEnabled()) {
            ignored(view);
            return;
        }
        if (listensForTouches(view)) {
            long down = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                        view.getWidth() / 2f, view.getHeight() / 2f, 0));
            }
            return;
        }
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static boolean listensForTouches(View view) {
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        return listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null;
    }

    /** The first shown view under this one that takes clicks (a widget's own button made in code). */
    private static View clickableInside(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isShown() && (child.isClickable() || child.hasOnClickListeners())) {
                    return child;
                }
                View found = clickableInside(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger drawn across the view: a ViewPager in or around it is dragged a page's width, a seek bar's
     * thumb a quarter of the bar.
     */
    private void swipe(View view, boolean right) {
        android.support.v4.view.ViewPager pager = findPager(view);
        for (View v = view; pager == null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.support.v4.view.ViewPager) {
                pager = (android.support.v4.view.ViewPager) v.getParent();
            }
        }
        if (pager != null && pager.beginFakeDrag()) {
            float step = (right ? 1 : -1) * pager.getWidth() / 10f;
            for (int i = 0; i < 10; i++) {
                pager.fakeDragBy(step);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            pager.endFakeDrag();
            return;
        }
        if (!view.isEnabled()) {
            ignored(view);
            return;
        }
        float y = view.getHeight() / 2f;
        float from = right ? view.getWidth() * 0.1f : view.getWidth() * 0.9f;
        float to = right ? view.getWidth() * 0.9f : view.getWidth() * 0.1f;
        if (view instanceof android.widget.AbsSeekBar) {
            // A finger on the thumb, drawn a quarter of the bar's width.
            android.widget.AbsSeekBar bar = (android.widget.AbsSeekBar) view;
            from = bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().exactCenterX();
            to = from + (right ? 1 : -1) * view.getWidth() / 4f;
        }
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, to, y, 0));
    }

    private static android.support.v4.view.ViewPager findPager(View view) {
        if (view instanceof android.support.v4.view.ViewPager) {
            return (android.support.v4.view.ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.v4.view.ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Picks a shown, enabled item of the open popup menu, or else of the activity's options menu as
     * the window does; an item that neither shows is not picked.
     */
    private void menu(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = findItem(popup.getMenu(), key, id);
            if (item != null) {
                if (menuItemEnabled(item)) {
                    popup.dismiss();
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                }
                return;
            }
        }
        Activity activity = top().activity();
        Menu menu = topDialog() == null ? optionsMenu(activity) : null;
        MenuItem item = menu != null ? findItem(menu, key, id) : null;
        if (item == null) {
            throw new IllegalArgumentException("no menu item " + key + " is shown");
        }
        if (menuItemEnabled(item)) {
            activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        }
    }

    /** The options menu the action bar shows (its items and overflow), else the one the activity last made. */
    private static Menu optionsMenu(Activity activity) {
        List<View> bars = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), view -> view instanceof android.support.v7.widget.ActionMenuView
                && view.getParent() instanceof android.support.v7.widget.Toolbar, bars);
        return bars.isEmpty() ? shadowOf(activity).getOptionsMenu() : ((android.support.v7.widget.ActionMenuView) bars.get(0)).getMenu();
    }

    private static boolean menuItemEnabled(MenuItem item) {
        if (!item.isEnabled()) {
            out.println("ignored: menu item " + item.getTitle() + " is disabled");
        }
        return item.isEnabled();
    }

    /** The visible item of this id or title, in the menu or a visible item's sub-menu. */
    private static MenuItem findItem(Menu menu, String key, int id) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.getItemId() == id || key.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem inner = findItem(item.getSubMenu(), key, id);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private void print() {
        frame();
        if (stack.isEmpty()) {
            out.println("no activity");
        } else {
            out.println("activity " + top().activity().getClass().getName());
            printView(top().activity().getWindow().getDecorView(), "  ");
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.println("dialog " + dialog.getClass().getSimpleName());
            printView(dialog.getWindow().getDecorView(), "  ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (!toasts.isEmpty()) {
            out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Service s : services) {
            out.println("service " + s.getClass().getName());
        }
        for (android.app.Notification n : notifications()) {
            out.println("notification \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
        }
    }

    private List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The shown notification of that title that opens something. */
    private android.app.Notification notification(String title) {
        for (android.app.Notification n : notifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                    && n.contentIntent != null) {
                return n;
            }
        }
        return null;
    }

    private void printView(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        String id = idName(view);
        if (id != null) {
            line.append(id).append(' ');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            line.append("error \"").append(((TextView) view).getError()).append("\" ");
        }
        if (view instanceof android.webkit.WebView) {
            line.append("url \"").append(((android.webkit.WebView) view).getUrl()).append("\" ");
        }
        if (view instanceof android.widget.SeekBar) {
            line.append("progress ").append(((android.widget.SeekBar) view).getProgress()).append('/')
                    .append(((android.widget.SeekBar) view).getMax()).append(' ');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? "[checked] " : "[unchecked] ");
        }
        if (!view.isEnabled()) {
            line.append("[disabled] ");
        }
        if (line.length() > 0) {
            out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + (line.length() > 0 ? "  " : ""));
            }
        }
    }

    private void screenshot(File file) throws Exception {
        List<View> roots = roots();
        View base = roots.get(roots.size() - 1);
        int w = Math.max(base.getWidth(), 1);
        int h = Math.max(base.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        if (roots.size() > 1) {
            View dialog = roots.get(0);
            canvas.save();
            canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
            canvas.drawColor(0x80000000);
            dialog.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("saved " + file.getAbsolutePath());
    }
}
