/*
 * Abstract single-child container: a subclass names a layout resource, which is inflated and added
 * as the only child during construction, after which bindListeners runs. initViews runs once, on
 * the first attach to a window. Measuring and layout size the container to that child and pin the
 * child at the top-left corner.
 */
package video.download.manager.downloadmanager.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import video.download.manager.downloadmanager.utils.UiUtils;

public abstract class CustomLayout extends ViewGroup {
    public View contentView;
    public Context context;
    public Boolean needsInit = true;
    public Boolean inflated = false;
    AttributeSet attrs;

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        // Runs inside the constructor, so subclass overrides of getLayoutId and bindListeners
        // execute before the subclass's own field initialisers have run.
        this.inflateContent();
    }

    public CustomLayout(Context context) {
        super(context);
        this.context = context;
        this.inflateContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor preview; needsInit is cleared either way, so later
        // re-attachments never call initViews.
        if (needsInit && !isInEditMode()) {
            initViews();
        }
        needsInit = false;
    }

    public abstract int getLayoutId();

    private void inflateContent() {
        int id = getLayoutId();
        // With an id of 0 or below nothing is inflated, inflated stays false and bindListeners is
        // not called.
        if (id > 0) {
            contentView = UiUtils.inflateLayout(getContext(), id, this, false);
            addView(contentView);
            inflated = true;
            bindListeners();
        }
    }

    public abstract void initViews();

    protected abstract void bindListeners();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int wmod = MeasureSpec.getMode(widthMeasureSpec);
        int hmod = MeasureSpec.getMode(heightMeasureSpec);

        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        View c = getChildAt(0);
        int width = c.getMeasuredWidth();
        int height = c.getMeasuredHeight();

        // An EXACTLY spec keeps the parent's size; AT_MOST or UNSPECIFIED take the child's
        // measured size, so a child measuring 300x120 under wrap_content gives 300x120.
        if (wmod != MeasureSpec.EXACTLY) {
            wsize = width;
        }

        if (hmod != MeasureSpec.EXACTLY) {
            hsize = height;
        }
        setMeasuredDimension(wsize, hsize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        int height = content.getMeasuredHeight();
        // The child is placed at the origin at its measured size, whatever bounds this view was
        // given.
        content.layout(0, 0, content.getMeasuredWidth(), height);
    }

    public View getContentView() {
        return contentView;
    }

    public AttributeSet getAttrs() {
        return attrs;
    }

    public void setAttrs(AttributeSet attrs) {
        this.attrs = attrs;
    }
}
