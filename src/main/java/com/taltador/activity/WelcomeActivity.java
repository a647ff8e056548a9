package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.animation.smallBang.DepthPageTransformer;
import com.taltador.customview.Methods;

/**
 * Three-page welcome pager with dot indicators. The start button opens login and finishes this
 * screen, so back does not return here.
 */
public class WelcomeActivity extends Methods {

    private Resources resources;
    private ViewPager viewPager;
    /**
     * Must equal the number of indicators and must not exceed the length of IMAGE_NAME or the two
     * string arrays.
     */
    private static final int NUM_OF_PAGES = 3;
    private ImageView  indicator1, indicator2, indicator3;
    private PagerAdapter pagerAdapter;
    /**
     * Static so SwipeFragment can read them. onCreate fills them, and they must be set before any
     * page view is created.
     */
    private static String[] arrayWelcomeHeading, arrayWelcomeMessage;
    /**
     * Indexed by page position, 0 to 2, as are the heading and message arrays.
     */
    private static int[] IMAGE_NAME = new int[]{R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstaceStace) {
        super.onCreate(savedInstaceStace);
        context = this;
        Utility.setContentView(context, R.layout.activity_welcome);

        initView();

        resources = getResources();
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        arrayWelcomeHeading = resources.getStringArray(R.array.array_welcome_heading);
        arrayWelcomeMessage = resources.getStringArray(R.array.array_welcome_message);
    }

    /**
     * Grays all dots, then highlights the one for the given position. A position outside 0 to 2
     * leaves every dot gray.
     */
    private void setCurrentFragment(int position) {
        resetHighlightView();
        switch (position) {
            case 0:
                indicator1.setImageResource(R.drawable.blue_dot_indicator);
                break;

            case 1:
                indicator2.setImageResource(R.drawable.blue_dot_indicator);
                break;

            case 2:
                indicator3.setImageResource(R.drawable.blue_dot_indicator);
                break;
        }
    }

    /**
     * Initilize views
     */
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        indicator1 = (ImageView) findViewById(R.id.img_welcome_1);
        indicator2 = (ImageView) findViewById(R.id.img_welcome_2);
        indicator3 = (ImageView) findViewById(R.id.img_welcome_3);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        });

        // Not fired for the first page when it is shown, so the starting dot state comes from the
        // layout.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentFragment(position);
            }
        });
    }

    /**
     * This method used to reset indicator
     */
    private void resetHighlightView() {
        indicator1.setImageResource(R.drawable.gray_indicator);
        indicator2.setImageResource(R.drawable.gray_indicator);
        indicator3.setImageResource(R.drawable.gray_indicator);
    }

    public static class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return SwipeFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_OF_PAGES;
        }
    }

    public static class SwipeFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.layout_welcome_images, container, false);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_welcome_img);
            TextView textViewHeading = (TextView) rootView.findViewById(R.id.tv_welcome_heading);
            TextView textViewMessage = (TextView) rootView.findViewById(R.id.tv_welcome_text);

            // The position is read from the arguments set in newInstance, so it survives fragment
            // recreation.
            int position = getArguments().getInt("position");
            imageView.setImageResource(IMAGE_NAME[position]);
            textViewHeading.setText(arrayWelcomeHeading[position]);
            textViewMessage.setText(arrayWelcomeMessage[position]);

            return rootView;
        }

        /**
         * Passes the position through arguments rather than a constructor so the framework can
         * recreate the fragment.
         */
        static SwipeFragment newInstance(int position) {
            SwipeFragment f = new SwipeFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            f.setArguments(b);

            return f;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first start.
        Utility.checkVersion(context);
    }
}
