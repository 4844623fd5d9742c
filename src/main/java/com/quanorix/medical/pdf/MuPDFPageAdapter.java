package com.quanorix.medical.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pages of a PDF for a ViewPager, each rendered with PdfRenderer into a PageView centred in its
 * page of the pager.
 */
public class MuPDFPageAdapter extends PagerAdapter {

    /**
     * Pages are rendered this many pixels per PDF point.
     */
    private static final float RENDER_SCALE = 2f;

    private final Context mContext;
    private final PdfRenderer mRenderer;
    private final PageView.OnPageSizedListener mListener;

    public MuPDFPageAdapter(Context context, PdfRenderer renderer, PageView.OnPageSizedListener listener) {
        mContext = context;
        mRenderer = renderer;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mRenderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout frame = new FrameLayout(mContext);
        frame.addView(new PageView(mContext, position, renderPage(position), mListener),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(frame);
        return frame;
    }

    private Bitmap renderPage(int index) {
        // Only one page of a renderer may be open at a time, so each is closed after rendering.
        PdfRenderer.Page page = mRenderer.openPage(index);
        try {
            Bitmap bitmap = Bitmap.createBitmap((int) (page.getWidth() * RENDER_SCALE),
                    (int) (page.getHeight() * RENDER_SCALE), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
