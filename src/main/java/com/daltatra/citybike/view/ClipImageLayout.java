/*
 * Image view with a centred square frame drawn on top. The bitmap is scaled to just cover the
 * frame and can be dragged, but it never leaves a gap inside the frame; clip cuts the framed
 * square out of the original bitmap. One Matrix holds the scale and translation and is shared by
 * fit, the touch handler and clip, so clip always matches what is on screen. fit runs on both
 * setBitmap and size changes, because either can happen first.
 */
package com.daltatra.citybike.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪：图片铺满居中的正方形裁剪框，可拖动，clip() 取框内部分。
 */
public class ClipImageLayout extends RelativeLayout {
	private ImageView mImageView;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint();
	private int mPadding;// 裁剪框与左右边的距离
	private float mLastX, mLastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20dp on each side, converted to pixels.
		mPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private int frameSize() {
		// The frame side is the shorter view side minus both paddings; for example, 1080x1920 at
		// density 3 gives 1080 - 120 = 960.
		return Math.min(getWidth(), getHeight()) - 2 * mPadding;
	}

	/** 缩放到刚好盖住裁剪框，居中 */
	private void fit() {
		// Before layout the view has zero size, so frameSize is negative and fit does nothing
		// until onSizeChanged calls it again.
		if (mBitmap == null || frameSize() <= 0) {
			return;
		}
		// The larger ratio makes both sides cover the frame; for example, a 960 frame and a
		// 2000x1000 bitmap give max(0.48, 0.96) = 0.96, which scales the bitmap to 1920x960.
		float scale = Math.max((float) frameSize() / mBitmap.getWidth(),
				(float) frameSize() / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Centres the scaled bitmap in the view, which also centres it on the frame.
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
				(getHeight() - mBitmap.getHeight() * scale) / 2);
		mImageView.setImageMatrix(mMatrix);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int size = frameSize();
		// The frame is drawn after the children so it sits above the image.
		float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
		canvas.drawRect(left, top, left + size, top + size, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			// Without a bitmap, touches are declined.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float[] v = new float[9];
			mMatrix.getValues(v);
			int size = frameSize();
			float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
			// Scaled bitmap size; the new x offset is then clamped between left+size-w and left,
			// so with left 60, size 960 and w 1920, x stays within -900..60.
			float w = mBitmap.getWidth() * v[Matrix.MSCALE_X], h = mBitmap.getHeight() * v[Matrix.MSCALE_Y];
			// 图片始终盖住裁剪框
			float x = Math.max(left + size - w, Math.min(left, v[Matrix.MTRANS_X] + event.getX() - mLastX));
			float y = Math.max(top + size - h, Math.min(top, v[Matrix.MTRANS_Y] + event.getY() - mLastY));
			// Moves by the clamped change, not by the raw drag distance.
			mMatrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
			mImageView.setImageMatrix(mMatrix);
		}
		// The last point is updated on every event, including DOWN, so the first MOVE is measured
		// from where the touch began.
		mLastX = event.getX();
		mLastY = event.getY();
		// Returning true keeps the MOVE events of this gesture coming to this view.
		return true;
	}

	/** 按当前矩阵从原图取出裁剪框内的正方形（可在子线程调用） */
	public Bitmap clip() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		float scale = v[Matrix.MSCALE_X];
		int size = frameSize();
		// Maps the frame's top-left back to bitmap pixels by subtracting the translation and
		// dividing by the scale; for example, frame left 60, translation -300 and scale 0.96 give
		// 360/0.96 = 375. mBitmap must already be set.
		int x = (int) (((getWidth() - size) / 2f - v[Matrix.MTRANS_X]) / scale);
		int y = (int) (((getHeight() - size) / 2f - v[Matrix.MTRANS_Y]) / scale);
		// The side is the frame size in bitmap pixels, about 960/0.96 = 1000 here, capped at the
		// bitmap's shorter side so rounding cannot exceed it.
		int side = Math.min((int) (size / scale), Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
		// The clamp keeps x+side and y+side inside the bitmap, as createBitmap requires.
		x = Math.max(0, Math.min(x, mBitmap.getWidth() - side));
		y = Math.max(0, Math.min(y, mBitmap.getHeight() - side));
		return Bitmap.createBitmap(mBitmap, x, y, side, side);
	}
}
