/*
 * Common contract for falling screen items: position accessors, a hit rectangle, a bitmap set with
 * a per-frame pick, and an active flag.
 */
package JaldaRel;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface DrawableItem {
    int getX();

    void setX(int itemX);

    Rect getRect();

    int getY();

    void setY(int itemY);

    Bitmap[] getBmp();
    Bitmap getRandomBmp();
    void setBmp(Bitmap[] bmp);


    boolean isActive();

    void setActive(boolean active);
}
