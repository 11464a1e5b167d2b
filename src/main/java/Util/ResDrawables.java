/*
 * Decodes the game's bitmaps from app resources into fixed-size arrays and single fields, then
 * rescales them to sizes derived from the screen width. loadResources must run before setNewSize,
 * because setNewSize scales whatever bitmaps are already stored and the arrays hold null until
 * loading fills them. The getters hand out the stored arrays and bitmaps themselves, so later
 * readers see any bitmaps that setNewSize or the setters have replaced.
 */
package Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrenix.nubermaph.R;

public class ResDrawables {

    /**
     * All eleven slots are filled by loadResources in a fixed order, and any code that reads
     * frames by index depends on that order.
     */
    private Bitmap[] bee = new Bitmap[11];
    private Bitmap stopImg;
    public Bitmap arrowLeft;
    private Bitmap arrowRight;
    private Bitmap[] stone = new Bitmap[5],
            helmet = new Bitmap[2],
            honey = new Bitmap[2];
    private Bitmap[] buttons;
    public Bitmap arrowUp,arrowDown;
    Resources res;
    Context context;

    public ResDrawables(Context context, Resources res) {
        this.res = res;
        this.context = context;
    }


    /**
     * Returns the array itself, not a copy, so writes through it change the frames held here.
     */
    public Bitmap[] getBee() {
        return bee;
    }

    public void setBee(Bitmap[] bee) {
        this.bee = bee;
    }

    /**
     * Each slot is decoded by its own call. The array lengths declared above must match the number
     * of decodes here, because setNewSize loops over every slot and would reach any slot left
     * null.
     */
    public void loadResources() {
        this.bee[0] = BitmapFactory.decodeResource(res,R.drawable.beequiettop1);
        this.bee[1] = BitmapFactory.decodeResource(res,R.drawable.beequiettop2);
        this.bee[2] = BitmapFactory.decodeResource(res,R.drawable.beequiettop3);
        this.bee[3] = BitmapFactory.decodeResource(res,R.drawable.beedie1);
        this.bee[4] = BitmapFactory.decodeResource(res,R.drawable.beedie2);
        this.bee[5] = BitmapFactory.decodeResource(res,R.drawable.beehelmeted1);
        this.bee[6] = BitmapFactory.decodeResource(res,R.drawable.beehelmeted2);
        this.bee[7] = BitmapFactory.decodeResource(res,R.drawable.beehelmeted3);
        this.bee[8] = BitmapFactory.decodeResource(res,R.drawable.beeover1);
        this.bee[9] = BitmapFactory.decodeResource(res,R.drawable.beeover2);
        this.bee[10] = BitmapFactory.decodeResource(res,R.drawable.beeover3);

        this.stone[0] = BitmapFactory.decodeResource(res,R.drawable.stone1);
        this.stone[1] = BitmapFactory.decodeResource(res,R.drawable.stone2);
        this.stone[2] = BitmapFactory.decodeResource(res,R.drawable.stone3);
        this.stone[3] = BitmapFactory.decodeResource(res,R.drawable.stone4);
        this.stone[4] = BitmapFactory.decodeResource(res,R.drawable.stone5);

        this.helmet[0] = BitmapFactory.decodeResource(res,R.drawable.helmet1);
        this.helmet[1] = BitmapFactory.decodeResource(res,R.drawable.helmet2);

        this.honey[0] = BitmapFactory.decodeResource(res,R.drawable.honey2);
        this.honey[1] = BitmapFactory.decodeResource(res,R.drawable.honey3);

        this.setArrowLeft(BitmapFactory.decodeResource(res,R.drawable.arrowleft1));
        this.setArrowRight(BitmapFactory.decodeResource(res,R.drawable.arrowright1));
        this.setStopImg(BitmapFactory.decodeResource(res,R.drawable.stop));

        this.arrowDown = BitmapFactory.decodeResource(res,R.drawable.arrowdown);
        this.arrowUp = BitmapFactory.decodeResource(res,R.drawable.arrowup);
    }

    public Bitmap getArrowLeft() {
        return arrowLeft;
    }

    public Bitmap getStopImg() {
        return stopImg;
    }

    public void setStopImg(Bitmap stopImg) {
        this.stopImg = stopImg;
    }

    public void setArrowLeft(Bitmap arrowLeft) {
        this.arrowLeft = arrowLeft;
    }

    public Bitmap getArrowRight() {
        return arrowRight;
    }

    public void setArrowRight(Bitmap arrowRight) {
        this.arrowRight = arrowRight;
    }

    public Bitmap[] getStone() {
        return stone;
    }

    public void setStone(Bitmap[] stone) {
        this.stone = stone;
    }

    public Bitmap[] getHelmet() {
        return helmet;
    }

    public Bitmap[] getHoney() {
        return honey;
    }

    public void setHelmet(Bitmap[] helmet) {
        this.helmet = helmet;
    }

    /**
     * Each call scales the bitmaps currently stored, not the originals, so a second call resamples
     * images that were already scaled. Every target is square, so non-square sources are
     * stretched.
     */
    public void setNewSize (int screenWidth){

        // Integer division truncates: for a 1080-pixel width, bigSize is 98 (1080/11 = 98.18),
        // smallSize is 90 and stoneSize is 135.
        int bigSize = screenWidth/11;
        int smallSize = screenWidth/12;

        this.stopImg = Bitmap.createScaledBitmap(this.stopImg,bigSize,bigSize,true);
        this.arrowLeft = Bitmap.createScaledBitmap(this.arrowLeft,bigSize,bigSize,true);
        this.arrowRight = Bitmap.createScaledBitmap(this.arrowRight,bigSize,bigSize,true);
        this.arrowUp = Bitmap.createScaledBitmap(this.arrowUp,bigSize,bigSize,true);
        this.arrowDown = Bitmap.createScaledBitmap(this.arrowDown,bigSize,bigSize,true);

        // Stones get the largest size, an eighth of the width, which is larger than the eleventh
        // used for the bee frames and the controls.
        int stoneSize = screenWidth/8;
        for (int i = 0; i < this.stone.length; i++) {
            this.stone[i] = Bitmap.createScaledBitmap(this.stone[i], stoneSize, stoneSize, true);
        }

        for (int i = 0; i < this.bee.length; i++) {
            this.bee[i] = Bitmap.createScaledBitmap(this.bee[i], bigSize, bigSize, true);
        }

        // Helmet and honey bitmaps share the smallest size, a twelfth of the width.
        for (int i = 0; i < this.helmet.length; i++) {
            this.helmet[i] = Bitmap.createScaledBitmap(this.helmet[i], smallSize, smallSize, true);
        }

        for (int i = 0; i < this.honey.length; i++) {
            this.honey[i] = Bitmap.createScaledBitmap(this.honey[i], smallSize, smallSize, true);
        }
    }
}
