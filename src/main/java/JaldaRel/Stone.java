/*
 * Drives a falling stone that the player dodges. newStone picks a random bitmap and a random x,
 * and places the stone just above the top. Each moveDown call, while the game is not over, drops
 * it by one of two speed percentages from the shared MovingVariables. Once it passes the bottom,
 * it plays a sound, adds one point and calls newStone again. randSpeed is drawn once per Stone
 * object, so a stone keeps the same speed choice across respawns.
 */
package JaldaRel;

import Util.MovingVariables;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Random;

public class Stone implements DrawableItem{

    MovingVariables mVariables;
    int itemWidth;
    int itemHeight;
    int x;
    int y;
    Rect rect;
    Bitmap[] bmp;
    Random rng = new Random();
    /**
     * Bitmap for the current fall. getRandomBmp returns it on every frame until the next newStone.
     */
    private Bitmap stoneBmp;
    private float currentY;
    private boolean active = false;
    private boolean movingDown = false;
    private boolean randSpeed = rng.nextBoolean();
    private long lastMovement = 0;

    public Stone(int x, int y, Bitmap[] bmpArray, MovingVariables movingVariables){
        this.x = x;
        this.y = y;
        this.bmp = bmpArray;
        this.mVariables = movingVariables;
        newStone();
    }

    /**
     * itemWidth and itemHeight are half the chosen bitmap's size, and they drive both the spawn
     * range and the hit box.
     */
    public void setNewBmp() {
        stoneBmp = bmp[rng.nextInt(bmp.length)];
        itemWidth = stoneBmp.getWidth() / 2;
        itemHeight = stoneBmp.getHeight() / 2;
    }

    public void newStone(){
        y = -1000;
        setNewBmp();
        // The stone is shifted left or right by half its item width. Example: a bitmap 200 wide
        // gives itemWidth 100, so a 1080 view yields a left edge in -50..1029.
        int deviation = itemWidth / 2;
        if(rng.nextBoolean()) deviation = deviation * (-1);
        rect = new Rect(rng.nextInt(mVariables.getViewWidth() - itemWidth) + deviation, -itemHeight, x + itemWidth, y + itemHeight);
        // take the new random x value from the rect
        x = rect.left;
        // The start y is rect.top, which is -itemHeight, so the stone begins just above the view.
        currentY = y = rect.top;
        setActive(true);
    }


    @Override
    public int getX() {
        return x;
    }

    public void setX(int itemX) {
        this.x=itemX;
    }

    public Rect getRect() {
        return rect;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setY(int itemY) {
        this.y = itemY;
    }

    @Override
    public Bitmap[] getBmp() {
        return bmp;
    }

    @Override
    public void setBmp(Bitmap[] bmp) {
        this.bmp = bmp;
    }

    //custom method to get bitmap image for stone drawing
    public Bitmap getRandomBmp() {
        return stoneBmp;
    }

    public void moveDown(){
        if (active && mVariables.getView1().isGameOver() == false) {
            // randSpeed is never re-rolled in newStone, so each Stone keeps either stonePercent or
            // stonePercentRand for all of its falls.
            if (randSpeed){
                currentY = currentY + Math.abs((mVariables.getStonePercent() * mVariables.getViewHeight()) / 100);
            }else{
                currentY = currentY + Math.abs((mVariables.getStonePercentRand() * mVariables.getViewHeight()) / 100);
            }
            y = (int)currentY;
            // updating rect to have its y value change
            int deviation = itemWidth / 4;
            rect = new Rect(x + deviation + itemWidth / 2, y + deviation + itemWidth / 2, x + itemWidth - deviation + itemWidth / 2, y + itemHeight - deviation + itemWidth / 2);
            // Reaching the bottom counts as a dodged stone: it plays sound 1, adds a point and
            // respawns.
            if (y > mVariables.getViewHeight()){
                mVariables.getView1().playAudio(1);
                updateScore();
                newStone();
            }
        }

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public boolean isMovingDown(){return movingDown;}

    public void setMovingDown(boolean movingDown){
        this.movingDown = movingDown;
    }

    /**
     * Adds one point to both the MovingVariables score and the view's progress score.
     */
    public void updateScore(){
        mVariables.updateScore(1);
        mVariables.getView1().updateProgressScore(1);
    }

}
