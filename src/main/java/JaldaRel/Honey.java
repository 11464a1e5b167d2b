/*
 * Drives a honey item that waits above the screen, falls, and respawns. newItem places it at a
 * random x two bitmap heights above the top and restarts its delay. moveDown does nothing until
 * time_next_honey milliseconds have passed since timeCreated. After that, each call drops it by
 * the same helmet percentage of view height that Helmet uses, and calls newItem once the honey is
 * below the bottom. getRandomBmp alternates between two frames, and updateScore passes points to
 * both MovingVariables and its view.
 */
package JaldaRel;

import Util.MovingVariables;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Random;

public class Honey implements DrawableItem {

    MovingVariables mVariables;
    int itemWidth;
    int itemHeight;
    int x;
    int y;
    Rect rect;
    Random rng = new Random();
    /**
     * Delay in milliseconds before the honey starts falling. It is twice the helmet's 6000, so
     * honey appears less often.
     */
    public long time_next_honey = 12000;
    public int time_honey = 6;
    private Bitmap[] honeyBmp;
    /**
     * Float position so that fractional steps accumulate between frames; y holds its truncated int
     * value.
     */
    private float currentY;
    private boolean active = false;
    private boolean movingDown = false;
    private boolean randSpeed = rng.nextBoolean();
    private long timeCreated = 0;
    boolean last_bmp = false;

    public Honey(Bitmap[] honeyBmp, MovingVariables movingVariables) {
        this.honeyBmp = honeyBmp;
        mVariables = movingVariables;
        itemHeight = this.honeyBmp[0].getHeight();
        itemWidth = this.honeyBmp[0].getWidth();
        newItem();

    }

    /**
     * rng.nextInt needs a positive bound, so the view must be wider than the bitmap or this throws
     * IllegalArgumentException. Example: a view 1080 wide and a bitmap 80 wide give x in 0..999,
     * and a bitmap 60 tall gives y = -120.
     */
    public synchronized void newItem() {
        active = false;
        setTimeCreated(System.currentTimeMillis());
        this.x = rng.nextInt(mVariables.getViewWidth() - itemWidth);
        this.y = -(honeyBmp[0].getHeight() * 2);
        randSpeed = rng.nextBoolean();
        rect = new Rect(this.x, this.y, this.x + itemWidth, this.y + itemHeight);
        this.x = rect.left;
        this.y = rect.top;
        active = true;
        // currentY must be reset together with y, otherwise moveDown would continue from the
        // previous fall's float position.
        currentY = rect.top;
    }


    @Override
    public int getX() {
        return this.x;
    }

    @Override
    public void setX(int itemX) {
        this.x = itemX;
    }

    @Override
    public Rect getRect() {
        return rect;
    }

    @Override
    public int getY() {
        return this.y;
    }

    @Override
    public void setY(int itemY) {
        this.y = itemY;
    }

    public Bitmap[] getBmp() {
        return honeyBmp;
    }

    @Override
    public void setBmp(Bitmap[] bmp) {

    }


    /**
     * Alternates on each call, starting with index 1 because last_bmp starts false; the array
     * needs at least two bitmaps.
     */
    public Bitmap getRandomBmp() {
        if(last_bmp){
            last_bmp = false;
            return honeyBmp[0];
        }else{
            last_bmp = true;
            return honeyBmp[1];
        }
    }

    public void moveDown() {
        if (System.currentTimeMillis() - timeCreated > time_next_honey && active) {
            // Speed comes from getHelmetPercent, so honey falls at the helmet speed. Example: 2
            // percent of a 1500 px view height adds 30 to currentY.
            currentY = currentY + Math.abs((mVariables.getHelmetPercent() * mVariables.getViewHeight()) / 100);
            this.y = (int) currentY;
            rect = new Rect(this.x, this.y, this.x + itemWidth, this.y + itemHeight);
            // Respawn only after the top edge passes the bottom, so the honey has fully left the
            // view.
            if (getY() > mVariables.getViewHeight()) {
                newItem();
            }
        }

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isMovingDown() {
        return movingDown;
    }

    public void setMovingDown(boolean movingDown) {
        this.movingDown = movingDown;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    /**
     * The same amount goes to the score in MovingVariables and to the progress score of the view
     * returned by getView1.
     */
    public void updateScore(int val) {
        mVariables.updateScore(val);
        mVariables.getView1().updateProgressScore(val);
    }


}
