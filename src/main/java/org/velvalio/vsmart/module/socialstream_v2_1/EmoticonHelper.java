/*
 * Turns text into a Spannable in which registered literal keys are drawn as images loaded from
 * file paths. Keys are registered with addPattern before getSmiledText is called. getSmiledText
 * walks every key, finds each occurrence and lays an ImageSpan scaled to the requested size over
 * it.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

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

@SuppressWarnings("WeakerAccess")
public class EmoticonHelper {

    private Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    private Context mContext;
    private Map<Pattern, String> emoticons = new HashMap<>();

    public EmoticonHelper(Context context){
        this.mContext = context;
    }

    /**
     * Any exception from loading or scaling an image is printed and swallowed, so the result keeps
     * the spans set before the failure.
     */
    public Spannable getSmiledText(CharSequence text, int width, int height) {

        Spannable spannable = spannableFactory.newSpannable(text);
        try {
            addSmiles(mContext, spannable, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spannable;
    }

    public void addPattern(String key, String emoticPath){
        // Quoting makes the key match literally, so a key such as :) is not read as regex syntax.
        // Pattern uses identity equality, so registering the same key twice keeps two entries.
        emoticons.put(Pattern.compile(Pattern.quote(key)), emoticPath);
    }

    public void clearPattern(){
        emoticons.clear();
        emoticons = new HashMap<>();
    }

    private boolean addSmiles(Context context, Spannable spannable, int width, int height) throws Exception {
        boolean hasChanges = false;

        for (Map.Entry<Pattern, String> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);

            while (matcher.find()) {
                // A match is drawn only if no existing image span crosses its edges. For a match
                // at 3 to 5, a span at 3 to 5 is removed and replaced, while a span at 2 to 5
                // leaves the match alone.
                boolean set = true;
                // Drop image spans lying inside the match; a span reaching outside it blocks the emoticon
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }

                if (set) {
                    hasChanges = true;

                    Bitmap bitmap = BitmapFactory.decodeFile(new File(entry.getValue()).getAbsolutePath());
                    Bitmap scaledBitMap = ImageConverter.getResizedBitmap(bitmap, width, height);
                    // Exclusive bounds keep text typed at either edge out of the image span.
                    spannable.setSpan(new ImageSpan(context, scaledBitMap),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }

}
