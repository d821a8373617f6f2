package graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;

/**
 * Builds a typeface from a font family of font files, the way the SDK level allows.
 */
public interface FontFamilyLoader {
    Typeface load(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, Resources resources,
            int style);
}
