package host;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the start command: runs the app as a phone would (the manifest's Application, then its
 * launcher activity), after the stand-in servers are up (see {@link Servers}). It prints each screen and
 * writes a PNG of it to target/screens; the steps given in -Dsteps ("click ID", "type ID TEXT", "back",
 * "wait MS", separated by ';') drive it, on shown views only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ActivityManager.RunningTaskInfo task;
    private int shots;

    @BeforeClass
    public static void servers() {
        Servers.get();
    }

    @Test
    public void run() throws Exception {
        Servers.pointAppAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        bindServices(app);
        // the user allows what the app asks for, and the phone has a fix (Phuket)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(7.8804);
        fix.setLongitude(98.3923);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        task = taskAndWifi(app);
        playsAudio();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle(500);
        show();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("== step: " + step);
            String[] w = step.split("\\s+", 3);
            Activity top = top();
            switch (w[0]) {
                case "click": tap(find(top, w[1])); break;
                case "type": editText(find(top, w[1])).setText(w.length > 2 ? w[2] : ""); break;
                case "back": top.onBackPressed(); break;
                case "wait": settle(Long.parseLong(w[1])); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            settle(300);
            show();
        }
    }

    /** What a phone has for any app: its task in the running-task list (returned: its top follows the screens) and a connected Wi-Fi network. */
    public static ActivityManager.RunningTaskInfo taskAndWifi(Context app) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the name a phone's network has; the shadow leaves it out
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return task;
    }

    /** A phone's player reads a clip's length from its file: AMR (what the app records) is a 6-byte header, then 20 ms frames. */
    public static void playsAudio() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int ms = 0;
            try (DataInputStream in = new DataInputStream(new FileInputStream((String) ReflectionHelpers.getField(source, "dataSource")))) {
                byte[] magic = new byte[6];
                in.readFully(magic);
                if (!"#!AMR\n".equals(new String(magic, StandardCharsets.US_ASCII))) return null;
                for (int b; (b = in.read()) >= 0; ms += 20) in.skipBytes(AMR_FRAME[(b >> 3) & 15]);
            } catch (IOException e) {
                return null; // no such file: the player can't play it
            }
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    /** AMR-NB frame payload bytes by frame type (the header byte's bits 3-6). */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /** As the system does, hands a bound service's binder to whoever binds it. */
    private static void bindServices(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo s : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            ComponentName name = new ComponentName(app, cls);
            Service service = Robolectric.buildService(cls).create().get();
            IBinder binder = service.onBind(new Intent().setComponent(name));
            if (binder != null) shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        task.topActivity = top().getComponentName();
    }

    /** Runs the main looper for ms of clock time, and as much real time (as on a phone), opening started activities and dropping finished ones. */
    private void settle(long ms) throws Exception {
        long step = 100;
        for (long t = 0; t <= ms; t += step) {
            String ended = null;
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            } catch (SecurityException e) { // see Servers: the app ended its process
                if (!e.getMessage().startsWith("the app ended its process")) throw e;
                ended = e.getMessage();
            }
            Thread.sleep(step);
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null && ended == null) open(next);
                else if (next != null) System.out.println("== to another app: " + next.getAction() + " " + next.toUri(0));
            }
            if (ended != null) {
                System.out.println("== " + ended);
                stack.clear();
                return;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
                if (!stack.isEmpty()) task.topActivity = top().getComponentName();
            }
            if (stack.isEmpty()) return;
        }
    }

    /** The first shown view with this id (it and its parents visible, in a window): the dialog's, else the activity's. */
    private View find(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        Dialog d = dialogOf(a);
        View v = id == 0 || d == null ? null : shown(d.getWindow().getDecorView(), id);
        if (v == null && id != 0) v = shown(a.getWindow().getDecorView(), id);
        if (v != null && v.isShown()) return v;
        if (id != 0 && (a.findViewById(id) != null || d != null && d.findViewById(id) != null)) {
            throw new IllegalArgumentException("view " + idName + " is not shown on " + a.getClass().getSimpleName());
        }
        throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
    }

    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap: Android gives it to the view or, where that takes no clicks, to the nearest one around it that does. */
    private static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The newest dialog showing over this activity, if any. */
    private static Dialog dialogOf(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c == a ? d : null;
    }

    /** The field itself, or the first one inside a view that wraps it. */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = editText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== screen: (app closed)");
            return;
        }
        Activity a = top();
        View root = a.getWindow().getDecorView();
        System.out.println("== screen: " + a.getClass().getName());
        print(root);
        Dialog d = dialogOf(a);
        if (d != null) {
            System.out.println("== dialog: " + d.getClass().getName());
            print(d.getWindow().getDecorView());
        }
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png.getPath());
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String name = v.getId() > 0 ? safeName(v) : "-";
                System.out.println("   [" + name + "] " + t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }
}
