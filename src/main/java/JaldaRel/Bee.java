package JaldaRel;

import Util.Movement;
import Util.MovingVariables;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Player sprite. x and y are the top-left corner; rect is the hit box and is rebuilt from them on
 * every move. The bitmap array is indexed by state (see getRandomBmp), so it needs at least 11
 * entries once honey is used.
 */
public class Bee {
    private Bitmap[] bmp = new Bitmap[8];
    private boolean alive = true;
    private boolean helmeted = false;
    private int itemWidth;
    private int itemHeight;
    private int x;
    private int y;
    Rect rect;
    MovingVariables movingVariables;

    int last_draw = 0;
    Movement movement;
    private int helms = 0;
    public boolean with_honey = false;
    public long last_honey = 0;

    public Bee() {

    }

    /**
     * receive the bee's bitmap[] and set the width/height, an x position in the middle of the view,
     * y position from the view height minus a tiny offset
     *
     * @param bmp
     */
    public Bee(Bitmap[] bmp, MovingVariables movingVariables) {

        this.bmp = bmp;
        this.movingVariables = movingVariables;
        itemWidth = bmp[0].getWidth();
        itemHeight = bmp[0].getHeight();
        // Start position: left edge at the horizontal centre, bottom edge 1% of the view height
        // above the bottom. For example, a 1000x2000 view and a 100x100 frame give (500, 1880,
        // 600, 1980).
        rect = new Rect(this.movingVariables.getViewWidth() / 2,
                this.movingVariables.getViewHeight() - itemHeight - this.movingVariables.getViewHeight() / 100,
                (this.movingVariables.getViewWidth() / 2) + itemWidth,
                this.movingVariables.getViewHeight() - this.movingVariables.getViewHeight() / 100);
        // x and y are copied from the rect so the first move starts from the same corner.
        setX(rect.left);
        setY(rect.top);
    }

