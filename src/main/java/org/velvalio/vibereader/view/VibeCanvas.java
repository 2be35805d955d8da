/*
 * Transparent drawing layer over the reader's web view that records freehand pen and marker
 * strokes, erases strokes an eraser gesture passes near, and turns a dragged rectangle into a
 * text-highlight call in the page's JavaScript. Touch events build each stroke as an Android Path
 * plus a PathData record, kept at the same index in two parallel lists. onDraw replays those
 * lists, reapplying each record's color and size to shared paints. Outside edit mode, touches go
 * to the web view instead. loadPaths rebuilds strokes by feeding a saved text file through the
 * same touch_start and touch_move handlers.
 */
package org.velvalio.vibereader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vsmart.R;

public class VibeCanvas extends SurfaceView {

	/**
	 * Ordinals 0 to 4 are stored as size indexes and map to stroke widths in setPenPaintSize and
	 * setMarkerPaintSize.
	 */
	public enum PenSize {
		SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5
	}

	/**
	 * Ordinal order matches the index switch in setPenPaintColor and the color codes read by
	 * loadPaths, so reordering constants changes which colors are drawn and loaded.
	 */
	public enum PenColor {
		BLACK, BLUE, RED, WHITE, YELLOW, ORANGE, PINK, GREEN
	}

	/**
	 * Ordinals 0 to 2 match the index switch in setMarkerPaintColor.
	 */
	public enum MarkerColor {
		GREEN, YELLOW, PINK
	}

	public enum EditAction {
		ERASER, PEN, MARKER, NOTE, PEN_SIZE
	}

	/**
	 * Minimum movement in pixels, on either axis, before a pen or eraser point is accepted;
	 * smaller moves are dropped.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Entry i of mPaths and entry i of mPathData describe the same stroke, so every add or remove
	 * must touch both lists.
	 */
	private ArrayList<Path> mPaths = new ArrayList<Path>();
	private ArrayList<PathData> mPathData = new ArrayList<PathData>();

	/**
	 * touch_move uses mPathCount - 1 as the index of the stroke being drawn, so this count must
	 * stay equal to mPaths.size().
	 */
	private int mPathCount = 0;

	private Path mEraserPath = new Path();

	private Paint mClearPaint, mNotePaint;
	private Paint mEraserPaint, mPenPaint, mMarkerPaint;
	private PathData mEraserPathData;
	private Rect mRectangle;

	/**
	 * Set while eraseCollidedPath runs; touch handling ignores events in the meantime.
	 */
	private boolean mIsErasing = false;
	private boolean mIsEditMode = false;
	private EditAction mEditAction;
	private PenColor mPenColor;
	private PenSize mPenSize;
	private MarkerColor mMarkerColor;
	private VibeBook mVibeBook;

	/**
	 * Last accepted touch point; the next curve segment starts here, and for notes it anchors the
	 * rectangle.
	 */
	private float mX, mY;

	public VibeCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaints();
		// A transparent surface format lets the web view underneath show through every pixel that
		// is not painted.
		getHolder().setFormat(PixelFormat.TRANSPARENT);

		mPenColor = PenColor.BLACK;
		mPenSize = PenSize.SIZE_1;

