// The start command's host (start/run.sh): launches the manifest's launcher activity under Robolectric as a
// device would, follows the activities the app starts, lets the main looper and background work run, and reads
// commands from standard input, one a line (see README: tap, type, back, up, menu, result, open, start, broadcast, server, permission, location, wait, print, shot).
// A WebView does not render here: Start.Web fetches what it loads as a WebView would and keeps the page's links.
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the host at SDK level 35, with Web in place of WebView's shadow and native
 * graphics, so that drawing produces real pixels for the screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = Start.Web.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * main runs the single test through JUnitCore, prints each failure's trace after "! ", and
     * exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * This is the back stack of in-app activities with the top at the head: push, peek and pop all
     * act on the front.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ShadowActivity.IntentForResult pending; // an outside activity started for a result
    /**
     * This is the activity that receives the answer when the "result" command answers the pending
     * outside activity.
     */
    private Activity pendingCaller;
    /**
     * Counts the unnamed screenshots, so the first one is screen-01.png, then screen-02.png, and
     * so on.
     */
    private int shots;
    /**
     * One bitmap is reused for each frame's drawing and is replaced only when a root view is
     * larger than it.
     */
    private Bitmap frame;
    /**
     * This holds the permission request already answered, so the same request is neither answered
     * twice nor reported again by print.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * These are controllers of in-app activities that were started for a result. When one of them
     * finishes, its result is delivered to the activity below it.
     */
    private final java.util.Set<ActivityController<? extends Activity>> forResults = new java.util.HashSet<>();
    private android.widget.Toast toast; // the last toast printed

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As installed: the package carries a signing certificate (the app derives a key from it).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("3082016a30820113a00302010202".getBytes())};
        // As on a device with the Play Store: its in-app billing service (the stand-in, unpaid) answers the app's bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new com.android.vending.billing.IInAppBillingService.Stub() {});
        // As installed: the manifest's install-time permissions are granted (the runtime ones wait for "permission").
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                "com.android.vending.BILLING");
        // The TLS warm-up runs before anything is opened, so that no two threads start the TLS
        // classes together.
        warmUpTls();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A start.data system property replaces the launcher intent with a VIEW intent for that
        // URI, so the app opens as if from a link.
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) launch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(data));
        open(launch);
        // The app gets at least 30 rounds of 100 ms to start up before the first command is read.
        settle(30);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        boolean any = false;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped. Each other line is echoed after
            // "> ".
            if (line.isEmpty() || line.startsWith("#")) continue;
            any = true;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        // When standard input holds no commands at all, the current screen is printed and one
        // screenshot is taken.
        if (!any) {
            print();
            shot(null);
        }
    }

    private void command(String line) throws Exception {
        // The line is split into the command word and the rest, which is passed on unparsed as
        // arg.
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": {
                View v;
                // If no view matches, the text is tried as a link in the shown web page. When no
                // link matches either, the original "no shown view" error is rethrown.
                try {
                    v = find(arg);
                } catch (IllegalArgumentException e) {
                    if (!tapLink(arg)) throw e;
                    break;
                }
                tap(v);
                break;
            }
            case "type": {
                // The first word names the view and the rest of the line is the text. "type name"
                // with nothing after the name clears the field.
                String[] a = arg.split("\\s+", 2);
                TextView v = (TextView) find(a[0]);
                v.requestFocus();
                v.setText(a.length > 1 ? a[1] : "");
                // The cursor is put at the end of the text, where typing would leave it.
                if (v instanceof EditText) ((EditText) v).setSelection(v.length());
                break;
            }
            case "back": {
                // A shown dialog takes the back press before the activity under it.
                Dialog d = topDialog();
                if (d != null) d.onBackPressed(); else top().onBackPressed();
                break;
            }
            case "up": shadowOf(top()).clickMenuItem(android.R.id.home); break;
            case "menu": shadowOf(top()).clickMenuItem(idOf(arg)); break;
            case "result": answer(arg); break;
            // open sends a VIEW intent for the URI with NEW_TASK set, as a link from outside the
            // app would.
            case "open": open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); break;
            case "start": {
                Application app = RuntimeEnvironment.getApplication();
                // A leading dot makes the name relative to the app's package, so ".Main" becomes
                // the package name followed by ".Main".
                open(new Intent().setClassName(app, arg.startsWith(".") ? app.getPackageName() + arg : arg));
                break;
            }
            case "broadcast": {
                String[] a = arg.split("\\s+", 2);
                Intent intent = new Intent(a[0]);
                // Extras after the action are written KEY=VALUE and parsed by words and putExtras.
                if (a.length > 1) putExtras(intent, words(a[1]));
                System.out.println("-> broadcast " + intent + extras(intent));
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
                break;
            }
            case "permission": permission(arg.equalsIgnoreCase("allow")); break;
            case "location": {
                // The arguments are "latitude longitude". Both the GPS and network providers are
                // enabled and given the same fix, stamped with the current time.
                String[] a = arg.split("\\s+");
                LocationManager lm = (LocationManager) top().getSystemService(Activity.LOCATION_SERVICE);
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location l = new Location(provider);
                    l.setLatitude(Double.parseDouble(a[0]));
                    l.setLongitude(Double.parseDouble(a[1]));
                    l.setTime(System.currentTimeMillis());
                    shadowOf(lm).setProviderEnabled(provider, true);
                    shadowOf(lm).simulateLocation(l);
                }
                break;
            }
            case "server": { // server stop|start: the stand-in server goes away or comes back, as a network does
                Process p = new ProcessBuilder("bash", "stubs/server/run.sh", arg).inheritIO().start();
                // The script's standard input is closed so it cannot wait for input, and the host
                // waits for the script to exit.
                p.getOutputStream().close();
                p.waitFor();
                break;
            }
            // The argument is in milliseconds and defaults to 50. Rounds are ms / 100 + 1, so
            // "wait 1000" runs at least 11 rounds of 100 ms. These three commands return before
            // the settle(15) that the other commands get.
            case "wait": settle(Integer.parseInt(arg.isEmpty() ? "50" : arg) / 100 + 1); return;
            case "print": print(); return;
            case "shot": shot(arg.isEmpty() ? null : arg); return;
            default: System.out.println("! unknown command " + w[0]);
        }
        // Every other command is followed by at least 15 rounds, so that what it set off can run.
        settle(15);
    }

    /** One HTTPS request first: the JDK's TLS classes fail to initialise when two threads start them at once here. */
    private static void warmUpTls() {
        // The request goes to localhost. A failure is printed and not thrown, so startup continues
        // without the server.
        try {
            ((java.net.HttpURLConnection) new java.net.URL("https://localhost/").openConnection()).getResponseCode();
        } catch (java.io.IOException e) {
            System.out.println("! stand-in server: " + e);
        }
    }

    // ---- activities -------------------------------------------------------------------------------------------

    private Activity top() {
        // With an empty stack, peek returns null and get() throws; the command loop then prints
        // that exception.
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        // An implicit intent is resolved, but it only gets a component when it resolves to an
        // activity in this app's package.
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) {
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        // An activity outside the app cannot run here, so its intent is only printed.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("-> outside activity: " + intent + extras(intent));
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        // The superclass walk also treats any subclass of the scanner activity as outside the app.
        for (Class<?> k = cls; k != null; k = k.getSuperclass()) {
            if (k.getName().equals("com.journeyapps.barcodescanner.CaptureActivity")) { // the camera's QR scanner: a device
                System.out.println("-> outside activity (camera scanner): " + intent + extras(intent));
                return;
            }
        }
        intent.setComponent(c);
        // With CLEAR_TOP, the stack is searched from the top for an activity of the same class,
        // and every activity above it is closed. Only the first one closed is still resumed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> ac : stack) {
                if (ac.get().getClass() == cls) {
                    boolean top = true; // only the top activity is resumed; the ones below are paused and stopped already
                    while (stack.peek() != ac) {
                        close(stack.pop(), top);
                        top = false;
                    }
                    // With SINGLE_TOP as well, the existing instance gets the new intent and is
                    // restarted and resumed instead of being rebuilt.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        ac.newIntent(intent);
                        ac.restart().resume();
                        System.out.println("-> back to " + cls.getSimpleName());
                        return;
                    }
                    close(stack.pop(), top); // standard launch mode: cleared and made anew
                    break;
                }
            }
        }
        // The order follows the platform: pause the old top, then create, start and resume the new
        // one, and only then stop the old one.
        ActivityController<? extends Activity> prev = stack.peek();
        if (prev != null) prev.pause();
        System.out.println("-> " + cls.getSimpleName() + extras(intent));
        ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent);
        stack.push(ac);
        ac.setup();
        if (prev != null) prev.stop();
    }

    private static void close(ActivityController<? extends Activity> ac, boolean resumed) {
        // Only the resumed top needs pause and stop first; the activities below it are already
        // stopped.
        if (resumed) ac.pause().stop();
        ac.destroy();
    }

    private static String extras(Intent intent) {
        // The Bundle's toString is appended, so the printed intent also shows its extras.
        return intent.getExtras() == null ? "" : " " + intent.getExtras();
    }

    /** Runs the looper and background work, starting the activities the app asks for and closing finished ones. */
    private void settle(int rounds) throws Exception {
        // Each round advances the main looper by 100 ms, draws a frame and sleeps 20 ms for
        // background threads. The loop ends after at least rounds rounds and then 5 quiet rounds
        // in a row, and never after more than 300 rounds.
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        for (int i = 0; i < 300 && (i < rounds || quiet < 5); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!stack.isEmpty()) frame();
            Thread.sleep(20);
            boolean moved = false;
            Intent next;
            // The started intents that Robolectric recorded on the application are drained and
            // opened in order.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // The top's for-result record belongs to this start only if it holds the very same
                // intent object. A negative request code means a plain startActivity with no
                // result awaited.
                ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) shadowOf(top()).getNextStartedActivityForResult();
                if (forResult != null && forResult.requestCode < 0) forResult = null; // startActivity, no result awaited
                Activity caller = stack.isEmpty() ? null : top();
                int before = stack.size();
                open(next);
                // If the stack did not grow, the activity was outside the app, so its result waits
                // for the "result" command. If it grew, the new top is marked to answer its caller
                // when it finishes.
                if (stack.size() == before && forResult != null && forResult.intent == next) {
                    pending = forResult;
                    pendingCaller = caller;
                } else if (stack.size() > before && forResult != null && forResult.intent == next) {
                    forResults.add(stack.peek());
                }
                moved = true;
            }
            // Finished activities are popped and destroyed, and the activity below is restarted
            // and resumed before it receives any result.
            while (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity a = done.get();
                done.pause().stop().destroy();
                System.out.println("<- " + a.getClass().getSimpleName() + " finished");
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                    if (forResults.remove(done)) { // only a caller that started it for a result gets one
                        shadowOf(top()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                }
                moved = true;
            }
            if (stack.isEmpty()) {
                System.out.println("(no activity left)");
                return;
            }
            // Any opening, closing or queued looper work resets the quiet count, so the loop ends
            // only after 5 idle rounds in a row.
            quiet = moved || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** Draws the screen as a device does each frame (scrolls and animations advance in draw). */
    private void frame() {
        // Only roots that have a size are drawn. The first root sizes the shared bitmap, and a
        // smaller dialog is then drawn into that same bitmap.
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frame));
            }
        }
    }

    /** result OK|CANCELED [key=value|[v1,v2] ...]: answers the outside activity last started for a result. */
    private void answer(String arg) {
        // For example, "result OK code=(int)3" gives RESULT_OK with an int extra code=3. Any first
        // word other than OK (in any case) gives RESULT_CANCELED.
        if (pending == null) throw new IllegalStateException("no outside activity waits for a result");
        String[] a = words(arg);
        Intent data = new Intent();
        putExtras(data, Arrays.copyOfRange(a, 1, a.length));
        int code = a[0].equalsIgnoreCase("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadowOf(pendingCaller).receiveResult(pending.intent, code, data);
        // The pending entry is cleared, so a second "result" throws until another outside activity
        // waits for one.
        pending = null;
    }

    /** The words of a line: a space inside double quotes belongs to its word, the quotes are dropped (KEY="A B" is KEY=A B). */
    private static String[] words(String line) {
        List<String> words = new ArrayList<>();
        // A word is a run of characters that are neither spaces nor quotes, or quoted stretches,
        // which may contain spaces. For example, a KEY="A B" c gives [a, KEY=A B, c].
        Matcher m = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+").matcher(line);
        while (m.find()) words.add(m.group().replace("\"", ""));
        return words.toArray(new String[0]);
    }

    /** KEY=VALUE extras: [V1,V2] is a string list; (long)N, (int)N, (double)N, (boolean)B are typed; else a string. */
    private static void putExtras(Intent intent, String[] pairs) {
        for (String pair : pairs) {
            // A pair without "=" throws an ArrayIndexOutOfBoundsException, which the command loop
            // prints.
            String[] kv = pair.split("=", 2);
            String v = kv[1];
            // "[x,y]" gives the list [x, y], while "[]" gives a list holding one empty string.
            // "(int)5" gives the Integer 5, and an unmarked value stays a String.
            if (v.startsWith("[")) intent.putStringArrayListExtra(kv[0], new ArrayList<>(Arrays.asList(v.substring(1, v.length() - 1).split(","))));
            else if (v.startsWith("(long)")) intent.putExtra(kv[0], Long.parseLong(v.substring(6)));
            else if (v.startsWith("(int)")) intent.putExtra(kv[0], Integer.parseInt(v.substring(5)));
            else if (v.startsWith("(double)")) intent.putExtra(kv[0], Double.parseDouble(v.substring(8)));
            else if (v.startsWith("(boolean)")) intent.putExtra(kv[0], Boolean.parseBoolean(v.substring(9)));
            else intent.putExtra(kv[0], v);
        }
    }

    /** permission allow|deny: answers the permission request of the top activity, as its system dialog would. */
    private void permission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // Comparing with answered by identity lets each request be answered once; a repeat throws.
        if (request == null || request == answered) throw new IllegalStateException("no permission request");
        answered = request;
        // The request may also have been recorded by settle as an outside activity waiting for a
        // result. Dropping that entry here keeps "result" from answering it.
        if (pending != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pending.intent.getAction())) pending = null;
        if (allow) shadowOf(top().getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, because allow or deny applies to the
        // whole request.
        Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // ---- views ------------------------------------------------------------------------------------------------

    private Dialog topDialog() {
        List<Dialog> shown = new ArrayList<>();
        // The last dialog that is still showing, in the shadow's order, counts as the top dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Each shown dialog is inserted at the front, so the most recently shown dialog comes
        // first and the activity's window comes last. Searches therefore reach dialogs before the
        // screen under them.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private int idOf(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        // The app's ids are tried first, then the platform's; the result is 0 if the name is in
        // neither.
        return id != 0 ? id : top().getResources().getIdentifier(name, "id", "android");
    }

    /** A shown view by id name, or else by its text; one scrolled out of sight is scrolled in first, as a finger does. */
    private View find(String key) {
        // The first pass takes only views that are on screen. The second pass also takes views out
        // of sight in a visible scroll view, and scrolls the found view into sight before
        // returning it. In each root an id match is tried before a text match.
        int id = idOf(key);
        for (boolean scrolled : new boolean[] {false, true}) {
            for (View root : roots()) {
                View v = id != 0 ? shown(root, id, null, scrolled) : null;
                if (v == null) v = shown(root, 0, key, scrolled);
                if (v == null) continue;
                if (scrolled) v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                return v;
            }
        }
        // listRow returns true only after scrolling to a row that was outside the visible range.
        // On the retry, that row is inside the range, so the recursion ends with a match or the
        // error.
        if (listRow(key)) return find(key);
        throw new IllegalArgumentException("no shown view " + key);
    }

    /** A list row not made yet (below the list's end on screen): the list is scrolled to the item showing text, as a finger does. */
    private boolean listRow(String text) {
        for (View root : roots()) {
            for (View v : all(root)) {
                if (!(v instanceof android.widget.ListView) || !v.isShown() || !visible(v)) continue;
                android.widget.ListView list = (android.widget.ListView) v;
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // An item matches when String.valueOf of the adapter item equals the text, and
                    // only rows outside first..last visible position are scrolled to.
                    if (!text.equals(String.valueOf(list.getAdapter().getItem(i))) || i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition()) continue;
                    list.setSelection(i);
                    // One 100 ms idle lets the list lay out the row it scrolled to.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return true;
                }
            }
        }
        return false;
    }

    private static List<View> all(View v) {
        List<View> views = new ArrayList<>(List.of(v));
        // The list holds the view followed by all of its descendants, depth first.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.addAll(all(((ViewGroup) v).getChildAt(i)));
        return views;
    }

    /** The first view on screen with the id (or, for id 0, showing the text); with scrolled, also one out of sight in a scroll view. */
    private static View shown(View v, int id, String text, boolean scrolled) {
        // A hidden view and its subtree are skipped. A view off screen counts only in the scrolled
        // pass, and only inside a visible scroll view.
        if (!v.isShown() || !visible(v) && !(scrolled && inScroll(v))) return null;
        // Id 0 means matching by text: the first TextView whose whole text equals the key.
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id, text, scrolled);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Inside a scroll view on screen (out of sight until scrolled). */
    private static boolean inScroll(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            // The nearest ScrollView or NestedScrollView ancestor decides the answer, by whether
            // that ancestor is itself on screen.
            if (p instanceof android.widget.ScrollView || p instanceof androidx.core.widget.NestedScrollView) return visible((View) p);
        }
        return false;
    }

    private static boolean visible(View v) {
        // A view with width 0 has no visible rect yet, so it counts as visible rather than being
        // ruled out before layout.
        return v.getGlobalVisibleRect(new Rect()) || v.getWidth() == 0;
    }

    /** Taps as a finger does: the nearest clickable view, or the list row the view stands in. */
    private static void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            // Walking up from the view, a child of an AdapterView becomes an item click at its
            // position. Otherwise the first clickable ancestor gets the touch and then the click.
            if (p.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
            if (p.isClickable()) {
                touch(p);
                if (enabled(p)) p.performClick();
                return;
            }
        }
        // When nothing up the chain is clickable, the first clickable shown view inside is tapped.
        // If there is none, the view itself gets performClick.
        View inner = clickableInside(v); // a finger on a container (an ad's frame) hits the clickable view inside it
        View target = inner != null ? inner : v;
        if (inner != null) touch(inner);
        if (enabled(target)) target.performClick();
    }

    /** A disabled view takes the touch but is not clicked, as on a device. */
    private static boolean enabled(View v) {
        if (!v.isEnabled()) System.out.println("(disabled: the tap does nothing)");
        return v.isEnabled();
    }

    private static View clickableInside(View v) {
        // The search is depth first and returns the first shown clickable view, starting with the
        // view itself.
        if (v.isClickable() && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = clickableInside(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The finger's touch before the click: the view's touch listener sees it go down (and the touch end). */
    private static void touch(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN followed by a CANCEL at the centre lets touch listeners see a press. An UP would
        // make a clickable view click by itself, and performClick is called separately.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_CANCEL}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private void print() {
        // print shows the top activity's class and title, every root's views, the web page and its
        // links, and a new toast. It also shows any pending result and any unanswered permission
        // request.
        System.out.println("== " + top().getClass().getSimpleName() + " '" + top().getTitle() + "'");
        for (View root : roots()) {
            if (root != top().getWindow().getDecorView()) System.out.println("-- dialog");
            dump(root, 0);
        }
        WebView web = webView();
        if (web != null) {
            Web page = Shadow.extract(web);
            System.out.println("-- page " + page.page);
            for (String[] link : page.links) System.out.println("  link '" + link[0] + "' -> " + link[1] + " [tap]");
        }
        android.widget.Toast latest = org.robolectric.shadows.ShadowToast.getLatestToast();
        // A toast is printed only when it differs from the one shown at the last print.
        if (latest != null && latest != toast) System.out.println("(toast: " + toastText(latest) + ")");
        toast = latest;
        if (pending != null) System.out.println("(waits for a result: " + pending.intent + ")");
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != answered) System.out.println("(asks for permission: " + Arrays.toString(request.requestedPermissions) + ")");
    }

    /** A toast's text: the one it was made with, else the texts its own view shows. */
    private static String toastText(android.widget.Toast toast) {
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // When the toast was made with a custom view, its TextViews' texts are joined with spaces.
        if (text != null || toast.getView() == null) return text;
        StringBuilder b = new StringBuilder();
        for (View v : all(toast.getView())) if (v instanceof TextView) b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
        return b.toString();
    }

    private void dump(View v, int depth) {
        boolean out = !visible(v);
        // A view that is hidden, or off screen outside any scroll view, is left out together with
        // its subtree.
        if (!v.isShown() || out && !inScroll(v)) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                // Not every id has a resource name, so an id without one is left out of the line.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        }
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        boolean leaf = !(v instanceof ViewGroup);
        // Only views with an id, a text, or a clickable leaf are printed. Children are indented
        // one level deeper even when their parent is not printed.
        if (!id.isEmpty() || !text.isEmpty() || (leaf && v.isClickable())) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text
                    + (v.isClickable() ? " [tap]" : "") + (v.isEnabled() ? "" : " [disabled]") + (v.isSelected() ? " [selected]" : "")
                    + (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked() ? " [checked]" : "") + (out ? " (scroll)" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    private void shot(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        // The bitmap is at least 1x1, so a view without a size still yields an image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = topDialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // The dialog is drawn centred: a 900x600 dialog on a 1080x1920 screen is moved by (90,
            // 660).
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // Named shots keep the given name; otherwise the next number is used. Both go under
        // target/screens.
        File file = new File("target/screens", name != null ? name : String.format("screen-%02d.png", ++shots));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    // ---- web pages --------------------------------------------------------------------------------------------

    /** The first WebView on screen (dialogs first). */
    private WebView webView() {
        // Roots are searched dialogs first, and the first WebView shown on screen is returned.
        for (View root : roots()) {
            View v = webView(root);
            if (v != null) return (WebView) v;
        }
        return null;
    }

    private static View webView(View v) {
        if (!v.isShown() || !visible(v)) return null;
        if (v instanceof WebView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = webView(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** tap TEXT on a link of the shown page. */
    private boolean tapLink(String text) {
        WebView web = webView();
        // This is false when no WebView is shown or when no link shows exactly the given text.
        return web != null && ((Web) Shadow.extract(web)).tap(text);
    }

    /**
     * The WebView as the start sees it: after each load call returns, it fetches the page as a WebView does (http(s)
     * through the JVM's hosts file and trust store, file:// from disk, data as given), calls its WebViewClient
     * (onPageStarted, onReceivedHttpAuthRequest on a 401, onReceivedError / onReceivedHttpError, onPageFinished)
     * and keeps the page's links (text, absolute URL) for print and tap.
     */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        @RealObject WebView real;
        /**
         * The address of the last page loaded, or of the data or base URL it came from.
         */
        String page = "";
        final List<String[]> links = new ArrayList<>();
        /**
         * The pattern matches an anchor with a quoted href and captures both the href and the
         * inner HTML. DOTALL and a non-greedy body let one anchor span lines without swallowing
         * the next one.
         */
        private static final Pattern LINK = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // super keeps the URL and headers that reload reads. javascript: URLs change no page,
            // so they are not fetched.
            super.loadUrl(url, headers);
            // The fetch is posted to the main looper, so it runs after the app's load call has
            // returned, during the next settle.
            if (!url.startsWith("javascript:")) later(() -> load(url, headers, null));
        }

        @Implementation
        @Override
        protected void loadData(String data, String mimeType, String encoding) {
            super.loadData(data, mimeType, encoding);
            // Base64 data is decoded as UTF-8 before its links are read.
            String html = "base64".equals(encoding) ? new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8) : data;
            // The page is named "data:" plus its MIME type, and with no base its relative links
            // stay as written.
            later(() -> loaded("data:" + mimeType, null, html));
        }

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // Without a base URL the page is named about:blank, and relative links are left
            // unresolved.
            later(() -> loaded(baseUrl != null ? baseUrl : "about:blank", baseUrl, data));
        }

        @Implementation
        @Override
        protected void reload() {
            super.reload();
            // A reload fetches the last URL again with the same extra headers.
            if (getLastLoadedUrl() != null) later(() -> load(getLastLoadedUrl(), getLastAdditionalHttpHeaders(), null));
        }

        /** The page's address and its links, {text, URL}. */
        public String page() {
            return page;
        }

        public List<String[]> links() {
            return links;
        }

        /** A tap on the link showing text: its URL goes to the WebViewClient as a tap in the page does; false if none. */
        public boolean tap(String text) {
            for (String[] link : links) {
                if (!link[0].equals(text)) continue;
                System.out.println("-> link " + link[1]);
                WebViewClient client = getWebViewClient();
                // If the client's shouldOverrideUrlLoading returns true, the app has handled the
                // tap itself; otherwise the WebView loads the link.
                if (client == null || !client.shouldOverrideUrlLoading(real, request(link[1]))) real.loadUrl(link[1]);
                return true;
            }
            return false;
        }

        private void later(Runnable r) {
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                // Work posted before destroy is dropped, so no callback reaches a destroyed page.
                if (!wasDestroyCalled()) r.run(); // a destroyed WebView loads nothing
            });
        }

        private WebViewClient client() {
            // A plain WebViewClient stands in when the app set none, so that every callback call
            // has a receiver.
            return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
        }

        /** Fetches url; auth is "user:password" once the client answered a 401. */
        private void load(String url, Map<String, String> headers, String auth) {
            WebViewClient client = client();
            // A null auth marks the first attempt. A retry after a 401 does not report
            // onPageStarted again.
            if (auth == null) {
                client.onPageStarted(real, url, null);
                System.out.println("-> page " + url);
            }
            String html = "", base = url;
            try {
                if (url.startsWith("about:")) {
                    // An about: URL fetches nothing and has no base, so the page is empty with no
                    // links.
                    base = null;
                } else if (url.startsWith("file:")) {
                    html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(URI.create(url.replaceFirst("[?#].*", "")))), StandardCharsets.UTF_8);
                } else {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (headers != null) headers.forEach(c::setRequestProperty);
                    if (auth != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
                    int status = c.getResponseCode();
                    // The base is the final URL after any redirects, so relative links resolve
                    // against the page that was actually served.
                    base = c.getURL().toString(); // after redirects
                    // Only the first 401 goes to onReceivedHttpAuthRequest. A 401 on the retry
                    // with credentials falls through as an HTTP error. If the header has no realm,
                    // the whole header text is passed on, or "null" when the header is missing.
                    if (status == 401 && auth == null) {
                        String realm = String.valueOf(c.getHeaderField("WWW-Authenticate")).replaceFirst("(?s).*realm=\"([^\"]*)\".*", "$1");
                        client.onReceivedHttpAuthRequest(real, new HttpAuthHandler() {
                            @Override
                            public void proceed(String user, String password) {
                                later(() -> load(url, headers, user + ":" + password));
                            }

                            @Override
                            public void cancel() {
                                later(() -> loaded(url, null, ""));
                            }
                        }, c.getURL().getHost(), realm);
                        // The page is left unfinished here: loaded runs only after the client
                        // calls proceed or cancel.
                        return;
                    }
                    // For a status of 400 or more the body comes from the error stream, which may
                    // be null, and that gives an empty page.
                    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                    html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (status >= 400) {
                        client.onReceivedHttpError(real, request(url), new WebResourceResponse("text/html", "utf-8", status,
                                c.getResponseMessage() != null ? c.getResponseMessage() : "Error", Map.of(), new java.io.ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8))));
                    }
                }
            } catch (IOException e) {
                // Each exception type maps to the matching WebViewClient error code. For example,
                // a URL with a scheme the JVM cannot open throws MalformedURLException, which maps
                // to ERROR_UNSUPPORTED_SCHEME. Any other IOException maps to ERROR_UNKNOWN.
                int code = e instanceof java.net.MalformedURLException ? WebViewClient.ERROR_UNSUPPORTED_SCHEME
                        : e instanceof java.net.UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                        : e instanceof java.net.ConnectException ? WebViewClient.ERROR_CONNECT
                        : e instanceof java.net.SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT
                        : e instanceof javax.net.ssl.SSLException ? WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                        : e instanceof java.io.FileNotFoundException || e instanceof java.nio.file.NoSuchFileException ? WebViewClient.ERROR_FILE_NOT_FOUND
                        : WebViewClient.ERROR_UNKNOWN;
                System.out.println("-> page error " + code + ": " + e);
                client.onReceivedError(real, request(url), new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return code;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return e.toString();
                    }
                });
            }
            // Even after an error, loaded still runs, so onPageFinished follows onReceivedError as
            // it does on a device.
            loaded(url, base, html);
        }

        /** The page is in: its links are kept (relative ones resolved against base), then onPageFinished. */
        private void loaded(String url, String base, String html) {
            page = url;
            // A new page replaces the previous page's links.
            links.clear();
            Matcher m = LINK.matcher(html);
            while (m.find()) {
                String href = unescape(m.group(1));
                try {
                    // Relative hrefs resolve against the base. An href that is not a valid URI is
                    // kept as written.
                    if (base != null) href = URI.create(base).resolve(href).toString();
                } catch (IllegalArgumentException ignored) {
                }
                links.add(new String[] {unescape(m.group(2).replaceAll("<[^>]*>", "")).replaceAll("\\s+", " ").trim(), href});
            }
            client().onPageFinished(real, url);
        }

        private static String unescape(String s) {
            // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and is not unescaped twice into
            // "<".
            return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        }

        static WebResourceRequest request(String url) {
            // The request is described as a main-frame GET made by a gesture, with no redirect and
            // no headers, as for a link a user tapped.
            return new WebResourceRequest() {
                public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Map.of(); }
            };
        }
    }
}
