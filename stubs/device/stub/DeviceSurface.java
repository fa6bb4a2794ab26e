package stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display surface: Robolectric's own SurfaceView holder gives no canvas,
 * so this shadow's holder draws into a bitmap of the view's size (Robolectric's native graphics
 * mode draws real pixels). The device announces the surface once the view is laid out, as Android
 * does, and reads the bitmap for screenshots.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	static final List<DeviceSurface> surfaces = new ArrayList<>();
	/** Frames that the app has posted to its surfaces. */
	static final AtomicLong framesPosted = new AtomicLong();

	@RealObject private SurfaceView view;
	private final Holder holder = new Holder();
	private Bitmap bitmap;
	private boolean created;

	public DeviceSurface() {
		synchronized (surfaces) {
			surfaces.add(this);
		}
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Creates the surface once the view has a size, and tells the view's callbacks. */
	void createIfLaidOut() {
		if (created || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.isAttachedToWindow()) {
			return;
		}
		holder.lock.lock();
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		} finally {
			holder.lock.unlock();
		}
		synchronized (holder) {
			created = true;
			holder.notifyAll();
		}
		for (SurfaceHolder.Callback c : new ArrayList<>(holder.callbacks)) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	SurfaceView view() {
		return view;
	}

	/** A copy of what the surface shows now, or null before it exists. */
	Bitmap snapshot() throws InterruptedException {
		// A frame left locked by the game (an exception while drawing) must not hang the device.
		boolean locked = holder.lock.tryLock(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		try {
			return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			if (locked) {
				holder.lock.unlock();
			}
		}
	}

	private class Holder implements SurfaceHolder {
		final List<Callback> callbacks = new ArrayList<>();
		final ReentrantLock lock = new ReentrantLock();

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		/**
		 * Always false, even inside the surfaceCreated calls of createIfLaidOut(), unlike Android,
		 * which gives true while those calls run.
		 */
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		/**
		 * Null in this stub, unlike Android's SurfaceView holder, which always gives a Surface
		 * object, valid or not.
		 */
		@Override public Surface getSurface() { return null; }

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/**
		 * Gives no canvas without a surface, like a real one. Robolectric takes far longer than a
		 * device to lay out a window, so a first frame waits a while for the surface to appear.
		 */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			synchronized (this) {
				try {
					if (!created) {
						wait(3000);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			lock.lock();
			if (bitmap == null) {
				lock.unlock();
				return null;
			}
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
				framesPosted.incrementAndGet();
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}
