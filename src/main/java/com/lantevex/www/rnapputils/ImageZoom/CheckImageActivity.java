package com.lantevex.www.rnapputils.ImageZoom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the images of the "imageUrls" extra (URLs or local paths), one page each, starting at the
 * "index" extra.
 */
public class CheckImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final String[] urls = getIntent().getStringArrayExtra("imageUrls");
        // Initializing only on first use keeps any configuration set up elsewhere in the app.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        ViewPager mPager = new ViewPager(this);
        mPager.setBackgroundColor(Color.BLACK);
        mPager.setAdapter(new PagerAdapter() {
            // A missing extra gives an empty pager instead of failing.
            @Override
            public int getCount() { return urls == null ? 0 : urls.length; }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(CheckImageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String url = urls[position];
                ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Opens at the given page without a scroll animation; with no extra it starts at the
        // first.
        mPager.setCurrentItem(getIntent().getIntExtra("index", 0), false);
        setContentView(mPager);
    }
}
