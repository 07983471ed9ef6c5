/*
 * An overlay view that acts as a dialog: it holds one content view over a translucent backdrop,
 * adds itself once to the parent of the activity's content view, and shows or hides by changing
 * its visibility. Placement follows anchorMode. Mode 0 centres the content. showBelow and
 * showAbove record an anchor's window position and select modes 2 and 3, which onMeasure and
 * onLayout use to size and place the content. Touching the backdrop or pressing back calls
 * dismiss, which notifies the dismiss listener.
 */
package video.download.manager.downloadmanager.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import video.download.manager.downloadmanager.utils.DeviceUtils;
import video.download.manager.downloadmanager.utils.UiUtils;

//里面包含一个content, 通过view的location展示于某view的上方/下方
public class FrameDialog extends ViewGroup implements DialogInterface {
    /**
     * 0 centres the content, 2 is set by showBelow, 3 by showAbove; any other value measures with
     * the unchanged specs and lays the content out at 0,0.
     */
    public int anchorMode = 0;
    public View content;
    FrameLayout parentLayout;
    OnShowListener showListener;
    OnDismissListener dismissListener;
    //外面留白
    int margin = DeviceUtils.dpToPx(50.0F);
    int screenHeight = DeviceUtils.getScreenHeight();
    int screenWidth = DeviceUtils.getScreenWidth();
    /**
     * Status bar height, subtracted from vertical positions in modes 0 and 2 and by showAbove.
     */
    int anchorOffset = DeviceUtils.getStatusBarHeight();
    int gravity = 0;
    boolean limitHeight = false;
    boolean attached = false;
    boolean fillWidth = false;
    int widthMode = MeasureSpec.UNSPECIFIED;
    int heightMode = MeasureSpec.UNSPECIFIED;
    //View表示所在的坐标
    int[] anchorLocation = new int[]{0, 0};

    public FrameDialog(Context context, View content) {
        super(context);
        this.content = content;
        init();
    }

    public FrameDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated from a layout, the dialog holds its first child as the content.
        content = getChildAt(0);
        removeView(content);
        init();
    }

    @SuppressLint("NewApi")
    protected void init() {
        /* Dealing with click trough
         by adding empty click listener */
        if (!content.hasOnClickListeners() &&
                !(content instanceof AbsListView)) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        setShadow(true);
        // Content takes full width and wraps its height; onLayout reads it back as child 0.
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        onContentAttached(content);
        setupOutsideTouch();
    }

    protected void onContentAttached(View content) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Mode 0 takes the margin off both sides; mode 2 takes the space from the anchor down to
        // the screen bottom; mode 3 takes the space above the anchor's y. Without fillWidth, modes
        // 2 and 3 also take the anchor's x off the width.
        if (anchorMode == 0) {
            measureChildren(widthMeasureSpec - margin * 2, heightMeasureSpec - margin * 2);
        } else if (anchorMode == 2) {
            if (fillWidth) {
                measureChildren(widthMeasureSpec,
                        heightMeasureSpec - (screenHeight - anchorLocation[1]));
            } else {
                measureChildren(widthMeasureSpec - anchorLocation[0],
                        heightMeasureSpec - (screenHeight - anchorLocation[1]));
            }
        } else if (anchorMode == 3) {
            if (fillWidth) {
                measureChildren(widthMeasureSpec, heightMeasureSpec - anchorLocation[1]);
            } else {
                measureChildren(widthMeasureSpec - anchorLocation[0],
                        heightMeasureSpec - anchorLocation[1]);
            }
        } else {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        int center = 0;
        int left = 0;
        int height = child.getMeasuredHeight();
        int width = child.getMeasuredWidth();

        // Example: screenHeight 1920, status bar 60, content 800x600 on a 1080-wide screen gives
        // top (1920-600-60)/2 = 630 and left (1080-800)/2 = 140. Content 1860 or taller, or
        // limitHeight, pins the top to margin.
        if (anchorMode == 0) {
            if (limitHeight) {
                center = margin;
            } else if (height >= (screenHeight - anchorOffset)) {
                center = margin;
            } else {
                center = (screenHeight - height - anchorOffset) / 2;
            }
            if (width >= screenWidth) {
                left = margin;
            } else {
                left = (screenWidth - width) / 2;
            }
        } else if (anchorMode == 2) {
            // The content's bottom sits at the anchor's y minus anchorOffset: anchor y 900, height
            // 300, offset 60 gives top 540 and bottom 840.
            center = anchorLocation[1] - height - anchorOffset;
            if (fillWidth) {
                left = 0;
            } else {
                left = anchorLocation[0];
            }
        } else if (anchorMode == 3) {
            // Top edge is the y that showAbove already moved to the anchor's bottom minus the
            // offset.
            center = anchorLocation[1];
            if (fillWidth) {
                left = 0;
            } else {
                left = anchorLocation[0];
            }
        }
        child.layout(left, center, left + width, center + height);
    }

    /**
     * Only hides the view; it stays attached, so a later show reuses it.
     */
    public void dismiss() {
        setVisibility(View.GONE);
        clearFocus();
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public void cancel() {
    }

    /**
     * On the first call attachToParent adds the view as GONE; it becomes visible here before the
     * show listener runs.
     */
    public void show() {
        attachToParent();
        setVisibility(View.VISIBLE);
        if (showListener != null) {
            showListener.onShow(this);
        }
    }

    public void showBelow(View anchor) {
        anchor.getLocationInWindow(anchorLocation);
        anchorMode = 2;
        show();
    }

    public void showAbove(View anchor) {
        anchor.getLocationInWindow(anchorLocation);
        // Moves the recorded y from the anchor's top to its bottom edge minus the status bar
        // height.
        anchorLocation[1] += anchor.getMeasuredHeight() - anchorOffset;
        anchorMode = 3;
        show();
    }

    public void setShadow(boolean enabled) {
        if (enabled) {
            // ARGB colour: translucent black backdrop.
            this.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setupOutsideTouch() {
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    public void attachToParent() {
        if (!attached) {
            // The cast requires the content view's parent to be a FrameLayout.
            parentLayout = (FrameLayout) UiUtils.getContentView(getContext()).getParent();
            parentLayout.addView(this);
            attached = true;
            this.setVisibility(View.GONE);
        } else {
            // Later calls only redraw, so the view is added to the parent once.
            this.invalidate();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back key down dismisses and consumes the event; back key up returns false; other
            // keys go on to the superclass.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                dismiss();
                return true;
            } else {
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Affects modes 2 and 3: content starts at x 0 and is measured against the full width.
     */
    public void setFillwidth(boolean fill) {
        fillWidth = fill;
    }

    public OnShowListener getOnShowListener() {
        return showListener;
    }

    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Affects only mode 0: the content's top is pinned to margin.
     */
    public void setMaxHeight(boolean limit) {
        limitHeight = limit;
    }
}
