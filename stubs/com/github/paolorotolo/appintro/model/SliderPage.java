/*
 * Stand-in for AppIntro's SliderPage (the served AppIntro build cannot host androidx fragments):
 * the content of one intro slide, with the constructor shape IntroActivity calls.
 */
package com.github.paolorotolo.appintro.model;

public final class SliderPage {
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    /** The trailing mask and marker are the defaults form that IntroActivity calls; unused here. */
    public SliderPage(CharSequence title, CharSequence description, int imageDrawable, int bgColor,
                      int titleColor, int descColor, int titleTypefaceFontRes, int descTypefaceFontRes,
                      String titleTypeface, String descTypeface, int defaultsMask, Object marker) {
        this.title = title;
        this.description = description;
        this.imageDrawable = imageDrawable;
        this.bgColor = bgColor;
    }

    public CharSequence getTitle() { return title; }
    public void setTitle(CharSequence title) { this.title = title; }
    public CharSequence getDescription() { return description; }
    public void setDescription(CharSequence description) { this.description = description; }
    public int getImageDrawable() { return imageDrawable; }
    public void setImageDrawable(int imageDrawable) { this.imageDrawable = imageDrawable; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
}
