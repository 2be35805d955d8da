/*
 * Draws a stroke-style line one pixel below the baseline of every text line in the edit field,
 * before the field's own text, giving a ruled-paper look.
 */
package org.velvalio.vibereader.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText
{

	private Rect mRect;
	private Paint mPaint;

	// when we inflate in XML, this is the constructor called
	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		// semi-transparent blue (0x800000FF)
		mPaint.setColor(-2147483393);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getLineCount();
		Rect r = mRect;
		Paint paint = mPaint;


		for (int i = 0; i < count; i++) {

			int baseline = getLineBounds(i, r);


			canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1,
					paint);
		}

		// The lines are drawn first so that the text and cursor painted by the superclass land on
		// top of them.
		super.onDraw(canvas);
	}

}
