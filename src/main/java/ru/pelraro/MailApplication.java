/*
 * Holds the process-wide helpers that activities and dialogs reach by casting the application
 * context. The data manager is created in onCreate; the lifecycle handler and the avatar loader
 * exist from construction and are never replaced.
 */
package ru.pelraro;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;

public class MailApplication extends Application {

    /**
     * Null until onCreate runs, so anything reading it earlier gets null.
     */
    private CommonDataManager dataManager;
    private final LifecycleHandler lifecycleHandler = new LifecycleHandler();
    private final ImageLoader imageLoader = new ImageLoader();

    @Override
    public void onCreate() {
        super.onCreate();
        // Made after super.onCreate() and only once per process, so getDataManager returns this
        // same instance from then on.
        dataManager = new DefaultDataManagerImpl(this);
    }

    public CommonDataManager getDataManager() {
        return dataManager;
    }

    public LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** The hooks of the settings screen's life cycle (nothing tracks it yet). */
    public static class LifecycleHandler {

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped() {
        }
    }

    /** Draws the first letter of the name on a colour taken from the address. */
    public static class ImageLoader {

        public void loadAvatar(ImageView view, String email, String name, int sizePx, Activity activity) {
            // Uses the trimmed name when it has any non-blank text, else the address;
            // String.valueOf turns a null address into the text "null".
            String label = name != null && name.trim().length() > 0 ? name.trim() : String.valueOf(email);
            // Kept to at least 1x1 pixels, since createBitmap throws for a width or height of zero
            // or less.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(sizePx, 1), Math.max(sizePx, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The hue is the address hash modulo 360, with saturation 0.5 and value 0.7, so one
            // address always gets the same colour; a hash of 725 gives hue 5.
            paint.setColor(Color.HSVToColor(new float[] { Math.abs(String.valueOf(email).hashCode()) % 360, 0.5f, 0.7f }));
            // The centre and radius are both half the size, so the circle fills the square bitmap.
            canvas.drawCircle(sizePx / 2f, sizePx / 2f, sizePx / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(sizePx * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Draws only the first character, upper-cased and centred across; with sizePx 100 the
            // text is 60 px tall on a baseline at y 72.
            canvas.drawText(label.substring(0, 1).toUpperCase(), sizePx / 2f, sizePx * 0.72f, paint);
            view.setImageBitmap(bitmap);
        }
    }
}