		mMarkerColor = MarkerColor.GREEN;
	}

	private void setupPaints() {
		setupClearPaint();
		setupPenPaint();
		setupMarkerPaint();
		setupEraserPaint();
		setupNotePaint();
	}

	private void setupClearPaint() {
		mClearPaint = new Paint();
		// CLEAR mode resets every pixel it paints to transparent, so it wipes the surface before
		// each redraw.
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	private void setupPenPaint() {
		mPenPaint = new Paint();
		mPenPaint.setAntiAlias(true);
		mPenPaint.setDither(true);
		mPenPaint.setStyle(Paint.Style.STROKE);
		mPenPaint.setStrokeJoin(Paint.Join.ROUND);
		mPenPaint.setStrokeCap(Paint.Cap.ROUND);
		mPenPaint.setStrokeWidth(3);
		mPenPaint.setAlpha(255);
		mPenPaint.setColor(Color.BLACK);

	}

	public void setVibeBook(VibeBook aVibeBook) {
		mVibeBook = aVibeBook;
	}

	/**
	 * Change the pen paint according to index values based on the pen palette.
	 * Indexes are as follows: 0 - Black, 1 - Blue, 2 - Red, 3 - White, 4 -
	 * Yellow, 5 - Orange, 6 - Pink, 7 - Green
	 * 
	 * @param index
	 */
	public void setPenPaintColor(int index) {
		switch (index) {
		case 0:
			mPenPaint.setColor(Color.BLACK);

			break;
		case 1:
			mPenPaint.setColor(Color.BLUE);
			break;
		case 2:
			mPenPaint.setColor(Color.RED);

			break;
		case 3:
			mPenPaint.setColor(Color.WHITE);

			break;
		case 4:
			mPenPaint.setColor(Color.YELLOW);

			break;
		case 5:
			mPenPaint.setColor(getResources().getColor(R.color.color_orange));

			break;
		case 6:
			mPenPaint.setColor(getResources().getColor(R.color.color_pink));

			break;
		case 7:
			mPenPaint.setColor(Color.GREEN);

			break;

		// Indexes outside 0 to 7 leave the previous color in place.
		default:
			break;
		}
	}

	public void setPenPaintSize(int index) {
		// Indexes 0 to 4 give a width of 3 × (index + 1); for example, SIZE_3 (ordinal 2) draws 9
		// pixels wide. Other indexes keep the current width.
		switch (index) {
		case 0:
			mPenPaint.setStrokeWidth(3);
			break;
		case 1:
			mPenPaint.setStrokeWidth(6);
			break;
		case 2:
			mPenPaint.setStrokeWidth(9);
			break;
		case 3:
			mPenPaint.setStrokeWidth(12);
			break;
		case 4:
			mPenPaint.setStrokeWidth(15);
			break;

		default:
			break;
		}
	}

	public void setMarkerPaintColor(int index) {
		switch (index) {
		case 0:
			mMarkerPaint.setColor(Color.GREEN);
			break;
		case 1:
			mMarkerPaint.setColor(Color.YELLOW);
			break;
		case 2:
			mMarkerPaint.setColor(getResources().getColor(R.color.color_pink));

			break;

		default:
			break;
		}
		// Paint.setColor also replaces the alpha with the color's own alpha, so alpha is set back
		// to 100 afterwards to keep the marker translucent.
		mMarkerPaint.setAlpha(100);
	}

	public void setMarkerPaintSize(int index) {
		// Marker widths are 6, 9, 12, 15 and 20 for indexes 0 to 4, wider than the pen at the same
		// index.
		switch (index) {
		case 0:
			mMarkerPaint.setStrokeWidth(6);
			break;
		case 1:
			mMarkerPaint.setStrokeWidth(9);
			break;
		case 2:
			mMarkerPaint.setStrokeWidth(12);
			break;
		case 3:
			mMarkerPaint.setStrokeWidth(15);
			break;
		case 4:
			mMarkerPaint.setStrokeWidth(20);
			break;

		default:
			break;
		}
	}

	private void setupMarkerPaint() {
		mMarkerPaint = new Paint();
		mMarkerPaint.setAntiAlias(true);
		mMarkerPaint.setDither(true);
		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setColor(Color.GREEN);
		mMarkerPaint.setStrokeJoin(Paint.Join.MITER);
		mMarkerPaint.setStrokeCap(Paint.Cap.SQUARE);
		// This width holds only until the first setMarkerPaintSize call, which onDraw makes for
		// every marker stroke.
		mMarkerPaint.setStrokeWidth(17);
		mMarkerPaint.setAlpha(100);
	}

	private void setupEraserPaint() {
		mEraserPaint = new Paint();
		mEraserPaint.setAntiAlias(true);
		mEraserPaint.setDither(true);
		mEraserPaint.setStyle(Paint.Style.STROKE);
		mEraserPaint.setColor(Color.GRAY);
		mEraserPaint.setStrokeJoin(Paint.Join.MITER);
		mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
		mEraserPaint.setStrokeWidth(6);
		mEraserPaint.setAlpha(100);
		// The dash of 10 pixels on and 20 off marks the eraser trail as a preview rather than ink.
		mEraserPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
	}

	private void setupNotePaint() {
		mNotePaint = new Paint();
		mNotePaint.setAntiAlias(true);
		mNotePaint.setDither(true);
		mNotePaint.setStyle(Paint.Style.STROKE);
		mNotePaint.setColor(Color.BLUE);
		mNotePaint.setStrokeJoin(Paint.Join.MITER);
		mNotePaint.setStrokeCap(Paint.Cap.ROUND);
		mNotePaint.setStrokeWidth(5);
		mNotePaint.setAlpha(100);
		mNotePaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
	}

	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
	}

	public void setEditAction(EditAction action) {
		mEditAction = action;

	}

	public PenColor getPenColor() {
		return mPenColor;
	}

	public PenSize getPenSize() {
		return mPenSize;
	}

	public MarkerColor getMarkerColor() {
		return mMarkerColor;

	}

	public void setPenColor(PenColor aPenColor) {
		mPenColor = aPenColor;

	}

	public void setPenSize(PenSize aPenSize) {
		mPenSize = aPenSize;
	}

	public void setMarkerColor(MarkerColor aMarkerColor) {
		mMarkerColor = aMarkerColor;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside edit mode the canvas does not handle touches; they go to the reader's web view
		// and its result is returned, so the page underneath stays usable.
		if (!mIsEditMode) {
			return VibeGlobalData.mVibeReaderActivity.getWebView().onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// While an erase pass is in progress, events are dropped but still reported as handled.
		if (!mIsErasing) {
			float x = ev.getX();
			float y = ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);

				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);

				break;
			case MotionEvent.ACTION_UP:
				// Erasing and note highlighting act only when the finger lifts, using the eraser
				// trail or rectangle built during the moves.
				if (mEditAction == EditAction.ERASER) {

					eraseCollidedPath();
				} else if (mEditAction == EditAction.NOTE) {
					highlightText();
				}

				break;
			}
			// Each event repaints the surface directly through drawOnCanvas; returning true keeps
			// the rest of the gesture coming to this view.
			drawOnCanvas();
			invalidate();
		}
		return true;
	}

	/**
	 * Requires mRectangle from setupRectangle and mVibeBook from setVibeBook.
	 */
	private void highlightText() {
		VibeReaderActivity activity = VibeGlobalData.mVibeReaderActivity;

		// Shifts rectangle x from screen coordinates to a position across pages by adding the page
		// number times the web view width; for example, page 2 at width 480 with left 50 gives l =
		// 1010.
		int screenLeft = mVibeBook.getCurrentPageNo() * activity.getWebView().getWidth();
		int l = screenLeft + mRectangle.left;
		int r = screenLeft + mRectangle.right;
		// Rectangle corners follow the drag direction, so they are swapped for leftward or upward
		// drags to keep l ≤ r and t ≤ b.
		if (mRectangle.left > mRectangle.right) {
			l = screenLeft + mRectangle.right;
			r = screenLeft + mRectangle.left;
		}
		int t = mRectangle.top;
		int b = mRectangle.bottom;
		if (mRectangle.top > mRectangle.bottom) {
			t = mRectangle.bottom;
			b = mRectangle.top;
		}

		// Clearing the rectangle and leaving edit mode ends the note gesture; later touches go to
		// the web view.
		mRectangle = null;
		mIsEditMode = false;
		// Passes the sorted bounds to a highlightText function in the loaded page's JavaScript.
		activity.getWebView().loadUrl(
				"javascript:highlightText(" + String.valueOf(l) + ", " + String.valueOf(t) + ", " + String.valueOf(r)
						+ ", " + String.valueOf(b) + ")");
	}

	@Override
	public void onDraw(Canvas canvas) {

		// The whole surface is wiped first because every stroke is redrawn from scratch on each
		// call.
		canvas.drawPaint(mClearPaint);
		int i = 0;
		for (Path path : mPaths) {
			EditAction action = mPathData.get(i).getAction();
			switch (action) {
			case PEN:
				// The shared paints are reconfigured for each stroke from its saved indexes, so
				// after the loop they hold the last stroke's settings.
				setPenPaintColor(mPathData.get(i).getColorIndex());
				setPenPaintSize(mPathData.get(i).getSizeIndex());
				canvas.drawPath(path, mPenPaint);
				break;

			case MARKER:

				setMarkerPaintColor(mPathData.get(i).getColorIndex());
				setMarkerPaintSize(mPathData.get(i).getSizeIndex());
				canvas.drawPath(path, mMarkerPaint);
				break;

			default:
				break;
			}

			i++;
		}
		// The eraser trail is empty outside an eraser gesture, because eraseCollidedPath resets
		// it.
		canvas.drawPath(mEraserPath, mEraserPaint);
		// The note rectangle is drawn only while NOTE is the current action and a rectangle is in
		// progress.
		if (mEditAction == EditAction.NOTE && mRectangle != null) {
			canvas.drawRect(mRectangle, mNotePaint);
		}

	}

	/**
	 * The WrongCall suppression covers the direct onDraw call, which paints into the locked
	 * surface canvas instead of waiting for the view system.
	 */
	@SuppressLint("WrongCall")
	protected void drawOnCanvas() {
		Canvas c = null;

		try {
			// lockCanvas returns the surface's backing canvas, and it must be released with
			// unlockCanvasAndPost; the finally block does this so an exception while drawing does
			// not leave the surface locked.
			c = getCanvas();
			synchronized (getHolder()) {
				onDraw(c);
				super.onDraw(c);
			}
		} finally {
			if (c != null) {
				getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	public void refreshCanvas() {
		drawOnCanvas();
	}

	private Canvas getCanvas() {
		return getHolder().lockCanvas();
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	/**
	 * This method will be called by the touch events of the screen.
	 * ACTION_DOWN.
	 * 
	 * @param x
	 *            - X coordinate of the point to be added
	 * @param y
	 *            - Y coordinate of the point to be added
	 */
	private void touch_start(float x, float y) {
		if (!mIsErasing) {
			// Only PEN and MARKER start a recorded stroke, and ERASER starts a trail; the NOTE
			// rectangle is created separately by setupRectangle.
			switch (mEditAction) {
			case PEN:
			case MARKER: {
				Path path = new Path();
				path.moveTo(x, y);
				mPathCount++;
				mPaths.add(path);

				PathData pathData = null;
				// The color index is the ordinal of the current pen or marker color. Both branches
				// use the mPenSize ordinal as the size index, so a marker's width comes from
				// setMarkerPaintSize with the pen size index.
				if (mEditAction == EditAction.PEN) {
					pathData = new PathData(mEditAction, new Point((int) x, (int) y), mPenColor.ordinal(),
							mPenSize.ordinal());
				} else if (mEditAction == EditAction.MARKER) {
					pathData = new PathData(mEditAction, new Point((int) x, (int) y), mMarkerColor.ordinal(),
							mPenSize.ordinal());
				}
				if (pathData != null) {
					mPathData.add(pathData);
				}
				mX = x;
				mY = y;
			}
				break;
			case ERASER:
				mEraserPath.moveTo(x, y);
				// The eraser record uses the three-argument constructor, so its size index stays
				// 0. It is never added to mPathData and only serves collision checks.
				mEraserPathData = new PathData(mEditAction, new Point((int) x, (int) y), 0);
				mX = x;
				mY = y;

				break;
			default:
				break;
			}
		}
	}

	/**
	 * This method will be called by the touch events of the screen.
	 * ACTION_MOVE.
	 * 
	 * @param x
	 *            - X coordinate of the point to be added
	 * @param y
	 *            - Y coordinate of the point to be added
	 */
	private void touch_move(float x, float y) {
		if (!mIsErasing) {
			float dx;
			float dy;
			switch (mEditAction) {
			case PEN:
				dx = Math.abs(x - mX);
				dy = Math.abs(y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					if (mPaths.get(mPathCount - 1) != null) {
						// Each segment uses the previous point as its control point and ends at
						// the midpoint, which smooths the line; from (10,10) to (20,10) the
						// segment ends at (15,10). The stored point is the raw finger position,
						// not the midpoint.
						mPaths.get(mPathCount - 1).quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
						mPathData.get(mPathCount - 1).addQuadToPoint(new Point((int) x, (int) y));
					}
					mX = x;
					mY = y;
				}
				break;
			case MARKER:
				// The marker stays on the starting line, so only x follows the finger
				if (mPaths.get(mPathCount - 1) != null) {
					// There is no tolerance check, and mX is never advanced, so every segment uses
					// the stroke's start as its control point and every move adds a point.
					mPaths.get(mPathCount - 1).quadTo(mX, mY, x, mY);
					mPathData.get(mPathCount - 1).addQuadToPoint(new Point((int) x, (int) mY));
				}
				break;
			case ERASER:

				dx = Math.abs(x - mX);
				dy = Math.abs(y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// Uses the same midpoint smoothing as the pen, drawn into the single eraser
					// trail.
					mEraserPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
					if (mEraserPathData != null) {

						mEraserPathData.addQuadToPoint(new Point((int) x, (int) y));
					}
					mX = x;
					mY = y;
				}

				break;
			case NOTE:
				// The rectangle spans from the anchor saved by setupRectangle to the finger and
				// may be inverted; highlightText sorts the corners. mRectangle must already exist.
				mRectangle.set((int) mX, (int) mY, (int) x, (int) y);
				break;

			default:
				break;
			}
		}
	}

	@SuppressLint("WrongCall")
	public void clearCanvas() {
		Canvas c = null;

		try {
			c = getCanvas();
			synchronized (getHolder()) {
				if (c != null) {
					// The lists are wiped only when a canvas was obtained; if the surface cannot
					// be locked, the recorded strokes are kept.
					c.drawPaint(mClearPaint);
					clearPaths();
					super.onDraw(c);
				}

			}
		} finally {
			if (c != null) {
				getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	private void clearPaths() {
		mPaths.clear();
		mPathData.clear();

		// Resetting the count along with the lists keeps touch_move's index mPathCount - 1 valid.
		mPathCount = 0;
	}

	/**
	 * Uses the current eraser path to detect collision with the prestored
	 * paths.
	 */
	private void eraseCollidedPath() {
		if (!mIsErasing) {
			mIsErasing = true;
			// Matches are collected first and removed in a second loop, because removing from
			// mPathData while iterating it would throw ConcurrentModificationException.
			ArrayList<PathData> markForEraseList = new ArrayList<PathData>();
			for (PathData pathData : mPathData) {
				ArrayList<Point> quadToPoints = pathData.getQuadToPoint();
				boolean found = false;
				// Only recorded move points are compared, not the start point, so a stroke with no
				// move points, such as a tap, is never matched.
				for (Point pathPoint : quadToPoints) {
					for (Point eraserPoint : mEraserPathData.getQuadToPoint()) {
						// A stroke matches when any of its points lies within a 40-pixel square
						// around any eraser point, bounds inclusive; point (100,100) against
						// eraser (135,60) gives dx 35 and dy 40, so it is erased.
						if (pathPoint.x <= eraserPoint.x + 40 && pathPoint.x >= eraserPoint.x - 40
								&& pathPoint.y <= eraserPoint.y + 40 && pathPoint.y >= eraserPoint.y - 40) {
							markForEraseList.add(pathData);
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
			}
			for (PathData pathData : markForEraseList) {
				int index = mPathData.indexOf(pathData);
				if (index != -1) {
					mPathData.remove(index);
					// Removing at the same index drops the matching Path, so the two lists stay
					// aligned.
					mPaths.remove(index);
					mPathCount--;
				}
			}

			// Resetting the trail stops onDraw from showing it.
			mEraserPath.reset();
			mIsErasing = false;
		}
	}

	public void setupRectangle(float x, float y) {
		// Creates a zero-size rectangle at the press point and stores the anchor in mX and mY,
		// which touch_move uses for the NOTE drag.
		mRectangle = new Rect((int) x, (int) y, (int) x, (int) y);
		mX = x;
		mY = y;
	}

	public int getPathsSize() {
		return mPaths.size();
	}

	public void savePaths(long bookId) {
		// Passes only the PathData records, not the Path objects.
		VibeFileManager.saveDrawingPaths(bookId, mPathData);
	}

	public void loadPaths(long bookId) {
		try {
			// Each book has its own file, named by book id with a .txt suffix.
			File file = new File(VibeConstants.VIBE_READER_DRAWINGS_DIRECTORY + "/" + bookId + ".txt");
			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader browser = new BufferedReader(new InputStreamReader(in));
			String strLine;
			// Existing strokes are dropped before replay, so the file replaces them rather than
			// adding to them.
			clearPaths();
			while ((strLine = browser.readLine()) != null) {

				// A line "START action color x y size" begins a stroke, with action 1 for pen and
				// 2 for marker; each following "x y" line is a move point. For example, "START 1 2
				// 10 20 1" starts a red pen stroke at (10,20) with size index 1.
				if (strLine.startsWith("START")) {
					String cmp[] = strLine.split(" ");
					if (cmp.length == 6) {
						int color = Integer.parseInt(cmp[2]);
						int size = Integer.parseInt(cmp[5]);
						// Restores the action, color and size fields that touch_start reads, so
						// the replayed stroke records the same indexes. Other action codes leave
						// mEditAction as it was.
						switch (Integer.parseInt(cmp[1])) {
						case 1:
							mEditAction = EditAction.PEN;
							if (color == 0) {
								mPenColor = PenColor.BLACK;

							} else if (color == 1) {
								mPenColor = PenColor.BLUE;

							} else if (color == 2) {
								mPenColor = PenColor.RED;

							} else if (color == 3) {
								mPenColor = PenColor.WHITE;
							} else if (color == 4) {
								mPenColor = PenColor.YELLOW;
							} else if (color == 5) {
								mPenColor = PenColor.ORANGE;
							} else if (color == 6) {
								mPenColor = PenColor.PINK;
							} else if (color == 7) {
								mPenColor = PenColor.GREEN;
							}

							if (size == 0) {
								mPenSize = PenSize.SIZE_1;

							} else if (size == 1) {
								mPenSize = PenSize.SIZE_2;

							} else if (size == 2) {
								mPenSize = PenSize.SIZE_3;

							} else if (size == 3) {
								mPenSize = PenSize.SIZE_4;

							} else if (size == 4) {
								mPenSize = PenSize.SIZE_5;
							}
							break;
						case 2:
							mEditAction = EditAction.MARKER;
							if (color == 0) {
								mMarkerColor = MarkerColor.GREEN;

							} else if (color == 1) {
								mMarkerColor = MarkerColor.YELLOW;

							} else if (color == 2) {
								mMarkerColor = MarkerColor.PINK;

							}
							if (size == 0) {
								mPenSize = PenSize.SIZE_1;

							} else if (size == 1) {
								mPenSize = PenSize.SIZE_2;

							} else if (size == 2) {
								mPenSize = PenSize.SIZE_3;

							} else if (size == 3) {
								mPenSize = PenSize.SIZE_4;

							} else if (size == 4) {
								mPenSize = PenSize.SIZE_5;
							}

							break;

						default:
							break;
						}
						// Replaying through the live touch handlers means pen points within
						// TOUCH_TOLERANCE of the last accepted point are dropped again, and marker
						// y stays pinned to the start.
						touch_start(Float.parseFloat(cmp[3]), Float.parseFloat(cmp[4]));

					} else {
						// A START line without exactly six fields ends the load at once, skipping
						// the redraw and the color reset below.
						return;
					}

				} else {
					String cmp[] = strLine.split(" ");
					// Non-START lines without exactly two fields are ignored.
					if (cmp.length == 2) {
						touch_move(Float.parseFloat(cmp[0]), Float.parseFloat(cmp[1]));

					}

				}
			}
			in.close();
			drawOnCanvas();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Pen color, pen size and marker color return to the constructor defaults, so loaded
		// settings do not carry into the user's next stroke; mEditAction keeps the last loaded
		// value.
		mPenColor = PenColor.BLACK;
		mPenSize = PenSize.SIZE_1;

		mMarkerColor = MarkerColor.GREEN;

	}

	/**
	 * Replayable record of one stroke: action, start point, accepted move points, and color and
	 * size indexes as enum ordinals. eraseCollidedPath compares these records, and savePaths
	 * passes them on.
	 */
	public class PathData {

		protected EditAction mAction;
		protected Point mMoveToPoint;
		protected ArrayList<Point> mQuadToPoint;
		protected int mColorIndex;
		protected int mSizeIndex;

		public PathData(EditAction action, Point pointMoveTo, int colorIndex, int sizeIndex) {
			mAction = action;
			mMoveToPoint = pointMoveTo;
			mQuadToPoint = new ArrayList<Point>();
			mColorIndex = colorIndex;
			mSizeIndex = sizeIndex;
		}

		/**
		 * Leaves mSizeIndex at 0; touch_start uses this constructor for the eraser trail.
		 */
		public PathData(EditAction action, Point pointMoveTo, int colorIndex) {
			mAction = action;
			mMoveToPoint = pointMoveTo;
			mQuadToPoint = new ArrayList<Point>();
			mColorIndex = colorIndex;
		}

		public void addQuadToPoint(Point point) {
			mQuadToPoint.add(point);
		}

		/**
		 * Returns the internal list itself, so changes made through it alter the record.
		 */
		public ArrayList<Point> getQuadToPoint() {
			return mQuadToPoint;
		}

		public Point getMoveToPoint() {
			return mMoveToPoint;
		}

		public EditAction getAction() {
			return mAction;
		}

		public int getColorIndex() {
			return mColorIndex;
		}

		public int getSizeIndex() {
			return mSizeIndex;
		}

	}

}
