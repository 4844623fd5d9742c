package com.quanorix.medical.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One rendered PDF page, sized to the page's aspect ratio inside the space it is given. Its first
 * child shows the page; interactive areas are added and placed on top by PageActionManager.
 */
public class PageView extends ViewGroup {

    /**
     * Told once the page has its size, so that interactive areas can be placed in its pixels.
     */
    public interface OnPageSizedListener {
        void onPageSized(PageView pageView);
    }

    private final int mPageIndex;
    private final float mAspectRatio;
    private final ImageView mImage;
    private final OnPageSizedListener mListener;

    public PageView(Context context, int pageIndex, Bitmap page, OnPageSizedListener listener) {
        super(context);
        mPageIndex = pageIndex;
        mAspectRatio = (float) page.getWidth() / page.getHeight();
        mListener = listener;
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImage.setImageBitmap(page);
        addView(mImage);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height == 0 || (float) width / height > mAspectRatio) {
            width = (int) (height * mAspectRatio);
        } else {
            height = (int) (width / mAspectRatio);
        }
        setMeasuredDimension(width, height);
        mImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the page image is laid out here; PageActionManager places the interactive areas.
        mImage.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null && w > 0 && h > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPageSized(PageView.this);
                }
            });
        }
    }
}
