package com.evvivan.qrbarcodereader.gsonecountryflaglib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * A {TextView} that displays the text set to the view and, if the text includes
 * properly formatted image tags, displays the image that is specified. Image tags are formatted
 * in the following manner: [i i=IMAGE_RES_NAME/]. The "IMAGE_RES_NAME" part of the tag
 * corresponds to a drawable resource located in res/drawable. That is, if you put an
 * image called "replace_me.png"  (or xml) into res/drawable then embedding
 * [i i=replace_me/] will cause "replace_me.png" (or xml) to be displayed.
 * </p>
 * 
 * <p>
 * Here's some example usage:
 * <pre><code>
 *      <TextViewWithImage
 *              android:id="@+id/replace_me"
 *              android:layout_width="match_parent"
 *              android:layout_height="wrap_content" />
 *
 *      {@code in some method... }
 *      TextViewWithImage myTextView = (TextViewWithImage) findViewById(R.id.replace_me);
 *      // assume there is an image: res/drawable/replace_me.png
 *      myTextView.setText("Seen image [i i=replace_me/]? It'll replace that bracket thing.");
 * </code></pre>
 * </p>
 * 
 * <br>
 * <p>
 * The image replacement for [i i=replace_me/] is a {ImageSpan} that displays a drawable whose
 * top-left position is at (0, 8) and the bottom-right corresponds to the view's line-height x
 * line-height.
 * </p>
 */
@SuppressLint("AppCompatCustomView")
public class TextViewWithImage extends TextView {

    // view constructors, same as TextView
    public TextViewWithImage(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }
    public TextViewWithImage(Context context, AttributeSet set) {
        super(context, set);
    }
    public TextViewWithImage(Context context) {
        super(context);
    }

    /**
     * Builds a {Spannable} from the given "text" that specifies where the images, as
     * specified by an image tag, should go.
     *
     * @param context        The context used for retrieving the image to put into the {Spannable}
     * @param text           An image tag of the form [i i=IMAGE_RES_NAME/] will cause the
     *                       image at res/drawable/IMAGE_RES_NAME.png(xml) to be displayed.
     * @param spanLineHeight An {ImageSpan} whose top left coordinate is (0, 8) and whose
     *                       height and width is "lineHeight" pixels is created. (that is, its
     *                       bottom-right corresponds to (lineHeight, lineHeight).
     * @param spanColor      Passed on to the span creation; currently not used there.
     * @return The {Spannable} representation of the input text, where all images specified in image
     * tags (if any) have been placed.
     */
    private static Spannable buildImageSpannable(Context context, CharSequence text, int spanLineHeight, int spanColor) {
        // parse and put the image spans into the text
        Spannable spn = Spannable.Factory.getInstance().newSpannable(text);
        replaceImageTags(context, spn, spanLineHeight, spanColor);
        return spn;
    }

    /**
     * Creates an {ImageSpan} whose top-left corner is (0, 8) and bottom right corner is
     * (lineHeight, lineHeight) and contains a drawable, as retrieved from the "context" with id =
     * id.
     */
    private static ImageSpan createImageSpan(Context context, int id, int lineHeight, int spanColor) {
        Drawable dr = context.getResources().getDrawable(id);
        // Mutating keeps state changed on this drawable out of the constant state shared by other
        // drawables loaded from the same resource.
        dr.mutate();
        // The image is lineHeight wide and lineHeight - 8 tall. A line height of 48 px gives a
        // 48×40 image whose top sits 8 px down.
        dr.setBounds(0, 8, lineHeight, lineHeight);
        // ALIGN_BASELINE places the drawable's bottom on the text baseline.
        return new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Scans the spannable string for image tags. If it discovers one, it replaces the image
     * tag with an {ImageSpan}.
     *
     * @param context  The context used for retrieving the image used to replace the image tags.
     * @param spn      The spannable string whose content will be replaced.
     * @param lineHeight The line height of the {TextView} to which this {Spannable} will ultimately
     *                 be attached. This value is used to determine the dimensions of the
     *                 {ImageSpan} that will replace the image tag text.
     * @return Whether at least one image tag was replaced by an image span.
     */
    private static boolean replaceImageTags(Context context, Spannable spn, int lineHeight, int spanColor) {

        // check all span tag matches
        boolean replacedATag = false;
        // Matches "[i i=NAME/]" where NAME is one or more letters, digits or underscores, so "[i
        // i=us/]" yields group 1 "us". A tag whose name holds any other character stays as plain
        // text.
        Matcher matcher = Pattern.compile("\\Q[i i=\\E([a-zA-Z0-9_]+?)\\Q/]\\E").matcher(spn);

        // if there is a match then perform the replacement of the span
        while (matcher.find()) {

            // remove image spans lying inside the tag; stop at the first one reaching outside of it
            boolean replaced = true; // stays true when every overlapping span lies inside the tag
            // getSpans returns every image span overlapping the tag. Text can come back in already
            // carrying image spans from an earlier pass, such as the view's own text passed to
            // setText again. Removing the spans that lie inside the tag keeps it from getting a
            // second span over the same characters.
            for (ImageSpan span : spn.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if (spn.getSpanStart(span) >= matcher.start() && spn.getSpanEnd(span) <= matcher.end())
                    spn.removeSpan(span);
                else {
                    replaced = false; // a span reaches outside the tag, so leave it as it is
                    break;
                }
            }

            // replace the tag with the image span
            String id = spn.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // getIdentifier returns 0 when this package has no drawable of that name.
            int resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
            // A tag overlapped by a span that reaches past it gets no new span and is left as it
            // is.
            if (replaced) {
                // The span covers the whole tag, so the tag characters are drawn as the image.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                spn.setSpan(createImageSpan(context, resId, lineHeight, spanColor), matcher.start(),
                        matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replacedATag = true;
            }
        }
        return replacedATag;
    }

    /**
     * @see android.widget.TextView#setText(CharSequence, BufferType)
     *
     * <p>
     * Creates a new spannable and adds it to the view as described in {@link TextViewWithImage}.
     * </p>
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        Context context = getContext();
        // the image spans are sized to the line height
        int fontSize = getLineHeight();
        int colorSpan = getCurrentTextColor();
        // Whatever BufferType the caller passes is always replaced by SPANNABLE, because the image
        // spans need a spannable buffer.
        super.setText(buildImageSpannable(context, text, fontSize, colorSpan), BufferType.SPANNABLE);
    }
}
