/*
 * Draws a speed gauge: a 270-degree arc in three colored bands, 101 ticks with a label on every
 * tenth, a title, and a needle whose angle follows a reading from 0 to 100. onMeasure fixes the
 * radius and an arc rectangle centered on the origin. onDraw then runs its four draw steps in a
 * fixed order, because each one leaves its translation and rotation on the canvas for the next.
 * drawArcs moves the origin to the center, drawTicks leaves the canvas turned 407.7 degrees,
 * drawTitleAndValue turns it back 47.7 to upright, and drawPointer turns from there. The needle
 * also takes the color that drawTitleAndValue picks for the value text. setCompleteDegree animates
 * the reading up from 0, while setDegree sets it at once.
 */
package video.download.manager.downloadmanager.ui.speed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import video.download.manager.downloadmanager.R;

public class ClockView extends View {

    private static final int greenColor = Color.parseColor("#1d953f");

    private static final int blueColor = Color.parseColor("#228fbd");

    private int lowColor;

    private int midColor;

    private int highColor;

    /**
     * Read from the clockRadius attribute as the wrap-content size, then replaced in onMeasure by
     * half the smaller content side, so later measure passes request that smaller size.
     */
    private int radius;

    private int innerRadius;

    /**
     * Width of the arc stroke; tick ends and label positions step inward from the rim by this
     * amount.
     */
    private int strokeWidth;

    private int scaleTextSize;

    /**
     * Reading in tick units: 0 sits at the arc's start and 100 at its end, each unit 2.7 degrees
     * of sweep; it sets both the needle angle and the value color.
     */
    private float degree;

    private String title;

    private int titleTextSize;

    private int titleColor;

    private int valueTextSize;

    private int animationDuration;

    private Paint arcPaint;

    private Paint tickPaint;

    /**
     * Captured once, after tickPaint gets its text size, and used to center the tick labels
     * vertically.
     */
    private Paint.FontMetrics fontMetrics;

    private Paint textPaint;

    private Path pointerPath;

    private RectF arcBounds;

