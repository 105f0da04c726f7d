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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.BleCameraStandIn;
import standin.camera.WifiCameraStandIn;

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
import java.util.concurrent.TimeUnit;

/**
 * The start: the phone side of a run. It launches the manifest's launcher activity inside
 * Robolectric (the host) and then carries out typed commands, one a line, from a file named as the
 * first argument or from standard input, following what the app starts as Android would. It holds
 * no job logic of its own. Commands:
 *
 * <pre>
 * tap ID-OR-TEXT           click a view (id name or shown text; a list row by its text)
 * swipe ID-OR-TEXT left|right   fling across a view (a pager under it turns a page)
 * type ID TEXT             put text into an EditText
 * back                     press back
 * menu ID-OR-TITLE         pick an options-menu item
 * wait MS                  run the main looper and the clock for MS ms, firing due alarms
 * print                    the activity, its views (ids, texts, states), dialogs and toasts
 * screenshot FILE.png      save the current screen
 * start CLASS [k=v ...]    start an activity or service by class name, as the system would
 * wifi SSID | wifi off     set the phone's WiFi network
 * quit
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        System.setProperty("v360.ssdp.host", "127.0.0.1");
        try (java.net.DatagramSocket free = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("v360.ssdp.port", String.valueOf(free.getLocalPort()));
        }
        bleCamera = new BleCameraStandIn(app, wifiCamera.serial, wifiCamera.adminPin);
        out.println("camera " + wifiCamera.serial + ": WiFi on 127.0.0.1:" + wifiCamera.getPort()
                + ", Bluetooth " + BleCameraStandIn.BOARD_ADDRESS + " / " + BleCameraStandIn.CAMERA_ADDRESS
                + ", PIN " + wifiCamera.adminPin);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (name == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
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
            stack.get(i).controller.pause().stop().destroy();
        }
    }

    private boolean command(String verb, String arg) throws Exception {
        switch (verb) {
            case "tap":
                tap(arg);
                break;
            case "swipe": {
                String[] p = arg.split("\\s+");
                swipe(find(p[0]), p.length > 1 && p[1].equals("right"));
                break;
            }
            case "type": {
                String[] p = arg.split("\\s+", 2);
                View view = find(p[0]);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException("no text field " + p[0]);
                }
                ((EditText) view).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    top().activity().onBackPressed();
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
            case "wifi":
                wifi(arg);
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
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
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
                    stack.remove(stack.size() - 1).controller.pause().stop().destroy();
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

    /** Runs the main looper until nothing the app started or finished is left to follow. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            bleCamera.pump();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName target = next.resolveActivity(app.getPackageManager());
                if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                    out.println("(outside the app) " + next);
                    continue;
                }
                next.setComponent(target);
                Entry caller = stack.isEmpty() ? null : top();
                launch(next, caller);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.activity().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    e.controller.pause().stop().destroy();
                    if (e.caller != null && stack.contains(e.caller)) {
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

    private final List<Service> services = new ArrayList<>();

    private void startService(Intent intent) throws ClassNotFoundException {
        ComponentName target = intent.getComponent();
        if (target == null) {
            out.println("(implicit service intent) " + intent);
            return;
        }
        Class<?> cls = Class.forName(target.getClassName());
        for (Service s : services) {
            if (s.getClass().equals(cls)) {
                s.onStartCommand(intent, 0, 1);
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Service s = Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1).get();
        services.add(s);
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

    private void wifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean on = !ssid.equals("off");
        WifiInfo info = ShadowWifiInfo.newInstance();
        NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        if (on) {
            shadowOf(info).setSSID("\"" + ssid + "\"");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setNetworkId(1);
        }
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) (on ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED)));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, network));
    }

    // ---- the screen

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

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

    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(key, "id", "android");
        }
        for (View root : roots()) {
            View found = id != 0 ? root.findViewById(id) : null;
            if (found != null && found.isShown()) {
                return found;
            }
            found = findByText(root, key);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing shown called " + key);
    }

    private static View findByText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String key) {
        View view = find(key);
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                v.setPressed(true);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                v.setPressed(false);
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                press(v);
                return;
            }
        }
        View inner = clickableInside(view);
        press(inner != null ? inner : view);
    }

    /** Clicks the view while it is pressed, as a finger's touch does. */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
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

    /** A finger drawn across the view: a ViewPager in or around it is dragged a page's width. */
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
        float y = view.getHeight() / 2f;
        float from = right ? view.getWidth() * 0.1f : view.getWidth() * 0.9f;
        float to = right ? view.getWidth() * 0.9f : view.getWidth() * 0.1f;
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

    private void menu(String key) {
        Activity activity = top().activity();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (id == 0 && menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (key.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    id = item.getItemId();
                }
            }
        }
        if (id == 0) {
            throw new IllegalArgumentException("no menu item " + key);
        }
        MenuItem item = menu != null ? menu.findItem(id) : null;
        if (item != null) {
            activity.onOptionsItemSelected(item);
        } else {
            shadowOf(activity).clickMenuItem(id);
        }
    }

    private void print() {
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
    }

    private void printView(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view.getId() != View.NO_ID) {
            try {
                line.append('#').append(view.getResources().getResourceEntryName(view.getId())).append(' ');
            } catch (RuntimeException e) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append("\" ");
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
