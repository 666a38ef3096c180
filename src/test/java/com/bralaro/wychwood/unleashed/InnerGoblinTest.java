/*
 * Walks the IG screens in order: setup, orientate, position, generate, preview and share. Each
 * test opens one screen with the extras the previous screen sends and checks the intent it sends
 * on. Every picture comes from photo(), a JPEG with a red top and a blue bottom, so a warp or a
 * frame shows up by sampling a few pixels with isRed and isBlue. Native graphics mode makes
 * bitmaps, canvases and JPEG coding really draw and decode.
 */
package com.bralaro.wychwood.unleashed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Inner Goblin from photo to share; camera and gallery hand back JPEGs that the test made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InnerGoblinTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The phone's media store, as far as a camera intent needs it: a scanned file keeps its file Uri. Under another authority, a cloud provider with no file path column. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A 320x320 photo: red above row 200, blue below. */
	static byte[] photo() {
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		canvas.drawRect(0, 200, 320, 320, blue);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each call encodes afresh. The share test compares a file's length with photo().length,
		// so it relies on the same bytes coming out every time.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static File write(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(photo());
		out.close();
		return file;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A touch with one pointer per x,y pair. */
	static MotionEvent touch(int action, float... xy) {
		// Pointer ids are the pair index, starting at 0, and an odd trailing value is dropped by
		// the integer division. For example, touch(ACTION_MOVE, 130, 120, 230, 120) gives id 0 at
		// 130,120 and id 1 at 230,120.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static boolean isRed(int pixel) {
		// Uses ranges rather than exact colours, because JPEG compression shifts pure red and blue
		// a little. A pixel must be strongly one colour and weakly the other.
		return Color.red(pixel) > 180 && Color.blue(pixel) < 90;
	}

	static boolean isBlue(int pixel) {
		return Color.blue(pixel) > 180 && Color.red(pixel) < 90;
	}

	@Test
	public void setupHandsTheGalleryOrCameraPictureOn() throws IOException {
		ActivityController<IGSetupActivity> controller = Robolectric.buildActivity(IGSetupActivity.class).setup();
		IGSetupActivity setup = controller.get();
		File picked = write(new File(setup.getCacheDir(), "picked.jpg"));
		setup.findViewById(R.id.browseButton).performClick();
		Intent browse = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
		assertEquals("image/*", browse.getType());
		shadowOf(setup).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent next = shadowOf(setup).getNextStartedActivity();
		assertEquals(IGOrientateViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(picked.getPath(), next.getStringExtra("selectedImagePath"));
		// A second provider under an authority of its own gives back no file path, so the path
		// sent on is simply the Uri's path, /photo/7.
		Robolectric.setupContentProvider(MediaScanner.class, "cloud.example");
		shadowOf(setup).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/photo/7")));
		assertEquals("/photo/7", shadowOf(setup).getNextStartedActivity().getStringExtra("selectedImagePath"));

		setup.findViewById(R.id.takeButton).performClick();
		Intent take = shadowOf(setup).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera is told where to write, and that file must lie in the temp album. The test
		// then writes the photo there itself, as a camera would.
		File taken = new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(IGSetupActivity.getTempAlbumDir(), taken.getParentFile());
		write(taken);
		shadowOf(setup).receiveResult(take, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(setup).getNextStartedActivity());
		// The phone may kill and recreate the screen while the camera runs.
		setup = controller.recreate().get();
		// The result has no data intent at all yet must still name the file. The output path
		// chosen before the camera started therefore has to survive the recreation.
		shadowOf(setup).receiveResult(take, Activity.RESULT_OK, null);
		assertEquals(taken.getPath(), shadowOf(setup).getNextStartedActivity().getStringExtra("selectedImagePath"));
	}

	@Test
	public void orientateMovesScalesAndTurnsThePhotoThenSendsIt() throws IOException {
		File picked = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg"));
		IGOrientateViewActivity orientate = open(IGOrientateViewActivity.class, new Intent().putExtra("selectedImagePath", picked.getPath()));
		ImageView view = (ImageView) orientate.findViewById(R.id.orientateImageView);
		// The 320-pixel photo is shown 160 wide, while the JPEG sent on from Done is 320 wide
		// again.
		assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		float[] before = new float[9];
		float[] after = new float[9];
		view.getImageMatrix().getValues(before);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
		view.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.01);

		// A second finger joins the drag: the drag is kept.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 120, 230, 120));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120, 230, 120));
		view.getImageMatrix().getValues(before);
		assertArrayEquals(after, before, 0.01f);
		// The second finger goes from 230,120 to 130,320, so the line from the first finger at
		// 130,120 changes from 100 to the right into 200 downward: twice as long and a quarter
		// turn. Rotation spreads scale over MSCALE_X and MSKEW_Y, so scale is read as their
		// hypotenuse, and their atan2 gives the 90 degrees.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120, 130, 320));
		view.getImageMatrix().getValues(before);
		assertEquals(2 * Math.hypot(after[Matrix.MSCALE_X], after[Matrix.MSKEW_Y]), Math.hypot(before[Matrix.MSCALE_X], before[Matrix.MSKEW_Y]), 0.01);
		assertEquals(90, Math.toDegrees(Math.atan2(before[Matrix.MSKEW_Y], before[Matrix.MSCALE_X])), 0.01);
		// The first finger lifts and the second goes on from where it is.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 130, 120, 130, 320));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 320));
		view.getImageMatrix().getValues(after);
		assertArrayEquals(before, after, 0.01f);

		assertEquals(IGHelpActivity.class.getName(), click(orientate, R.id.helpButton).getComponent().getClassName());
		Intent position = click(orientate, R.id.doneButton);
		assertEquals(IGPositionActivity.class.getName(), position.getComponent().getClassName());
		byte[] jpeg = position.getByteArrayExtra("BitmapImage");
		assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// After Done the view's drawing cache bitmap must still be usable rather than recycled,
		// and the screen must be finishing.
		assertFalse(view.getDrawingCache().isRecycled());
		assertTrue(orientate.isFinishing());
	}

	@Test
	public void positionDragsAMarkerWithTheMagnifierAndSendsEveryPosition() {
		IGPositionActivity position = open(IGPositionActivity.class, new Intent().putExtra("BitmapImage", photo()));
		View nose = position.findViewById(R.id.noseImageView);
		View loop = position.findViewById(R.id.magnifyingLoopView);
		// Touch coordinates are local to the marker view. Pressing it shows the magnifying loop
		// with a picture in it, and lifting hides the loop again.
		nose.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 12, 12));
		assertEquals(View.VISIBLE, loop.getVisibility());
		assertNotNull(((ImageView) loop).getDrawable());
		nose.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 32, 52));
		nose.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 32, 52));
		assertEquals(View.INVISIBLE, loop.getVisibility());
		// The marker's left and top are read only after queued main-thread work has run. It
		// started at 148,158 and was dragged from 12,12 to 32,52, a shift of 20,40, so it ends at
		// 168,198.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(168, nose.getLeft());
		assertEquals(198, nose.getTop());

		Intent generate = click(position, R.id.doneButton);
		assertEquals(IGGenerateActivity.class.getName(), generate.getComponent().getClassName());
		assertNotNull(generate.getByteArrayExtra("BitmapImage"));
		String[] names = { "noseOffset", "noseStartOffset", "chinOffset", "chinStartOffset", "leftEarOffset", "leftEarStartOffset",
				"rightEarOffset", "rightEarStartOffset", "leftBrowOffset", "leftBrowStartOffset", "rightBrowOffset", "rightBrowStartOffset" };
		// X,Y pairs follow the order of names, each feature sending its current and its start
		// offset. Only the nose differs: 168,198 against a start of 148,158. Any extra not sent
		// would read as getIntExtra's -1 default.
		int[] values = { 168, 198, 148, 158, 148, 238, 148, 238, 52, 132, 52, 132, 244, 132, 244, 132, 92, 100, 92, 100, 188, 100, 188, 100 };
		int[] sent = new int[values.length];
		for (int i = 0; i < names.length; i++) {
			sent[2 * i] = generate.getIntExtra(names[i] + "X", -1);
			sent[2 * i + 1] = generate.getIntExtra(names[i] + "Y", -1);
		}
		assertArrayEquals(values, sent);
	}

	@Test
	public void generateWarpsThePhotoWhereTheNoseWasDraggedAndOpensThePreview() throws Exception {
		Intent intent = new Intent().putExtra("BitmapImage", photo())
				.putExtra("noseOffsetX", 148).putExtra("noseOffsetY", 198)
				.putExtra("noseStartOffsetX", 148).putExtra("noseStartOffsetY", 158);
		IGGenerateActivity generate = open(IGGenerateActivity.class, intent);
		Intent preview = null;
		// The preview's start is not recorded during setup. The test sleeps and drains the main
		// looper for up to 1000 rounds of 10 ms, about ten seconds. If no start comes, preview
		// stays null and the next line fails.
		for (int i = 0; i < 1000 && preview == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			preview = shadowOf(generate).getNextStartedActivity();
		}
		assertEquals(IGPreviewActivity.class.getName(), preview.getComponent().getClassName());
		File saved = new File(preview.getStringExtra("BitmapImage"));
		Bitmap goblin = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(IGSetupActivity.getTempAlbumDir().getPath(), saved.getParent());
		assertEquals(320, goblin.getWidth());
		// The nose, dragged 40 down, carries the red from above the band into the blue.
		assertTrue(isRed(goblin.getPixel(150, 210)));
		// Where no feature moved, the photo stays as it was.
		assertTrue(isBlue(goblin.getPixel(100, 250)));
		assertTrue(isRed(goblin.getPixel(250, 100)));
		assertTrue(generate.isFinishing());
	}

	@Test
	public void generateFinishesWhenItFailsAndLeavesNoDialog() throws Exception {
		// No extras at all are given, and the dialog is captured right after setup, before the
		// screen finishes.
		ActivityController<IGGenerateActivity> controller = Robolectric.buildActivity(IGGenerateActivity.class, new Intent()).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && !controller.get().isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(controller.get().isFinishing());
		// Taking the screen through pause, stop and destroy must leave the dialog it showed
		// closed.
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void previewFramesThePictureAndHandsItOn() throws IOException {
		File picture = write(IGSetupActivity.createImageFile());
		IGPreviewActivity preview = open(IGPreviewActivity.class, new Intent().putExtra("BitmapImage", picture.getPath()));
		Bitmap framed = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.previewImageView)).getDrawable()).getBitmap();
		// The framed picture is 416 high against the photo's 320. A pixel 5 in from the left at
		// row 200 must have exactly the colour checked here, while 160,200 is still the photo's
		// red.
		assertEquals(416, framed.getHeight());
		assertEquals(Color.rgb(107, 58, 30), framed.getPixel(5, 200));
		assertTrue(isRed(framed.getPixel(160, 200)));

		Intent shop = click(preview, R.id.visitShopButton);
		assertEquals("http://www.store.example/", shop.getDataString());
		Intent share = click(preview, R.id.shareButton);
		assertEquals(IGShareActivity.class.getName(), share.getComponent().getClassName());
		// Share receives the very path the preview was given.
		assertEquals(picture.getPath(), share.getStringExtra("BitmapImage"));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void shareKeepsThePictureInTheAlbumAndSendsIt() throws IOException {
		File picture = write(IGSetupActivity.createImageFile());
		IGShareActivity share = open(IGShareActivity.class, new Intent().putExtra("BitmapImage", picture.getPath()));
		File kept = new File(IGSetupActivity.getAlbumDir(), picture.getName());
		// Creating another image file empties the temp album, so the original is gone, while the
		// album copy keeps every byte of the photo.
		IGSetupActivity.createImageFile();
		assertFalse(picture.exists());
		assertEquals(photo().length, kept.length());

		Intent chooser = click(share, R.id.shareButton);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream sent is the album copy, not the temp file the screen was opened with.
		assertEquals(Uri.fromFile(kept), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void noImagePathShowsErrorAndTempAlbumIsEmptiedEachTime() throws IOException {
		IGSetupActivity setup = open(IGSetupActivity.class, null);
		setup.findViewById(R.id.browseButton).performClick();
		Intent browse = shadowOf(setup).getNextStartedActivity();
		// An opaque Uri has no path, so nothing is handed on. Instead of a start, an alert shows
		// the message below.
		shadowOf(setup).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse("gallery:opaque")));
		assertNull(shadowOf(setup).getNextStartedActivity());
		assertEquals("Sorry, there was a problem, please try another image.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// getTempAlbumDir empties the directory on every call. The file is written after one call,
		// and the next call, inside the assertion, removes it but keeps the directory.
		File old = write(new File(IGSetupActivity.getTempAlbumDir(), "old.jpg"));
		assertTrue(IGSetupActivity.getTempAlbumDir().isDirectory());
		assertFalse(old.exists());
	}
}
