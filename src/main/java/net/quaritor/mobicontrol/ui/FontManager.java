package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FontManager {

    public static final String TYPEFACE = "typeface";

    private final Context context;
    private final Logger logger;
    private final Map<String, Typeface> typefaces;

    @Inject
    public FontManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
        this.typefaces = new HashMap<>();
    }

    /**
     * Each font file is loaded from assets once and cached by name; a name "Foo" is read from
     * "Foo.ttf". The cache is an unsynchronized map, so calls are expected from the UI thread.
     */
    private Typeface getTypeface(String fontname) {
        Typeface typeface;
        if (typefaces.containsKey(fontname)) {
            typeface = typefaces.get(fontname);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), fontname + ".ttf");
            typefaces.put(fontname, typeface);
        }
        return typeface;
    }

    /**
     * Set the typeface for all TextViews that have a json formatted string containing the typeface ("typeface": "Name Of Font") set in their tag property
     * parameter.
     *
     * @param view View to apply the fonts to. TextView instances should have a json formatted string with the typeface in the tag property. For example:
     *             <code> android:tag='"typeface": "Name Of Font"' </code>
     */
    public void applyCustomFonts(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup;
            viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyCustomFonts(viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView && view.getTag() instanceof String) {
            String tag = view.getTag().toString();
            try {
                // The tag holds only the inner key/value text, so braces are added to make a JSON
                // object; a tag such as "typeface": "Foo" becomes {"typeface": "Foo"}.
                JSONObject tagJson = new JSONObject("{" + tag + "}");
                if (tagJson.has(TYPEFACE)) {
                    Typeface typeface = getTypeface(tagJson.getString(TYPEFACE));
                    ((TextView) view).setTypeface(typeface);
                }
            } catch (JSONException e) {
                // Tags that are not valid JSON fragments are logged and skipped, so other views
                // still get their fonts.
                logger.debugFormat("[%s][applyCustomFonts]JSON formatting - %s", getClass().getSimpleName(), e.getMessage());
            }
        }
    }
}
