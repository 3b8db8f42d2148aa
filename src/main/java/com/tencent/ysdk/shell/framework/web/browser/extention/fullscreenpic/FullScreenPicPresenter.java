/*
 * Turns a list of picture URLs into pager pages and serves them to the View's ViewPager. showPic
 * inflates one page per URL up front, then gives the View a FullPicAdapter and the start position.
 * The adapter reads the presenter's urls and pages fields, so both lists must stay index-aligned.
 * Each time the pager instantiates a page, a background thread downloads and decodes that URL's
 * image and posts it to the page. Tapping a picture, like close(), asks the View to shut its
 * window.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FullScreenPicPresenter implements FullScreenPicContract.Presenter {

    private int currentPos;
    private int startPos;
    private FullScreenPicContract.View mView;
    private ArrayList<String> urls;
    /**
     * One inflated layout per URL, at the same index as urls; the adapter reuses these rather than
     * inflating in instantiateItem.
     */
    private ArrayList<RelativeLayout> pages;
    private FullPicAdapter mAdapter;

    @Override
    public void start() {

    }

    @Override
    public void showPic(FullScreenPicContract.View view, ArrayList<String> picUrls, int index) {
        urls = picUrls;
        pages = new ArrayList<RelativeLayout>();
        RelativeLayout page;
        for (int i = 0; i < picUrls.size(); ++i) {
            // Inflated with no parent, because the adapter adds the page to the pager later.
            page = (RelativeLayout) LayoutInflater.from(view.getContext()).inflate(Res.layout("com_tencent_ysdk_fuscreenpic_image"), null);
            pages.add(page);
        }
        startPos = index;
        mView = view;
        // The adapter is built only after urls and pages are set, since getCount and
        // instantiateItem read them.
        mAdapter = new FullPicAdapter();
        mView.setAdapter(mAdapter);
        // Called after setAdapter so the pager has items to move to; with index 2 of five URLs the
        // pager opens on the third picture.
        mView.setCurrentView(startPos);
    }

    public void close() {
        mView.close();
    }

    /**
     * An inner class, so it reads the enclosing presenter's urls and pages; the View's setAdapter
     * also registers it as the page-change listener.
     */
    public class FullPicAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page itself as the key, so identity comparison matches a
            // page to its key.
            return object == view;
        }

        @Override
        public Object instantiateItem(View pager, final int position) {
            // Hands out the prebuilt page for this position; destroyItem detaches it but leaves it
            // in pages, so the same view is re-added later.
            RelativeLayout page = pages.get(position);
            ((ViewGroup) pager).addView(page);
            final ImageView imageView = page.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_imageView"));
            final ImageView loadingImageView = page.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_icon"));
            final TextView loadingTextView = page.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_loading"));
            TextView numTextView = page.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));
            // Each page shows its own number: with three URLs the second page reads "2/3".
            numTextView.setText((position + 1) + "/" + pages.size());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

            // Network reading runs off the UI thread; each instantiateItem call starts its own
            // download.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputstream = null;
                    try {
                        URL url = new URL(urls.get(position));
                        inputstream = url.openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
                        // decodeStream returns null for data it cannot decode, and then the
                        // loading icon and text stay as they are.
                        if (bitmap != null) {
                            // Views may only be changed on the UI thread, so the result is posted
                            // through the ImageView.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                    loadingImageView.setImageBitmap(null);
                                    loadingTextView.setText("");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A bad URL or failed download is only logged; the page keeps showing its
                        // loading state.
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not the download and decode succeeded.
                        Closer.closeStream(inputstream);
                    }
                }
            }).start();
            return page;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewGroup) pager).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Rewrites the counter on the newly selected page with the same number/total text
            // instantiateItem gave it.
            currentPos = position;
            TextView tv = pages.get(currentPos).findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));
            tv.setText((currentPos + 1) + "/" + pages.size());
        }

    }
}
