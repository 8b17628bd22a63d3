/*
 * Sizes an image view so its drawable keeps its proportions. The constructor reads the layout
 * attributes once into final fields, and onMeasure turns them into exact measure specs before
 * passing them to ImageView. The available size starts as the parent's spec minus padding and may
 * shrink to a fraction of a matching ancestor's size. One or both dimensions are then derived from
 * the drawable's intrinsic size.
 */
package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

// An ImageView that scales its contents, preserving its aspect ratio, and assumes no more than
// the specified fraction of a given ancestor view's width and/or height.
public class AspectRatioImageView extends ImageView {
    private final boolean fixedWidth;
    private final boolean fixedHeight;
    /**
     * Holds NO_ID when the attribute is absent, which skips the ancestor lookup in onMeasure.
     */
    private final int parentViewId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        // fixedDimension is a flag set: bit 1 fixes the width and bit 2 fixes the height, and
        // both may be set.
        fixedWidth = (a.getInt(R.styleable.AspectRatioImageView_fixedDimension, 0) & 1) == 1;
        fixedHeight = (a.getInt(R.styleable.AspectRatioImageView_fixedDimension, 0) & 2) == 2;
        parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_parentViewId, NO_ID);
        // Both ratios default to 1.0, and when both are 1.0 the ancestor cap is skipped even if an
        // ancestor id is set.
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reference width from measure spec
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Use padding to calculate max width / height
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        // These are content-box bounds in pixels, held as doubles so the scale math stays
        // fractional until the final rounding.
        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

        // Limit max width / height to the specified fraction of the ancestor view's size
        if (parentViewId != NO_ID && !(widthRatio == 1.0 && heightRatio == 1.0)) {
            View parent = (View) getParent();
            // Walks up the view hierarchy to the first ancestor whose id equals parentViewId.
            while (parent != null) {
                if (parent.getId() == parentViewId) {
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    if (layoutParams != null) {
                        // A positive fixed layout width wins, while MATCH_PARENT and WRAP_CONTENT
                        // are negative and fall back to the ancestor's last measured width; for
                        // example, a width of 1000 with ratio 0.5 and padding 20 gives a cap of
                        // 480.
                        double parentWidth = layoutParams.width > 0 ? layoutParams.width : parent.getMeasuredWidth();
                        double parentMaxWidth = parentWidth * widthRatio - horizontalPadding;
                        // The cap only ever tightens the bound, and it is ignored when it is not
                        // positive, such as for an ancestor not yet measured.
                        if (parentMaxWidth > 0 && maxWidth > parentMaxWidth) {
                            maxWidth = parentMaxWidth;
                        }
                        double parentHeight = layoutParams.height > 0 ? layoutParams.height : parent.getMeasuredHeight();
                        double parentMaxHeight = parentHeight * heightRatio - verticalPadding;
                        if (parentMaxHeight > 0 && maxHeight > parentMaxHeight) {
                            maxHeight = parentMaxHeight;
                        }
                    }
                    // The search stops at the first match even when that ancestor has no layout
                    // params.
                    break;
                }
                parent = (View) parent.getParent();
            }
        }

        final Drawable drawable = getDrawable();
        if (drawable != null) {
            if (fixedWidth && fixedHeight) {
                final double drawableWidth = drawable.getIntrinsicWidth();
                final double drawableHeight = drawable.getIntrinsicHeight();
                if (drawableWidth > 0 && drawableHeight > 0) {
                    // Taking the smaller scale makes the image fit both bounds; for example, a
                    // 400x300 drawable in a 200x200 box gives scales 0.5 and 0.667, so 0.5 yields
                    // 200x150 plus padding.
                    final double scale = Math.min(
                            Math.abs(maxWidth / drawableWidth),
                            Math.abs(maxHeight / drawableHeight));
                    // Adding 0.5 before the int cast rounds non-negative sizes to the nearest
                    // pixel.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            (int) (drawableWidth * scale + 0.5) + horizontalPadding,
                            MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            (int) (drawableHeight * scale + 0.5) + verticalPadding,
                            MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // A drawable with no intrinsic size, such as one reporting -1, falls back to
                    // plain ImageView measuring.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fixedWidth) {
                final double intrinsicWidth = drawable.getIntrinsicWidth();
                if (intrinsicWidth > 0) {
                    // The width keeps the incoming spec, and only the height is forced to maxWidth
                    // times the drawable's height over width; for example, maxWidth 300 with a
                    // 600x400 drawable gives 200 plus vertical padding.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxWidth * drawable.getIntrinsicHeight() / intrinsicWidth + 0.5) +
                            verticalPadding, MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (fixedHeight) {
                final double intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicHeight > 0) {
                    // This mirrors the fixed-width case: the height keeps the incoming spec, and
                    // the width becomes maxHeight times the drawable's width over height.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (maxHeight * drawable.getIntrinsicWidth() / intrinsicHeight + 0.5) +
                            horizontalPadding, MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
