/*
 * Shows a paper image and draws red strokes over it in the bitmap's own coordinates, by applying
 * the image matrix before the stored paths are drawn. In write mode, touches go to ImageView's
 * default handling. Once write is off, a one-finger move translates the image matrix and a
 * two-finger move scales it. Because onDraw reuses that same matrix, the strokes stay fixed to the
 * page as it moves and zooms. lastX, lastY and lastDist carry the previous event's position from
 * one call to the next.
 */
package com.example.androidwcftest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷视图：书写模式下在试卷上画出识别的笔迹；浏览模式下单指拖动、双指缩放试卷。
 */
public class HandWriteView extends ImageView {

	private boolean write = true;
	private final List<Path> paths = new ArrayList<Path>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY, lastDist;

	public HandWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public boolean getWrite() {
		return write;
	}

	/** 关闭书写时保留试卷当前位置，供随后的 ScaleType.MATRIX 使用 */
	public void setWrite(boolean write) {
		// Sets a copy of the matrix now in use as the explicit image matrix. The first drag or
		// pinch then starts from where the page is already drawn.
		if (this.write && !write)
			setImageMatrix(new Matrix(getImageMatrix()));
		this.write = write;
	}

	public void setImageResource(int resId, boolean clearPaths) {
		if (clearPaths)
			paths.clear();
		setImageResource(resId);
	}

	public void setImageBitmap(Bitmap bm, boolean clearPaths) {
		if (clearPaths)
			paths.clear();
		setImageBitmap(bm);
	}

	/** 加入一笔笔迹，坐标为试卷位图坐标 */
	public void drawPath(Path path) {
		paths.add(path);
		invalidate();
	}

	/** 撤销最后一笔 */
	public void getBack() {
		if (!paths.isEmpty())
			paths.remove(paths.size() - 1);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Paths are stored in bitmap coordinates, and the image matrix maps them onto the page as
		// shown. save and restore keep this transform from affecting later drawing.
		canvas.concat(getImageMatrix());
		for (Path path : paths)
			canvas.drawPath(path, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (write)
			return super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			Matrix matrix = new Matrix(getImageMatrix());
			if (event.getPointerCount() > 1) {
				// The scale is the ratio of the fingers' current distance to the last two-finger
				// distance, centred on their midpoint. For example, a spacing that goes from 120
				// to 240 gives a scale of 2. lastDist is refreshed only while two pointers are
				// down.
				float scale = spacing(event) / lastDist;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
			} else {
				// The move is the change since the previous event. ACTION_DOWN only records lastX
				// and lastY, so a drag does not jump at its start.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			setImageMatrix(matrix);
		}
		lastX = event.getX();
		lastY = event.getY();
		if (event.getPointerCount() > 1)
			lastDist = spacing(event);
		return true;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/** 把 drawable 当前显示的内容画到一张新位图上 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// An intrinsic size of -1 means the drawable has none, so max(1, …) keeps createBitmap
		// from being given a size of zero or less. The original bounds are put back afterwards, so
		// the drawable is left as it was.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
