/*
 * Builds a typeface from only one font file of the family. It takes the entry that scores lowest
 * against the requested weight and italic flag, and passes it to TypefaceCompat with the style.
 */
package graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompat;

/**
 * Below API 26: loads only the font file of the family that best fits the style, the bold or
 * normal weight first, then italic.
 */
final class LegacyFontFamilyLoader implements FontFamilyLoader {
    @Override
    public Typeface load(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, Resources resources,
            int style) {
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;
        FontResourcesParserCompat.FontFileResourceEntry best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontResourcesParserCompat.FontFileResourceEntry font : entry.getEntries()) {
            // Weight distance counts double and an italic mismatch adds one; for BOLD (700,
            // upright), weight 600 upright scores 200 while 700 italic scores 1.
            int score = Math.abs(font.getWeight() - targetWeight) * 2 + (font.isItalic() == targetItalic ? 0 : 1);
            // The strict comparison keeps the earliest entry on ties.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        // A family with no entries gives null.
        if (best == null) {
            return null;
        }
        return TypefaceCompat.createFromResourcesFontFile(context, resources, best.getResourceId(), best.getFileName(),
                style);
    }
}
