// Stand-in for the Unity game's part (test side): it starts the SDK back end stand-in, launches the
// real application and SDKActivity under Robolectric, runs the game's calls one line at a time,
// lets the main looper and the network settle after each, and prints what the Android side did
// (Unity messages, the SDK's log lines, back end requests, shown dialogs). UnityGameRun runs a
// calls file with it; the tests drive the program through it too.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvelor.mysdk.NotchScreenManager;
import com.evdelin.SDKActivity;
import com.evdelin.SQWanUtil;
import com.jc.msdk.api.sdk.JCAdEventManager;
import com.jc.msdk.backend.SdkBackend;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The constructor resets the listed static fields and wraps System.out so every println line is
 * also kept in printed, which sent later parses; close restores the console. An exec line is
 * either a built-in word (prop, back, dialog, page, wait) or Class.method. call resolves
 * Class.method through CLASSES and takes the first public method of that name. Context parameters
 * get the activity, int parameters the parsed argument, and any other parameter the raw argument;
 * a method that is not static runs on NotchScreenManager's instance. After each line, settle waits
 * out threads named HttpUtil and drains the main looper for at most 100 rounds. show then prints
 * only the log lines and the dialog not shown before.
 */
public class UnityGame {
    private static final Map<String, Class<?>> CLASSES =
            Map.of("SQWanUtil", SQWanUtil.class, "NotchScreenManager", NotchScreenManager.class);
    public final SdkBackend backend;
    public SDKActivity activity;
    private final PrintStream console = System.out;
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private int logsShown;
    private Dialog dialogShown;

    public UnityGame() throws IOException, ReflectiveOperationException {
        // a new device: the program's static state starts as a fresh process has it
        reset(SQWanUtil.class, "sdk_init", 0);
        reset(SQWanUtil.class, "sdkInitCount", 0);
        reset(SQWanUtil.class, "sdk_logout", false);
        reset(SQWanUtil.class, "token", "");
        reset(SQWanUtil.class, "gid", "");
        reset(SQWanUtil.class, "pid", "");
        reset(NotchScreenManager.class, "instance", null);
        reset(JCAdEventManager.class, "sInstance", null);
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                printed.add(line);
                super.println(line);
            }
        });
        backend = new SdkBackend();
    }

    public static UnityGame start() throws IOException, ReflectiveOperationException {
        UnityGame game = new UnityGame();
        game.launch();
        return game;
    }

    public void launch() {
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
    }

    public void close() {
        backend.stop();
        System.setOut(console);
    }

    /** Runs one line of a calls file and returns what a called method returned. */
    public Object exec(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : null;
        Object result = null;
        switch (words[0]) {
            case "prop":
                String[] kv = arg.split("\\s+", 2);
                ShadowSystemProperties.override(kv[0], kv[1]);
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton("yes".equals(arg) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                        .performClick();
                break;
            case "page":
                Object bridge = shadowOf(webView()).getJavascriptInterface("jcsdk");
                result = bridge.getClass().getMethod(arg).invoke(bridge);
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            default:
                result = call(words[0], arg);
        }
        settle();
        show();
        if (result != null) {
            String text = String.valueOf(result);
            System.out.println(words[0] + " -> " + (text.length() > 80 ? text.substring(0, 80) + "... (" + text.length() + " chars)" : text));
        }
        return result;
    }

    private Object call(String name, String arg) throws ReflectiveOperationException {
        String[] classAndMethod = name.split("\\.");
        for (Method method : CLASSES.get(classAndMethod[0]).getMethods()) {
            if (method.getName().equals(classAndMethod[1])) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = Context.class.isAssignableFrom(types[i]) ? activity
                            : types[i] == int.class ? Integer.parseInt(arg) : arg;
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null : NotchScreenManager.getInstance(activity);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the main looper, its delayed tasks included, until it and the network are idle. */
    public void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            while (networkBusy()) {
                Thread.sleep(5);
            }
            looper.idle();
            if (!networkBusy()) {
                if (looper.getNextScheduledTaskTime().isZero()) {
                    return;
                }
                looper.runToNextTask();
            }
        }
    }

    private static boolean networkBusy() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "HttpUtil".equals(t.getName()));
    }

    private void show() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JCwanCore");
        for (; logsShown < logs.size(); logsShown++) {
            System.out.println("sdk log: " + logs.get(logsShown).msg);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            System.out.println(dialog instanceof AlertDialog
                    ? "dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage()
                    : "dialog: web page " + shadowOf(webView()).getLastLoadedUrl());
        }
    }

    public WebView webView() {
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the Android side sent to Unity with this method, in order. */
    public List<JSONObject> sent(String method) throws JSONException {
        String prefix = "Unity <- SDKManager." + method + " ";
        List<JSONObject> messages = new ArrayList<>();
        for (String line : printed) {
            if (line.startsWith(prefix)) {
                messages.add(new JSONObject(line.substring(prefix.length())));
            }
        }
        return messages;
    }

    /** The SDK's log lines (JCwanCore.sendLog). */
    public List<String> logs() {
        return ShadowLog.getLogsForTag("JCwanCore").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The back end requests to this path, each with its params. */
    public List<Map<String, String>> requests(String path) {
        return backend.requests.stream().filter(r -> r.get("path").equals(path)).collect(Collectors.toList());
    }

    private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
