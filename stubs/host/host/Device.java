package host;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, played by Robolectric (not a test): starts the app as Android would, with the
 * runtime permissions granted and the calendar stand-in provider registered, opens one screen
 * (argument: its class name in the app package, default ActivityMain), saves a PNG of it to
 * target/screen-NAME.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    static final String PKG = "tw.com.galberia.mynotification";

    public static void main(String[] args) {
        System.setProperty("device.activity", args.length > 0 ? args[0] : "ActivityMain");
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** What the device provides before the app starts. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, whereas a real device grants these runtime permissions only after the
        // user accepts a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
    }

    @Test
    public void start() throws Exception {
        prepare();
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("device.activity", "ActivityMain");
        Intent intent = name.equals("ActivityMain") ? context.getPackageManager().getLaunchIntentForPackage(PKG)
                : new Intent().setClassName(PKG, PKG + "." + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + " (" + activity.getTitle() + ") saved to " + png.getAbsolutePath());
        printTexts(root, "  ");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Posted notifications: " + shadowOf(nm).getAllNotifications().size());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        System.out.println("Tick alarm: " + (shadowOf(am).peekNextScheduledAlarm() == null ? "none"
                : new Date(shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs())));
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", " | "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
