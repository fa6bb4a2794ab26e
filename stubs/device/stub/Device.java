package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.ouji.en.AppKoiGame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the device and for Android's activity manager, under Robolectric (the game's host
 * here). It launches activities with their intents and runs their lifecycle as Android would
 * (the one below pauses when another starts; a finished one is destroyed and the one below
 * resumes), starts the services that the app starts, and writes out the intents that leave the
 * app (browser, market, mail) instead of following them. It gives the user's part: taps and drags
 * on the 800x480 landscape screen, the Back key, the buttons of dialogs, typing into EditTexts,
 * and screenshots of the surface with the window's views and dialogs drawn over it. Between
 * steps it idles the main looper, so that what the game thread posts runs.
 */
public class Device implements AutoCloseable {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	private static final long FRAME = 16;

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/** Activities paused, and of those the ones stopped (no longer seen). */
	private final Set<ActivityController<?>> paused = new HashSet<>();
	private final Set<ActivityController<?>> stopped = new HashSet<>();
	/** True while an intent that left the app (a browser, the market) is in front of it. */
	private boolean away;
	/** Intents that leave the app, in the order the app started them. */
	public final List<Intent> leftApp = new ArrayList<>();
	private final PrintStream out;
	private long clock = SystemClock.uptimeMillis();

	public Device(PrintStream out) {
		this.out = out;
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
		// The host's media player plays only what it is told of: any file the game opens plays,
		// silently, for a second (music loops as the game sets it).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * The media store as far as the app uses it (a saved picture's row): deletes and inserts rows
	 * as Android's MediaProvider does. Robolectric's own fake throws where nothing matches a
	 * delete and refuses the MIME type image/jpg.
	 */
	private static class MediaStoreRows extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		/**
		 * Queries and types give null and updates change nothing here; MediaProvider answers all
		 * three.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** Only the app's "title = ?". */
		@Override
		public synchronized int delete(Uri uri, String where, String[] args) {
			int before = rows.size();
			rows.removeIf(r -> args[0].equals(r.getAsString(MediaStore.Images.ImageColumns.TITLE)));
			return before - rows.size();
		}
	}

	/** Launches AppKoiGame as the launcher does, and runs it until its surface exists. */
	public Device launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Launches AppKoiGame with the given intent (a link, a notification), as Android would. */
	public Device launch(Intent intent) {
		intent.setComponent(new ComponentName(app(), AppKoiGame.class));
		start(intent);
		run(300);
		return this;
	}

	/** The activity on top, or null when the app has ended. */
	public Activity top() {
		ActivityController<? extends Activity> c = stack.peek();
		return c == null ? null : c.get();
	}

	/** Lets the game run for the given time, idling the main looper as a device would. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			pump();
			sleep(5);
		} while (System.currentTimeMillis() < end);
		pump();
	}

	/** Runs until the condition holds or the time is up; tells whether it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(10);
		}
		pump();
		return condition.getAsBoolean();
	}

	/**
	 * A finger held down for about a tenth of a second, as a person taps. On the game's screen
	 * it stays down, and then up, until the game has drawn two frames: the game reads a touch once
	 * a frame, and here a frame (a screen's first, which loads its pictures) can outlast a tap.
	 */
	public void tap(int x, int y) {
		boolean game = topDialog() == null;
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(120);
		framesPass(game);
		touch(MotionEvent.ACTION_UP, x, y);
		run(150);
		framesPass(game);
	}