    /**
     * Holds the animator from the latest setCompleteDegree call.
     */
    ValueAnimator degreeAnimator;

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read first because initPaints copies strokeWidth and scaleTextSize into
        // the paints.
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Each value falls back to the default shown when the attribute is not set.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClockView);
        lowColor = array.getColor(R.styleable.ClockView_clockLowColor, greenColor);
        midColor = array.getColor(R.styleable.ClockView_clockMidColor, blueColor);
        highColor = array.getColor(R.styleable.ClockView_clockHighColor, Color.RED);
        scaleTextSize = (int) array.getDimension(R.styleable.ClockView_clockScaleTextSize, spToPx(11));
        strokeWidth = (int) array.getDimension(R.styleable.ClockView_clockStrokeWidth, dpToPx(8));
        radius = (int) array.getDimension(R.styleable.ClockView_clockRadius, dpToPx(128));
        title = array.hasValue(R.styleable.ClockView_clockTitle) ? array.getString(R.styleable.ClockView_clockTitle) : "";
        titleTextSize = (int) array.getDimension(R.styleable.ClockView_clockTitleTextSize, dpToPx(16));
        titleColor = array.getColor(R.styleable.ClockView_clockTitleColor, Color.BLACK);
        valueTextSize = (int) array.getDimension(R.styleable.ClockView_clockValueTextSize, dpToPx(28));
        animationDuration = array.getInt(R.styleable.ClockView_clockAnimDuration, 2000);
        array.recycle();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setTextSize(scaleTextSize);
        tickPaint.setTextAlign(Paint.Align.CENTER);

        fontMetrics = tickPaint.getFontMetrics();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        pointerPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Without an exact size the view asks for the diameter plus padding, capped by the
        // parent's limit under AT_MOST; UNSPECIFIED gets the full request.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getPaddingLeft() + radius * 2 + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        } else {
            width = widthSize;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = getPaddingTop() + radius * 2 + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);

        // Fits the circle to the smaller padded side: content 300 by 200 px gives radius 100.
        radius = (Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
          getMeasuredHeight() - getPaddingTop() - getPaddingBottom())) / 2;

        // Pulls the arc path in by half the stroke so the stroke's outer edge lands on radius;
        // radius 100 and stroke 8 put the path at 96.
        innerRadius = radius - strokeWidth / 2;

        // Centered on the origin because drawArcs translates the canvas to the circle's center
        // before drawing.
        arcBounds = new RectF(-innerRadius, -innerRadius, innerRadius, innerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArcs(canvas);
        drawTicks(canvas);
        drawTitleAndValue(canvas);
        drawPointer(canvas);
    }

    private void drawArcs(Canvas canvas) {

        canvas.translate(getPaddingLeft() + radius, getPaddingTop() + radius);

        arcPaint.setColor(lowColor);
        
        // The sweeps 54 + 162 + 54 cover 270 degrees, from 135 to 405, and match the tick color
        // bands: 54 degrees is 20 ticks at 2.7 degrees, and 162 is 60 ticks.
        canvas.drawArc(arcBounds, 135, 54, false, arcPaint);

        arcPaint.setColor(midColor);
        
        canvas.drawArc(arcBounds, 189, 162, false, arcPaint);

        arcPaint.setColor(highColor);
        
        canvas.drawArc(arcBounds, 351, 54, false, arcPaint);
    }

    private void drawTicks(Canvas canvas) {

        // Tick 0 starts at 135 degrees, the same angle as the arc start, and each tick is drawn
        // along the rotated positive x axis from the rim inward.
        canvas.rotate(135);
        for (int i=0; i<101; ++i) {
            // Bands 0–20, 21–80 and 81–100 follow the three arc segments.
            if (i <= 20) {
                tickPaint.setColor(lowColor);
            } else if (i <= 80) {
                tickPaint.setColor(midColor);
            } else {
                tickPaint.setColor(highColor);
            }

            // Every tenth tick is thicker, reaches 15dp past the stroke and carries a label; the
            // others reach 5dp past it.
            if (i % 10 == 0) {
                tickPaint.setStrokeWidth(6);
                canvas.drawLine(radius, 0, radius - strokeWidth - dpToPx(15), 0, tickPaint);

                drawTickLabel(canvas, i);
            } else {
                tickPaint.setStrokeWidth(3);
                canvas.drawLine(radius, 0, radius - strokeWidth - dpToPx(5), 0, tickPaint);
            }

            // 540/200 is 2.7 degrees per tick, so ticks 0 to 100 span 270 degrees. The loop
            // rotates 101 times, leaving the canvas at 135 + 272.7 = 407.7 degrees for
            // drawTitleAndValue.
            canvas.rotate(540/200f);
        }
    }

    private void drawTickLabel(Canvas canvas, int tick) {
        // save and restore keep the label's translation and counter-rotation out of the loop's
        // running rotation.
        canvas.save();

        // Places the label 21dp inside the stroke and shifts it inward by half the width of the
        // tick number string.
        int labelX = (int) (radius - strokeWidth - dpToPx(21) - tickPaint.measureText(String.valueOf(tick)) / 2f);
        int labelY = 0;
        canvas.translate(labelX, labelY);
        // Cancels the accumulated rotation of 135 + tick × 2.7 so the text stands upright: tick 40
        // gives 225 − 108 = 117, and 243 + 117 = 360.
        float degree = 225 - tick * 540/200f;
        canvas.rotate(degree);
        // Moves the baseline so the text box is vertically centered on the tick line.
        labelY = (int) ((fontMetrics.bottom - fontMetrics.top) / 2f + labelY - fontMetrics.bottom);

        int text = 0;
        // The lower half maps at two units per ten ticks (tick 30 → 6). The upper half adds 18 per
        // ten ticks on top of 10: tick 60 → 28, tick 100 → 100.
        if (tick <= 50) {
            text = 1 * tick/5;
        } else {
            text = 1 * 10 + (tick/10 - 5) * 18;
        }
        canvas.drawText(text + "m", 0, labelY, tickPaint);
        canvas.restore();
    }

    private void drawTitleAndValue(Canvas canvas) {
        textPaint.setColor(titleColor);
        textPaint.setTextSize(titleTextSize);
        // Takes back the extra 47.7 degrees left by drawTicks, bringing the total to 360 so the
        // title draws upright above the center.
        canvas.rotate(-47.7f);
        canvas.drawText(title, 0, - radius / 3, textPaint);
        // Uses the same thresholds as the tick bands; the color chosen here also colors the
        // needle, since drawPointer draws with textPaint.
        if (degree <= 20) {
            textPaint.setColor(lowColor);
        } else if (degree <= 80) {
            textPaint.setColor(midColor);
        } else {
            textPaint.setColor(highColor);
        }
        textPaint.setTextSize(valueTextSize);

        canvas.drawText("", 0, radius * 2 / 3, textPaint);
    }

    private void drawPointer(Canvas canvas) {
        // Turns from upright to the arc start plus 2.7 degrees per unit, truncated to whole
        // degrees: reading 50 gives 270, straight up, and 100 gives 405.
        int degree = (int) (135 + (this.degree * (540 / 200d)));
        canvas.rotate(degree);

        // A diamond with its tip just inside the long ticks, a tail 12px behind the center and a
        // half-width of 5dp.
        pointerPath.moveTo(radius - strokeWidth - dpToPx(12), 0);
        pointerPath.lineTo(0, -dpToPx(5));
        pointerPath.lineTo(-12, 0);
        pointerPath.lineTo(0, dpToPx(5));
        pointerPath.close();

        canvas.drawPath(pointerPath, textPaint);
    }

    /**
     * Animates from 0 up to the given unit value. The update listener stores the animated value
     * rounded to two decimals and redraws.
     */
    public void setCompleteDegree(final float completeDegree) {
        degreeAnimator = ValueAnimator.ofFloat(0, completeDegree);
        degreeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        degreeAnimator.setDuration(animationDuration);
        degreeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //保留两位小数
                ClockView.this.degree = Math.round((float) animation.getAnimatedValue() * 100) / 100f;
                invalidate();
            }
        });
        degreeAnimator.start();
    }

    /**
     * Sets the reading without animation.
     */
    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    /**
     * Converts through the display density and truncates toward zero.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
          getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
          getResources().getDisplayMetrics());
    }
}
