/*
 * Stand-in for the device and the game page around MainActivity, under Robolectric: it starts
 * the app from the launcher intent as a fresh process, answers its permission request, switches
 * the network, makes the page's calls on the WebView's `native` object and its requests through
 * the WebView's client, plays DownloadManager, and lets the app's threads and main looper finish
 * after each step, printing what the app shows. The start (Start) and the tests drive the app
 * through it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.gjyxfz.lky.R;
import com.mivivan.myapplication.GameSysWebView;
import com.mivivan.myapplication.Gloable;
import com.mivivan.myapplication.MainActivity;
import com.mivivan.myapplication.SdkWrap;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Device {
    /**
     * A real new process reloads every class. Here only non-final static fields of the STATEFUL
     * classes are reset, to values captured at the first Device, with collections and maps emptied
     * in place. Final statics and other classes keep their state.
     */
    private static final Map<Field, Object> FRESH = new HashMap<>();
    private static final Class<?>[] STATEFUL = {Gloable.class, MainActivity.class, SdkWrap.class, WebViewUrlProtocol.class};

    public final PrintStream out;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Each JavaScript string the app sent to the page, each URL the WebView loaded. */
    public final List<String> scripts = new ArrayList<>();
    public final List<String> loaded = new ArrayList<>();
    /** Each activity the app started. */
    public final List<Intent> started = new ArrayList<>();
    /** The status the app passed to System.exit, null while it runs. */
    public Integer exitStatus;
    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final NetworkInfo network;
    private String lastScript;
    private String lastUrl;
    private int dialogsSeen;
    private int toastsSeen;

    /** Starts the app as a new process would: fresh static state, the launcher intent, onCreate to onResume. */
    public Device(PrintStream out) {
        this.out = out;
        refuseExit();
        freshProcess();
        if (out != null) ShadowLog.stream = out;
        // A random ANDROID_ID for each Device, whereas a real device keeps one value across starts
        // of the same install.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher);
        activity = controller.get();
        run(controller::setup);
    }

    /** The app started as freshly installed: no permission granted yet. */
    public static Device installed(PrintStream out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return new Device(out);
    }

    /** The app as freshly installed, started with its server addresses on this server, permissions allowed. */
    public static Device started(GameServer server, PrintStream out) throws Exception {
        Device device = installed(out);
        device.pointAt(server);
        device.answerPermissions(true);
        return device;
    }

    public void pointAt(GameServer server) {
        Gloable.appinfo.put("auditUrl", server.base() + "/api/game/audit");
        Gloable.appinfo.put("loginUrl", server.base() + "/login-server/login/");
        Gloable.appinfo.put("orderUrl", server.base() + "/login-server/order/");
    }

    /** The user taps Allow (or Deny) on the permission request the app made. */
    public void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        print("permissions " + (allow ? "allowed: " : "denied: ") + String.join(", ", request.requestedPermissions));
        run(() -> activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results));
    }

    /**
     * Going online again restores the NetworkInfo that was active when the Device was built.
     */
    public void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
    }

    /** The page calls method on the `native` object with these arguments; returns what it returned. */
    public Object call(String method, Object... args) {
        Object bridge = shadowOf(webView()).getJavascriptInterface("native");
        Object[] result = new Object[1];
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                run(() -> result[0] = m.invoke(bridge, args));
                return result[0];
            }
        }
        throw new IllegalArgumentException("no native." + method + " with " + args.length + " arguments");
    }

    public Object call(String method, JSONArray args) {
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) values[i] = args.isNull(i) ? null : args.opt(i).toString();
        return call(method, values);
    }

    /** The page requests url: the WebView's client answers it, or null leaves it to the network. */
    public WebResourceResponse fetch(String url) {
        WebResourceResponse[] response = new WebResourceResponse[1];
        run(() -> response[0] = shadowOf(webView()).getWebViewClient().shouldInterceptRequest(webView(), url));
        return response[0];
    }

    /** The page navigates to url: the WebView's client decides where it opens. */
    public void navigate(String url) {
        run(() -> shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url));
    }

    /** Taps a button of the dialog shown last: ok/yes is the positive one, cancel/no the negative one. */
    public void tap(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean yes = button.equals("ok") || button.equals("yes");
        run(() -> {
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                dialog.findViewById(yes ? R.id.net_tip_yes : R.id.net_tip_no).performClick();
            }
        });
    }

    public void back() {
        run(activity::onBackPressed);
    }

    public GameSysWebView webView() {
        ViewGroup content = activity.findViewById(R.id.gameX5WebViewContent);
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GameSysWebView) return (GameSysWebView) content.getChildAt(i);
        }
        return null;
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs a step of the device or page, then lets the app finish what it started. */
    public void run(Step step) {
        try {
            step.run();
        } catch (Throwable e) {
            if (!exited(e)) throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        settle();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Lets the app's threads and its main looper finish, printing what the app shows meanwhile. */
    public void settle() {
        Looper main = Looper.getMainLooper();
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && exitStatus == null && System.currentTimeMillis() < deadline) {
            if (!shadowOf(main).isIdle()) {
                quiet = 0;
                try {
                    shadowOf(main).runOneTask();
                } catch (Throwable e) {
                    if (!exited(e)) throw e;
                }
                report();
            } else if (busy() || completeDownloads()) {
                quiet = 0;
                pause(10);
            } else {
                quiet++;
                pause(10);
            }
        }
        report();
    }

    private boolean busy() {
        if (((java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) return true;
        if (WebViewUrlProtocol.threadPoolExecutor.getActiveCount() > 0) return true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Thread-") && !before.contains(t)) return true;
        }
        return false;
    }

    /** DownloadManager: fetches each download the app enqueued and broadcasts its completion. */
    private boolean completeDownloads() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        boolean any = false;
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            any = true;
            int status = DownloadManager.STATUS_FAILED;
            File file = new File(shadowOf(request).getDestination().getPath());
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                file.getParentFile().mkdirs();
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    in.transferTo(fout);
                }
                status = DownloadManager.STATUS_SUCCESSFUL;
            } catch (Exception e) {
                print("download failed: " + e);
            }
            shadowOf(request).setStatus(status);
            print("download: " + shadowOf(request).getUri() + " -> " + file + " (" + file.length() + " bytes)");
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        return any;
    }

    private void report() {
        GameSysWebView web = webView();
        if (web != null) {
            ShadowWebView shadow = shadowOf(web);
            if (shadow.getLastLoadedUrl() != null && shadow.getLastLoadedUrl() != lastUrl) {
                lastUrl = shadow.getLastLoadedUrl();
                loaded.add(lastUrl);
                print("loaded: " + lastUrl);
            }
            if (shadow.getLastEvaluatedJavascript() != null && shadow.getLastEvaluatedJavascript() != lastScript) {
                lastScript = shadow.getLastEvaluatedJavascript();
                scripts.add(lastScript);
                print("js: " + lastScript);
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            print("dialog: " + String.join(" | ", texts(d.getWindow().getDecorView(), new ArrayList<>())));
        }
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            print("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        }
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private boolean exited(Throwable e) {
        while (e != null && !(e instanceof SecurityException && String.valueOf(e.getMessage()).startsWith("System.exit("))) {
            e = e.getCause();
        }
        if (e == null) return false;
        String msg = e.getMessage();
        exitStatus = Integer.valueOf(msg.substring("System.exit(".length(), msg.length() - 1));
        print("exit: " + msg);
        return true;
    }

    private void print(String line) {
        if (out != null) out.println(line);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** System.exit would end the JVM that hosts the app: it is refused, and the refusal tells the status. */
    private static void refuseExit() {
        // Unlike System.exit, which never returns, an exit called with a com.mivivan. frame on the
        // stack throws here. Exits from other code go ahead, and every other permission check
        // passes.
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().startsWith("com.mivivan.")) throw new SecurityException("System.exit(" + status + ")");
                }
            }
        });
    }

    /** A new process: the app's static state as its classes first had it. */
    private static void freshProcess() {
        try {
            if (FRESH.isEmpty()) {
                for (Class<?> c : STATEFUL) {
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                            f.setAccessible(true);
                            FRESH.put(f, f.get(null));
                        }
                    }
                }
            }
            for (Map.Entry<Field, Object> e : FRESH.entrySet()) {
                Object value = e.getValue();
                if (value instanceof java.util.Collection) ((java.util.Collection<?>) value).clear();
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                e.getKey().set(null, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
