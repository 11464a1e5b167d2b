/*
 * Holds the mutable tuning values and running state of one game session: the view size, the
 * movement rate, the stone and helmet values, the timing values, the score and a View1 reference.
 * Every field has a plain getter and setter with no range checks, so any code holding this object
 * can read and change all of it. Only updateScore is synchronized; the other accessors take no
 * lock.
 */
package Util;

import com.renrenix.nubermaph.View1;

import java.util.Random;

public class MovingVariables {

    /**
     * This is the starting rate. updateMovingPercent adds to it with no upper bound, so adding
     * 0.05f once takes it from 0.01f to 0.06f.
     */
    private float movingPercent = 0.01f;
    private float movingIncrease = 0.05f;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float stonePercent = 0.5f;
    /**
     * Drawn once per instance: nextFloat() lies in [0, 1), halving gives [0, 0.5) and adding 0.25f
     * shifts it to [0.25, 0.75). For example, 0.6 gives 0.3 + 0.25 = 0.55.
     */
    private float stonePercentRand = (new Random().nextFloat())/2 + 0.25f;
    private float helmetPercent = 0.5f;
    private float helmetPercentRand = 0.001f;
    private int numOfStonesInScreen = 1;
    private int timeToCreateStone = 3000;
    private long timeToNewHelmet = 15;
    private int score = 0;
    private long timeToMoveStone = 5;

    private View1 view1;

    /**
     * Stores the given size and view exactly as passed, with no check for zero or negative sizes
     * or a null view.
     */
    public MovingVariables(int width, int height, View1 v1){
        setViewWidth(width);
        setViewHeight(height);
        setView1(v1);
    }

    public float getMovingPercent() {
        return movingPercent;
    }

    public void setMovingPercent(float speed) {
        this.movingPercent = speed;
    }

    /**
     * Adds to the rate rather than replacing it, and a negative argument lowers it. There is no
     * clamp, so repeated calls can push it past any bound.
     */
    public void updateMovingPercent(float add) {
        this.movingPercent += add;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public float getStonePercent() {
        return stonePercent;
    }

    public void setStonePercent(float stonePercent) {
        this.stonePercent = stonePercent;
    }

    public int getNumOfStonesInScreen() {
        return numOfStonesInScreen;
    }

    public void setNumOfStonesInScreen(int numStones) {
        this.numOfStonesInScreen = numStones;
    }

    public int getTimeToCreateStone() {
        return timeToCreateStone;
    }

    public void setTimeToCreateStone(int timeToCreateStone) {
        this.timeToCreateStone = timeToCreateStone;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
    /**
     * Synchronized on this instance, so concurrent calls cannot interleave their read-add-write
     * and lose an increment. setScore and getScore take no lock.
     */
    public synchronized void updateScore(int score){ this.score += score;}

    public View1 getView1() {
        return view1;
    }

    public void setView1(View1 view1) {
        this.view1 = view1;
    }

    public float getStonePercentRand() {
        return stonePercentRand;
    }

    public void setStonePercentRand(float stonePercentRand) {
        this.stonePercentRand = stonePercentRand;
    }

    public float getHelmetPercentRand() {
        return helmetPercentRand;
    }

    public void setHelmetPercentRand(float helmetPercentRand) {
        this.helmetPercentRand = helmetPercentRand;
    }

    public float getHelmetPercent() {
        return helmetPercent;
    }

    public void setHelmetPercent(float helmetPercent) {
        this.helmetPercent = helmetPercent;
    }

    public long getTimeToNewHelmet() {
        return timeToNewHelmet;
    }

    public void setTimeToNewHelmet(long timeToNewHelmet) {
        this.timeToNewHelmet = timeToNewHelmet;
    }

    public float getMovingIncrease() {
        return movingIncrease;
    }

    public void setMovingIncrease(float movingIncrease) {
        this.movingIncrease = movingIncrease;
    }

    public long getTimeToMoveStone() {
        return timeToMoveStone;
    }

    public void setTimeToMoveStone(long timeToMoveStone) {
        this.timeToMoveStone = timeToMoveStone;
    }
}
