/*
 * Runs the app against the local mail server and captures its launcher screen. It starts the
 * server on the port given by the port system property, or 0 when that is unset. It then registers
 * the first sample account through TestSupport, builds the activity named by the package's launch
 * intent, and lets the main looper run for about three seconds. Finally it writes the visible
 * texts and a PNG of the window under target, and the server is stopped in every case.
 */
package ru.pelraro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mailserver.MailServer;

/**
 * The start (see README): runs the mail server stand-in on 127.0.0.1 with its sample data, puts
 * the first sample account on the device, launches the app's launcher activity and writes what the
 * screen shows to target/start-screen.txt and target/start-screen.png. Not a test: it asserts
 * nothing and is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File data = new File("stubs/mailserver/sample-data.json");
        MailServer server = new MailServer(data);
        server.start(Integer.getInteger("port", 0));
        try {
            // The same sample file supplies the login and password of the account.
            JSONObject account = new JSONObject(new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8"))
                    .getJSONArray("accounts").getJSONObject(0);
            TestSupport.prepareDevice(server, account.getString("login"), account.getString("password"));
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the launch intent, so the launcher activity of the manifest is
            // used; setup takes it through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The condition is always false, so this idles the main looper for the full 3000 ms,
            // giving pending work that time.
            TestSupport.idleUntil(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return false;
                }
            }, 3000);
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            new File("target").mkdirs();
            FileWriter writer = new FileWriter("target/start-screen.txt");
            writer.write(texts.toString());
            writer.close();
            // Uses the decor view's laid-out size; the NATIVE graphics mode on the class lets
            // drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream png = new FileOutputStream("target/start-screen.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            System.out.println("Screen texts (target/start-screen.txt):\n" + texts);
        } finally {
            // Runs even when launching or capturing throws, so the server is always stopped.
            server.stop();
        }
    }

    /**
     * Depth-first walk that skips hidden subtrees and writes the text of each non-empty TextView
     * on its own line.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