	/** A finger put down at (x1,y1), moved in steps to (x2,y2) and lifted. */
	public void drag(int x1, int y1, int x2, int y2) {
		boolean game = topDialog() == null;
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		run(2 * FRAME);
		int steps = 8;
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			run(FRAME);
		}
		framesPass(game);
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(6 * FRAME);
		framesPass(game);
	}

	/** Waits, three seconds at most, until the game has drawn two more frames. */
	private void framesPass(boolean game) {
		long target = DeviceSurface.framesPosted.get() + 2;
		long end = System.currentTimeMillis() + 3000;
		while (game && top() != null && DeviceSurface.framesPosted.get() < target && System.currentTimeMillis() < end) {
			pump();
			sleep(2);
		}
	}

	/**
	 * The Back key: from another app (a browser) back to this one; else to the dialog on top if
	 * one shows, else to the activity on top.
	 */
	public void back() {
		Dialog d = topDialog();
		if (away) {
			away = false;
			out.println("back to the app");
		} else if (d != null) {
			d.onBackPressed();
		} else if (top() != null) {
			// These key events carry time 0, where a device stamps them with its uptime.
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		run(6 * FRAME);
	}

	/** Presses the button with this text on the dialog on top; false if none shows it. */
	public boolean press(String text) {
		List<Dialog> dialogs = shownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View button = findButton(dialogs.get(i), text);
			if (button != null) {
				button.performClick();
				run(6 * FRAME);
				return true;
			}
		}
		return false;
	}

	/** Types text into the n-th (from 0) shown EditText of the activity on top. */
	public void type(int n, String text) {
		List<EditText> fields = new ArrayList<>();
		collect(top().getWindow().getDecorView(), EditText.class, fields);
		EditText field = fields.get(n);
		field.requestFocus();
		// The whole text arrives in one change, where a keyboard on a device adds it as it is
		// typed.
		field.setText(text);
		field.setSelection(text.length());
		run(2 * FRAME);
	}

	/** The EditTexts of the activity on top that show now. */
	public List<EditText> fields() {
		List<EditText> fields = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), EditText.class, fields);
		}
		return fields;
	}

	/** The texts of the dialogs that show now (title, message, their text views), one per line. */
	public String dialogText() {
		StringBuilder sb = new StringBuilder();
		for (Dialog d : shownDialogs()) {
			List<TextView> texts = new ArrayList<>();
			collect(d.getWindow().getDecorView(), TextView.class, texts);
			for (TextView t : texts) {
				if (t.getText().length() > 0) {
					sb.append(t.getText()).append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** The screen as a person sees it: the surface, the window's views, then the dialogs. */
	public Bitmap screenshot() {
		pump();
		Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		List<ActivityController<? extends Activity>> bottomUp = new ArrayList<>(stack);
		java.util.Collections.reverse(bottomUp);
		for (ActivityController<? extends Activity> c : bottomUp) {
			View content = c.get().getWindow().getDecorView();
			if (c.get() instanceof AppKoiGame) {
				drawSurfaces(canvas, content);
				content = content.findViewById(android.R.id.content);
			}
			drawOver(canvas, content, 0, 0);
		}
		for (Dialog d : shownDialogs()) {
			canvas.drawColor(0x80000000);
			View v = d.getWindow().getDecorView();
			drawOver(canvas, v, (WIDTH - v.getWidth()) / 2, (HEIGHT - v.getHeight()) / 2);
		}
		return screen;
	}

	/** Writes a screenshot as a PNG file. */
	public File shot(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		try (OutputStream os = new FileOutputStream(file)) {
			screenshot().compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return file;
	}

	/** Ends the game thread and every activity, as when the process ends. */
	@Override
	public void close() {
		Thread game = ExtGraphics.th;
		ExtGraphics.killThread();
		if (game != null) {
			try {
				game.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.pop();
			try {
				destroy(c);
			} catch (RuntimeException e) {
				out.println("closing " + c.get().getClass().getSimpleName() + ": " + e);
			}
		}
		away = false;
		synchronized (DeviceSurface.surfaces) {
			DeviceSurface.surfaces.clear();
		}
	}

	// ---- what Android does between the user's steps

	private void pump() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, System.currentTimeMillis() - clock)));
		clock = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
			start(started);
		}
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			startService(started);
		}
		createSurfaces();
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing()) {
				stack.remove(c);
				out.println("finished: " + c.get().getClass().getSimpleName());
				destroy(c);
				if (stack.isEmpty()) {
					out.println("the app has ended");
				}
			}
		}
		ActivityController<? extends Activity> top = stack.peek();
		if (top != null && !away && paused.contains(top)) {
			resume(top);
		}
	}

	private void pause(ActivityController<?> c) {
		if (paused.add(c)) {
			c.pause();
		}
	}

	private void stop(ActivityController<?> c) {
		pause(c);
		if (stopped.add(c)) {
			c.stop();
		}
	}

	private void resume(ActivityController<?> c) {
		if (stopped.remove(c)) {
			c.restart();
		}
		if (paused.remove(c)) {
			c.resume();
		}
	}

	private void destroy(ActivityController<?> c) {
		stop(c);
		c.destroy();
		paused.remove(c);
		stopped.remove(c);
	}

	private void start(Intent intent) {
		Class<? extends Activity> cls = appActivity(intent);
		ActivityController<? extends Activity> below = stack.peek();
		if (cls == null) {
			leftApp.add(intent);
			out.println("intent leaves the app: " + intent.getAction() + " " + intent.getDataString());
			// Another app comes to the front; the Back key returns from it.
			if (below != null) {
				stop(below);
				away = true;
			}
			return;
		}
		if (below != null) {
			pause(below);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.push(c);
		out.println("started: " + cls.getSimpleName() + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
		c.setup();
		// The window has its first layout now: its surfaces are created, as the display does.
		createSurfaces();
		// An activity below a translucent one stays in sight, paused.
		TypedArray style = c.get().getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		if (below != null && !style.getBoolean(0, false)) {
			stop(below);
		}
		style.recycle();
	}

	private static void createSurfaces() {
		synchronized (DeviceSurface.surfaces) {
			for (DeviceSurface s : new ArrayList<>(DeviceSurface.surfaces)) {
				s.createIfLaidOut();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> appActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null || info.activityInfo == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
				return null;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent.setComponent(component);
		}
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// An implicit intent is dropped here; Android 5.0 and later throws
			// IllegalArgumentException for one.
			return;
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
			out.println("service: " + cls.getSimpleName() + " " + intent.getAction());
			// Each start builds a new instance, calls onCreate and uses start id 1, and no service
			// is ever destroyed. Android reuses a running service, calls onCreate once and counts
			// start ids up.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			out.println("no such service: " + component.getClassName());
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A touch goes to the dialog on top if one shows (its window is centred), else to the activity. */
	private void touch(int action, int x, int y) {
		if (top() == null || away) {
			out.println("  the app is not in front");
			return;
		}
		long t = SystemClock.uptimeMillis();
		// Every event gets its own down time; on a device a MOVE or UP carries the time of its
		// DOWN.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		Dialog d = topDialog();
		if (d != null) {
			View v = d.getWindow().getDecorView();
			e.offsetLocation(-(WIDTH - v.getWidth()) / 2, -(HEIGHT - v.getHeight()) / 2);
			d.dispatchTouchEvent(e);
		} else {
			top().dispatchTouchEvent(e);
		}
		e.recycle();
	}

	private static List<Dialog> shownDialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	private static Dialog topDialog() {
		List<Dialog> shown = shownDialogs();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	private static View findButton(Dialog d, String text) {
		if (d instanceof AlertDialog) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) {
					return b;
				}
			}
		}
		List<TextView> texts = new ArrayList<>();
		collect(d.getWindow().getDecorView(), TextView.class, texts);
		for (TextView t : texts) {
			if (t.isClickable() && text.contentEquals(t.getText())) {
				return t;
			}
		}
		return null;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), type, found);
			}
		}
	}

	private static void drawSurfaces(Canvas canvas, View root) {
		synchronized (DeviceSurface.surfaces) {
			for (DeviceSurface s : DeviceSurface.surfaces) {
				if (s.view().getRootView() == root && s.view().isShown()) {
					Bitmap b;
					try {
						b = s.snapshot();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
					if (b != null) {
						int[] at = new int[2];
						s.view().getLocationInWindow(at);
						canvas.drawBitmap(b, at[0], at[1], null);
					}
				}
			}
		}
	}

	/** Views are drawn on a layer of their own, so a SurfaceView's hole shows the surface below. */
	private static void drawOver(Canvas canvas, View v, int x, int y) {
		if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return;
		}
		Bitmap layer = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(layer));
		canvas.drawBitmap(layer, x, y, null);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