    public boolean isAlive() {
        return alive;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public Rect getRect() {
        return rect;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Bitmap[] getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap[] bmp) {
        this.bmp = bmp;
    }


    /**
     * Each call advances one frame within the range for the current state: normal 0-2, helmeted
     * 5-7, honey 8-10, dead 3-4. last_draw is shared by all four ranges.
     */
    public Bitmap getRandomBmp() {
        //should animate on 0,1,2
        if (alive) {
            // Honey is checked first, so its frames win when the bee is both helmeted and carrying
            // honey.
            if(with_honey){
                //with honey animate on 8,9,10
                last_draw += 1;
                if (last_draw > 10 || last_draw < 8) {
                    last_draw  = 8;
                }
                return bmp[last_draw];
            }
            else if (isHelmeted()) {
                //with helmet animate on 5,6,7
                last_draw += 1;
                if (last_draw > 7 || last_draw < 5) {
                    last_draw = 5;
                }
                return bmp[last_draw];
            }
            else {
                last_draw += 1;
                if (last_draw > 2) {
                    last_draw = 0;
                }
                return bmp[last_draw];
            }
        }
        //when dead should animate 3,4
        else {
            last_draw += 1;
            if (last_draw > 4 || last_draw < 3) {
                last_draw = 3;
            }
            return bmp[last_draw];
        }
    }


    /**
     * The step is getMovingPercent() percent of the view width. x can pass the right limit by up
     * to one step; the next call then clamps it, flips movement and zeroes the percent, so later
     * calls add nothing.
     */
    public void moveRight() {
        if (alive) {
            //check if the x pos is lower than the max width minus the itemWidth
            if (x < (this.movingVariables.getViewWidth() - itemWidth)) {
                //if so, calculate a percentage of the movingVars divided by 100: % of ViewWidth
                int moveX = (int) (this.movingVariables.getMovingPercent() * this.movingVariables.getViewWidth() / 100);
                //add moveX to the current itemX and set the current itemX to that number
                x += moveX;

                //if the itemX is bigger than the screen, lock the itemX to max width
            } else if (x >= (this.movingVariables.getViewWidth() - itemWidth)) {
                x = (this.movingVariables.getViewWidth() - itemWidth);
                //update the movement to moving left
                movement.setMovingLeft();
                this.movingVariables.setMovingPercent(0);
            }
            //update the position rectangle to the current value
            updateRect();
        }

        /*
         The if statement makes sure that the items always stay within the bounds of the viewport. It checks
         whether the desired coordinates exceed the bounds of the viewport (where the boundaries are determined
         by (viewWidth - itemWidth) or if it doesn't exceed them.

         If the check returns true, the moving percent value is calculated to a corresponding value that
         is equivalent to a portion of the viewWidth.

         If the check returns false, the item is moved to the far right by directly setting its coordinates
         to (viewWidth - itemWidth). This ensures that the object is drawn all the way to the right and not
         off-screen.
         */
    }

    /**
     * The bottom limit is taken from itemWidth, not itemHeight. As in moveRight, y may overshoot
     * by one step before it is clamped.
     */
    public void moveDown() {
        if (alive) {
            //check if the y pos is lower than the max height minus the itemWidth
            if (y < (this.movingVariables.getViewHeight() - itemWidth)) {
                //if so, calculate a percentage of the movingVars divided by 100: % of ViewHeight
                int moveY = (int) (this.movingVariables.getMovingPercent() * this.movingVariables.getViewHeight() / 100);
                //add moveY to the current y
                y += moveY;

                //if the y is past the bottom of the screen, lock it to the max height
            } else if (y >= (this.movingVariables.getViewHeight() - itemWidth)) {
                y = (this.movingVariables.getViewHeight() - itemWidth);
                //update the movement to moving down
                movement.setMovingDown();
                this.movingVariables.setMovingPercent(0);
            }
            //update the position rectangle to the current value
            updateRect();
        }
    }

    /**
     * There is no cast here, so the product keeps any fraction and -= narrows the result to int. y
     * can go below 0 by one step before the next call clamps it.
     */
    public void moveUp() {
        //if the bee is alive
        if (alive) {
            //check if the current y value is below the top of the screen
            if (y > 0) {
                //decrement y by percent of viewheight
                y -= (this.movingVariables.getMovingPercent() * this.movingVariables.getViewHeight()) / 100;
            } //check if y value exceeds the top of screen
            else if (y <= 0) {
                //set the y to the minimum amount
                y = 0;
                //set the moving flag to the upward direction
                movement.setMovingUp();
                //stop moving up, reset percent value to 0
                this.movingVariables.setMovingPercent(0);
            }

            //update the rect for hit detection
            updateRect();
        }
    }


    /**
     * Mirrors moveUp along the x axis: x may dip below 0 once, then is clamped and the percent is
     * zeroed.
     */
    public void moveLeft() {
        if (alive) {
            //check if the x pos is right of the left edge
            if (x > 0) {
                //if so, subtract a percentage of the movingVars divided by 100: % of ViewWidth
                x -= (this.movingVariables.getMovingPercent() * this.movingVariables.getViewWidth()) / 100;

                //if the x is past the left edge, lock it to 0
            } else if (x <= 0) {
                x = 0;
                //update the movement to moving left
                movement.setMovingLeft();
                this.movingVariables.setMovingPercent(0);
            }
            //update the position rectangle to the current value
            updateRect();
        }
    }

    /**
     * The hit box is a square of side itemWidth, inset by 4% on every side. A width of 100 gives
     * (x+4, y+4, x+96, y+96). Widths under 25 give no inset, because of integer division.
     */
    private void updateRect() {
        int beeSize = itemWidth * 4 / 100;
        rect = new Rect(x + beeSize, y + beeSize,
                (x + itemWidth - beeSize), (y + itemWidth - beeSize));
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }


    public boolean isHelmeted() {
        return helmeted;
    }

    /**
     * helms is a counter separate from the helmeted flag. Changing it does not change the frames
     * chosen by getRandomBmp.
     */
    public void addHelmet() {
        helms += 1;
    }

    public int getHelms() {
        return helms;
    }

    public void removeHelm() {
        helms -= 1;
    }



    public void setHelmeted(boolean helmeted) {
        this.helmeted = helmeted;
    }

    /**
     * This must be set before any move call reaches an edge, because the edge branches call
     * methods on movement.
     */
    public void setMovementVars(Movement movement) {
        this.movement = movement;
    }


}
