/*
 * Stand-in for AppIntro's AppIntro2 (the served AppIntro build cannot host androidx fragments):
 * shows the added slides one at a time with a Next button that becomes Done on the last slide,
 * asks for the registered permissions when their slide is reached, and calls onDonePressed.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST = 1;
    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private String[] permissions;
    private int permissionSlide;
    private Button nextButton;
    private FrameLayout container;
    protected boolean showBackButtonWithDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setId(android.R.id.button1);
        // Slides change only through this button; there is no swiping between them, unlike
        // AppIntro2, whose slides sit in a ViewPager.
        nextButton.setOnClickListener(v -> {
            if (current < slides.size() - 1) {
                showSlide(current + 1);
            } else {
                onDonePressed(slides.get(current));
            }
        });
        root.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) showSlide(0);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    /** Registers the permissions for slide number slideNumber (from 1); asks now if it is shown. */
    public void askForPermissions(String[] permissions, int slideNumber) {
        this.permissions = permissions;
        this.permissionSlide = slideNumber;
        if (current + 1 >= slideNumber && container.getChildCount() > 0) requestPermissions();
    }

    /**
     * Has no effect in this stub, since it builds no skip button; in AppIntro2 this shows or hides
     * the skip button.
     */
    public void showSkipButton(boolean show) {
    }

    public void setProgressButtonEnabled(boolean enabled) {
        nextButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commitNow();
        nextButton.setText(index == slides.size() - 1 ? "Done" : "Next");
        if (permissions != null && index + 1 == permissionSlide) requestPermissions();
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST);
    }
}
