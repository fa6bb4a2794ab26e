package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBroadcastReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's runner (./start SCRIPT [OUTDIR]): starts the stand-in game server on
 * 127.0.0.1, launches the game on the stand-in device and plays a script of steps, one a line:
 * <pre>
 *   # a comment
 *   launch [URI]            launch the game (a VIEW intent for URI, e.g. ouji.en://me@example.com)
 *   wait MS                 let the game run
 *   tap X Y                 tap at (X,Y) on the 800x480 screen
 *   drag X1 Y1 X2 Y2        drag from one point to another
 *   back                    the Back key
 *   press TEXT              press the dialog button with that text
 *   type N TEXT             type TEXT into the N-th (from 0) text field
 *   shot FILE               write a screenshot (PNG) into OUTDIR
 *   restart                 end the app and launch it again
 *   server NAME VALUE       set a setting of the stand-in server (e.g. latestVer 2)
 *   push TEXT               a push message with that text, as the push service delivers it
 *   notification            tap the game's notification: launch the game with its intent
 * </pre>
 * Without a launch step before the first step that needs the game, the game is launched from the
 * launcher. What the app shows in dialogs and toasts, and the intents that leave it, are printed;
 * the app's log goes to OUTDIR/logcat.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		File script = new File(System.getProperty("play.script", "play.txt"));
		File outDir = new File(System.getProperty("play.out", "target/play"));
		List<String> lines = Files.readAllLines(script.toPath(), StandardCharsets.UTF_8);
		outDir.mkdirs();
		ShadowLog.stream = new java.io.PrintStream(new File(outDir, "logcat.txt"), "UTF-8");
		GameServer server = GameServer.shared();
		System.out.println("stand-in server: " + server.url());
		Device device = new Device(System.out);
		boolean launched = false;
		String shown = "";
		int toasts = 0;
		try {
			for (String raw : lines) {
				String line = raw.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] w = line.split("\\s+", 3);
				System.out.println("> " + line);
				if (!launched && !w[0].matches("launch|server|push|notification")) {
					device.launch();
					launched = true;
				}
				switch (w[0]) {
				case "launch":
					if (w.length > 1) {
						device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
					} else {
						device.launch();
					}
					launched = true;
					break;
				case "wait":
					device.run(Long.parseLong(w[1]));
					break;
				case "tap":
					device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "drag": {
					String[] p = line.split("\\s+");
					device.drag(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
					break;
				}
				case "back":
					device.back();
					break;
				case "press":
					if (!device.press(line.substring(line.indexOf(' ') + 1).trim())) {
						System.out.println("  no dialog button says that");
					}
					break;
				case "type":
					device.type(Integer.parseInt(w[1]), w.length > 2 ? w[2] : "");
					break;
				case "shot":
					System.out.println("  wrote " + device.shot(new File(outDir, w[1])));
					break;
				case "restart":
					device.close();
					device.launch();
					break;
				case "server":
					set(server, w[1], w[2]);
					break;
				case "push": {
					String message = line.substring(line.indexOf(' ') + 1).trim();
					new GCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
							new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
					device.runUntil(() -> notifications().getAllNotifications().stream()
							.anyMatch(n -> message.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT, ""))), 5000);
					for (Notification n : notifications().getAllNotifications()) {
						System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
					}
					break;
				}
				case "notification":
					if (notifications().size() == 0) {
						System.out.println("  no notification shows");
						break;
					}
					device.launch(shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent());
					launched = true;
					System.out.println("  notifications left: " + notifications().size());
					break;
				default:
					System.out.println("  unknown step");
				}
				String now = device.dialogText();
				if (!now.equals(shown) && !now.isEmpty()) {
					System.out.println("  dialog: " + now.trim().replace("\n", " | "));
				}
				shown = now;
				if (ShadowToast.shownToastCount() > toasts) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				}
				if (device.top() == null && launched) {
					System.out.println("  (the app is not running)");
				}
			}
		} finally {
			device.close();
		}
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static void set(Object target, String name, String value) throws ReflectiveOperationException {
		Field f = target.getClass().getField(name);
		Class<?> t = f.getType();
		f.set(target, t == int.class ? Integer.valueOf(value) : t == float.class ? Float.valueOf(value)
				: t == boolean.class ? Boolean.valueOf(value) : value);
	}
}
