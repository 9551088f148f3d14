package com.jh08.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jh08.bean.CanvasTime;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The history time ruler of the live view. Its value is in hours from 00:00 of the day before
 * yesterday (0 to 72, so 48 to 72 is today); the value sits under the centre line. Dragging moves
 * the ruler and reports the value as it changes, and once more with isStop when the finger lifts.
 * The recorded spans (setData) are drawn as bars under the hour marks.
 */
public class TuneWheel extends View {

	private static final float HOUR_DP = 60f;

	private float mValue;
	private List<CanvasTime> mData = new ArrayList<CanvasTime>();
	private OnValueChangeListener mListener;

	private float mDensity;
	private float mLastX;
	private boolean mDragging = false;

	private Paint mLinePaint;
	private Paint mTextPaint;
	private Paint mSpanPaint;
	private Paint mCursorPaint;

	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(Math.max(1f, mDensity));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(11 * mDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mSpanPaint = new Paint();
		mSpanPaint.setColor(Color.rgb(0x3c, 0x9c, 0xe0));
		mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCursorPaint.setColor(Color.RED);
		mCursorPaint.setStrokeWidth(2 * Math.max(1f, mDensity));
		mCursorPaint.setTextSize(12 * mDensity);
		mCursorPaint.setTextAlign(Paint.Align.CENTER);
		// until the camera tells its recordings, the ruler stands at the phone's time of today
		Calendar now = Calendar.getInstance();
		mValue = 48 + now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
		setClickable(true);
	}

	public interface OnValueChangeListener {
		/**
		 * @param value the value now under the centre line
		 * @param isStop true once the finger has lifted
		 */
		public void onValueChange(float value, boolean isStop);
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public float getValue() {
		return mValue;
	}

	/**
	 * Moves the ruler without telling the listener; the value is kept within 0 to 72.
	 */
	public void setValue(float value) {
		mValue = clamp(value);
		invalidate();
	}

	/**
	 * The recorded spans to draw (from MyUtils.getList); null clears them.
	 */
	public void setData(List<CanvasTime> data) {
		mData = data == null ? new ArrayList<CanvasTime>() : new ArrayList<CanvasTime>(data);
		invalidate();
	}

	private float clamp(float value) {
		if (value < 0) {
			return 0;
		}
		if (value > MyUtils.WHEEL_HOURS) {
			return MyUtils.WHEEL_HOURS;
		}
		return value;
	}

	private float pxPerHour() {
		return HOUR_DP * mDensity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float centre = width / 2f;
		float perHour = pxPerHour();

		// recorded spans, as a band along the bottom
		float bandTop = height * 0.75f;
		for (CanvasTime span : mData) {
			float left = centre + (span.getStart() - mValue) * perHour;
			float right = centre + (span.getEnd() - mValue) * perHour;
			if (right < 0 || left > width) {
				continue;
			}
			canvas.drawRect(Math.max(0, left), bandTop, Math.min(width, right), height, mSpanPaint);
		}

		// hour and half-hour marks with the hour of the day under each hour
		int first = (int) Math.floor(mValue - centre / perHour);
		int last = (int) Math.ceil(mValue + centre / perHour);
		for (int hour = Math.max(0, first); hour <= Math.min(MyUtils.WHEEL_HOURS, last); hour++) {
			float x = centre + (hour - mValue) * perHour;
			float tick = hour % 24 == 0 ? height * 0.6f : height * 0.4f;
			canvas.drawLine(x, 0, x, tick, mLinePaint);
			canvas.drawText(String.format("%02d:00", hour % 24), x, height * 0.7f, mTextPaint);
			if (hour < MyUtils.WHEEL_HOURS) {
				float half = x + perHour / 2;
				canvas.drawLine(half, 0, half, height * 0.2f, mLinePaint);
			}
		}

		// the centre line and the time under it
		canvas.drawLine(centre, 0, centre, height, mCursorPaint);
		int minutes = Math.round(mValue * 60) % (24 * 60);
		canvas.drawText(String.format("%02d:%02d", minutes / 60, minutes % 60), centre, mCursorPaint.getTextSize(),
				mCursorPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mDragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				float dx = event.getX() - mLastX;
				mLastX = event.getX();
				float value = clamp(mValue - dx / pxPerHour());
				if (value != mValue) {
					mValue = value;
					invalidate();
					if (mListener != null) {
						mListener.onValueChange(mValue, false);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				if (mListener != null) {
					mListener.onValueChange(mValue, true);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

}
