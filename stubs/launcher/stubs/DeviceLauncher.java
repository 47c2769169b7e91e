/*
 * Stand-in for the device: starts the stub API server on the port the app's settings name, then launches the
 * app's launcher activity (phone, or with -Dlaunch=tv the TV one) through the manifest under Robolectric, lets
 * the first loads finish, prints the screen's title and the texts it shows, and writes a screenshot PNG to
 * app/target/screenshot-<phone|tv>.png. It creates none of the app's own classes itself. Run by ./start.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceLauncher {

  @Test
  public void launch() throws Exception {
    boolean tv = "tv".equals(System.getProperty("launch"));
    if (tv) {
      RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
    }
    Context context = RuntimeEnvironment.getApplication();
    int urlId = context.getResources().getIdentifier("apiMediaURL", "string", context.getPackageName());
    StubApiServer server = StubApiServer.start(Uri.parse(context.getString(urlId)).getPort());
    try {
      Intent intent = new Intent(Intent.ACTION_MAIN)
          .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
          .setPackage(context.getPackageName());
      List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
      intent.setClassName(context, found.get(0).activityInfo.name);
      Activity activity = Robolectric.buildActivity(
          Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup().get();
      // idleFor only advances Robolectric's paused main looper clock, so the real sleep gives the
      // server and background threads time to answer; 40 rounds give about four seconds.
      for (int i = 0; i < 40; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
      }
      View root = activity.getWindow().getDecorView();
      System.out.println("== " + activity.getTitle());
      print(root);
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File png = new File("app/target/screenshot-" + (tv ? "tv" : "phone") + ".png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("== screenshot: " + png.getAbsolutePath());
    } finally {
      server.stop();
    }
  }

  private static void print(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
