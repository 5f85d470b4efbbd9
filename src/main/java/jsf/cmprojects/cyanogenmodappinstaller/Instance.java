/*
 * Holds one list row's title, whether it is a header, and an optional drawable; the two-argument
 * constructor leaves the drawable null, so getImage returns null for those rows.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import android.graphics.drawable.Drawable;

public class Instance {
    private Drawable drawable = null;
    private final String title;
    private final boolean header;

    public Instance(String title, boolean header) {
        this.title = title;
        this.header = header;
    }

    public Instance(String title, boolean header, Drawable drawable){
        this.title = title;
        this.header = header;
        this.drawable = drawable;
    }

    public Drawable getImage() {
        return drawable;
    }

    public boolean getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }
}
