/*
 * Turns registered emoticon text in a CharSequence into inline images. addPattern maps a literal
 * string to an image file path, and getSmiledText wraps the text in a Spannable. It then runs each
 * pattern over that text and puts a resized bitmap ImageSpan on each match. Patterns sit in a
 * HashMap, so the order in which they are tried is not fixed.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import symevia.helper.imageconverter.ImageConverter;

public class EmoticonHelper {
    private Context mContext;
    private Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    private Map<Pattern, String> emoticons = new HashMap<Pattern, String>();

    public EmoticonHelper(Context context) {

        mContext = context;
    }

    public Spannable getSmiledText(CharSequence text, int emojiWidth, int emojiHeight) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // Errors are printed and the Spannable is returned with whatever spans were already set.
        try {
            addSmiles(mContext, spannable, emojiWidth, emojiHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spannable;
    }


    public void addPattern(String smile, String resource) {
        // Quoting makes ":)" match as literal characters and not as regex syntax.
        emoticons.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    public void clearPattern(){
        emoticons.clear();
        emoticons = new HashMap<Pattern, String>();
    }


    private boolean addSmiles(Context context, Spannable spannable, int emojiWidth, int emojiHeight) throws Exception {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, String> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                // An existing ImageSpan that lies wholly inside the match is removed and replaced,
                // while one that only partly overlaps blocks this match. For example, a match at
                // 0–3 takes over a span at 1–3, but a match at 2–4 is skipped when a span covers
                // 0–3.
                boolean set = true;
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    File file = new File(entry.getValue());
                    // The file is decoded again for every match; nothing is cached.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    bitmap = ImageConverter.getResizedBitmap(bitmap, emojiWidth, emojiHeight);
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
                    // span.
                    spannable.setSpan(new ImageSpan(context, bitmap),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }
}
