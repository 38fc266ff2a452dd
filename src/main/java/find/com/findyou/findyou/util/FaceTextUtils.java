/*
 * Turns face codes (a backslash, "ali_" and three digits) into inline images in text. The static
 * faceTexts list holds the known codes and drives parse, which evens out how many backslashes come
 * before each code. Both toSpannableString overloads scan the text with the same case-insensitive
 * pattern. For each code found they strip the backslash to get a drawable name, decode that
 * drawable into a bitmap and lay an ImageSpan over the code's characters. The one-argument form
 * builds its own SpannableString, while the other decorates one supplied by the caller.
 */
package find.com.findyou.findyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import find.com.findyou.findyou.bean.FaceText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceTextUtils {

    /**
     * Shared mutable list filled once by the static initializer. parse walks it, but the span
     * methods never consult it, so any code that matches the pattern is turned into an image even
     * if it is absent here.
     */
    public static List<FaceText> faceTexts = new ArrayList<>();

    static {
        faceTexts.add(new FaceText("\\ali_012"));
        faceTexts.add(new FaceText("\\ali_013"));
        faceTexts.add(new FaceText("\\ali_014"));
        faceTexts.add(new FaceText("\\ali_015"));
        faceTexts.add(new FaceText("\\ali_016"));
        faceTexts.add(new FaceText("\\ali_017"));
        faceTexts.add(new FaceText("\\ali_018"));
        faceTexts.add(new FaceText("\\ali_019"));
        faceTexts.add(new FaceText("\\ali_020"));
        faceTexts.add(new FaceText("\\ali_021"));
        faceTexts.add(new FaceText("\\ali_022"));
        faceTexts.add(new FaceText("\\ali_023"));
        faceTexts.add(new FaceText("\\ali_024"));
        faceTexts.add(new FaceText("\\ali_025"));
        faceTexts.add(new FaceText("\\ali_026"));
        faceTexts.add(new FaceText("\\ali_027"));
        faceTexts.add(new FaceText("\\ali_028"));
        faceTexts.add(new FaceText("\\ali_029"));
        faceTexts.add(new FaceText("\\ali_030"));
        faceTexts.add(new FaceText("\\ali_031"));
        faceTexts.add(new FaceText("\\ali_032"));
        faceTexts.add(new FaceText("\\ali_033"));
        faceTexts.add(new FaceText("\\ali_034"));
        faceTexts.add(new FaceText("\\ali_035"));
        faceTexts.add(new FaceText("\\ali_036"));
        faceTexts.add(new FaceText("\\ali_037"));
        faceTexts.add(new FaceText("\\ali_038"));
        faceTexts.add(new FaceText("\\ali_039"));
        faceTexts.add(new FaceText("\\ali_040"));
        faceTexts.add(new FaceText("\\ali_041"));
        faceTexts.add(new FaceText("\\ali_042"));
        faceTexts.add(new FaceText("\\ali_043"));
        faceTexts.add(new FaceText("\\ali_044"));
        faceTexts.add(new FaceText("\\ali_045"));
        faceTexts.add(new FaceText("\\ali_046"));
        faceTexts.add(new FaceText("\\ali_047"));
        faceTexts.add(new FaceText("\\ali_048"));
        faceTexts.add(new FaceText("\\ali_049"));
        faceTexts.add(new FaceText("\\ali_050"));
        faceTexts.add(new FaceText("\\ali_051"));
        faceTexts.add(new FaceText("\\ali_052"));
        faceTexts.add(new FaceText("\\ali_053"));
        faceTexts.add(new FaceText("\\ali_054"));
        faceTexts.add(new FaceText("\\ali_055"));
        faceTexts.add(new FaceText("\\ali_056"));
        faceTexts.add(new FaceText("\\ali_057"));
        faceTexts.add(new FaceText("\\ali_058"));
        faceTexts.add(new FaceText("\\ali_059"));
        faceTexts.add(new FaceText("\\ali_060"));
        faceTexts.add(new FaceText("\\ali_071"));
        faceTexts.add(new FaceText("\\ali_072"));
        faceTexts.add(new FaceText("\\ali_073"));
        faceTexts.add(new FaceText("\\ali_074"));
        faceTexts.add(new FaceText("\\ali_075"));
        faceTexts.add(new FaceText("\\ali_076"));
        faceTexts.add(new FaceText("\\ali_077"));
        faceTexts.add(new FaceText("\\ali_078"));
        faceTexts.add(new FaceText("\\ali_079"));
        faceTexts.add(new FaceText("\\ali_080"));
        faceTexts.add(new FaceText("\\ali_081"));
        faceTexts.add(new FaceText("\\ali_082"));
        faceTexts.add(new FaceText("\\ali_083"));
        faceTexts.add(new FaceText("\\ali_084"));
        faceTexts.add(new FaceText("\\ali_085"));
        faceTexts.add(new FaceText("\\ali_086"));
        faceTexts.add(new FaceText("\\ali_087"));
        faceTexts.add(new FaceText("\\ali_088"));
        faceTexts.add(new FaceText("\\ali_089"));
        faceTexts.add(new FaceText("\\ali_090"));
        faceTexts.add(new FaceText("\\ali_091"));
        faceTexts.add(new FaceText("\\ali_092"));
        faceTexts.add(new FaceText("\\ali_093"));
        faceTexts.add(new FaceText("\\ali_094"));
        faceTexts.add(new FaceText("\\ali_095"));
        faceTexts.add(new FaceText("\\ali_096"));
        faceTexts.add(new FaceText("\\ali_097"));
        faceTexts.add(new FaceText("\\ali_098"));
    }

    /**
     * For each known face, first turns every backslash-prefixed occurrence of its text back into
     * the bare text, then puts one backslash before every occurrence. Running parse again
     * therefore adds no extra backslashes: with text T, "\T" becomes "T" and then "\T" again, and
     * a bare "T" also ends as "\T". A null content throws.
     */
    public static String parse(String content) {
        for (FaceText face : faceTexts) {
            content = content.replace("\\"+face.text, face.text);
            content = content.replace(face.text, "\\"+face.text);
        }
        return content;
    }

    /**
     * Replaces face codes in the text with their drawable images.
     */
    public static SpannableString toSpannableString(Context context, String key) {
        SpannableString spannableString;
        // A null or empty key yields an empty SpannableString instead of failing.
        if (!TextUtils.isEmpty(key)) {
            spannableString = new SpannableString(key);
            // The Java literal compiles to a regex that matches one literal backslash, "ali_" and
            // exactly three digits, ignoring case. It is recompiled on every call.
            Pattern pattern = Pattern.compile("\\\\ali_[0-9]{3}", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(key);
            int start = 0;
            while (matcher.find()) {
                String group = matcher.group();
                // Dropping the first character removes the backslash, e.g. "\ali_012" gives the
                // name "ali_012", which is looked up among this package's drawable resources.
                String drawableName = group.substring(1);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A fresh bitmap is decoded for every match, so a code that repeats in the text is
                // decoded once per occurrence.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()), opt);
                ImageSpan span = new ImageSpan(context, bitmap);
                // The position is found again with indexOf from the running offset rather than
                // taken from the matcher. A negative result leaves that code unspanned.
                int startIndex = key.indexOf(group, start);
                int endIndex = startIndex + group.length();
                if (startIndex >= 0) {
                    // With exclusive-exclusive, text inserted right at either edge of the code is
                    // not pulled into the image span.
                    spannableString.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The next search starts one character before this code's end. For
                // "a\ali_012\ali_013", the first code covers 1 to 9 and start becomes 8. indexOf
                // for the second code from 8 then returns 9, so it covers 9 to 17.
                start = (endIndex - 1);
            }
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    /**
     * Sets face images on the given spannable for the face codes found in the text.
     */
    public static SpannableString toSpannableString(Context context, String key, SpannableString spannableString) {
        // Same scan as the one-argument form, but key must be non-null, and spans go onto the
        // caller's spannableString, which is returned. Its text must line up with key character by
        // character, or setSpan can get out-of-range indices.
        Pattern pattern = Pattern.compile("\\\\ali_[0-9]{3}", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(key);
        int start = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String drawableName = group.substring(1);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()), opt);
            ImageSpan span = new ImageSpan(context, bitmap);
            int startIndex = key.indexOf(group, start);
            int endIndex = startIndex + group.length();
            if (startIndex >= 0) {
                spannableString.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = (endIndex - 1);
        }
        return spannableString;
    }

}
