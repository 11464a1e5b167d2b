/*
 * Runs the game's movement loop on its own thread until the view reports game over. About every 30
 * ms it steps the bee in the chosen direction, then, while the bee is alive, moves every stone,
 * the helmet and the honey down. Input code picks a direction through the setMoving methods, and
 * the volatile flags make those writes visible to this loop. setHoney needs to be called before
 * start, because the honey is only assigned there and the loop moves it each step.
 */
package Util;

import JaldaRel.Bee;
import JaldaRel.Helmet;
import JaldaRel.Honey;
import JaldaRel.Stone;

import com.renrenix.nubermaph.View1;

import java.util.ArrayList;

public class Movement extends Thread {

    private View1 view;

    /**
     * Written by input handlers and read by the loop thread; volatile ensures each new value is
     * seen on the next iteration.
     */
    public volatile boolean movingRight= false, movingLeft=false, moveUp= false, moveDown= false, moveBee = false;

    private ArrayList<Stone> stones = new ArrayList<Stone>();
    private Bee bee;
    private Honey honey;
    private Helmet helmet;


    public Movement(Bee bee, ArrayList<Stone> stones, Helmet helmet, View1 view){

        this.stones = stones;
        this.bee = bee;
        this.helmet = helmet;
        this.view = view;
    }



    /**
     * One iteration per roughly 30 ms of sleep plus the work, so at most about 33 movement steps a
     * second.
     */
    @Override
    public void run() {

        while(!view.isGameOver()){


            if(moveBee){

                // The else-if chain moves the bee in only one direction per step; the setters keep
                // just one of these flags true.
                if(movingRight){
                    bee.moveRight();
                }else if(movingLeft){
                    bee.moveLeft();
                }else if(moveUp){
                    bee.moveUp();
                }else if(moveDown){
                    bee.moveDown();
                }

            }

            if(bee.isAlive()){

                try{

                    // Any exception while moving stones is swallowed, so the remaining stones miss
                    // this step but the loop keeps running.
                    for(Stone stone: stones){
                        stone.moveDown();
                    }

                }catch(Exception e){

                }

                helmet.moveDown();

                honey.moveDown();

            }


            try {
                // An interrupt only cuts this sleep short; the loop ends solely through the view's
                // game-over state.
                sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


    }


    /**
     * The game-over state lives in the view, and run checks it at the top of each iteration, so
     * setting true stops the thread after its current step.
     */
    public void setGameOver(boolean gameOver){

        view.setGameOver(gameOver);

    }

    public boolean isMovingRight() {
        return movingRight;
    }

    /**
     * Passing false pauses the bee but keeps the chosen direction, which resumes when moveBee is
     * set again.
     */
    public void setMoveBee(boolean moveBee) {
        this.moveBee = moveBee;
    }


    /**
     * Each setMoving method clears the other three directions and turns moveBee on, so a single
     * call both picks and starts a direction.
     */
    public void setMovingRight() {
        this.moveDown = false;
        this.movingRight = true;
        this.movingLeft = false;
        this.moveUp=false;
        this.moveBee=true;
    }

    public void setMovingLeft() {
        this.moveDown = false;
        this.movingRight = false;
        this.movingLeft = true;
        this.moveUp=false;
        this.moveBee=true;
    }

    public void setMovingUp() {
        this.moveDown = false;
        this.movingRight = false;
        this.movingLeft = false;
        this.moveUp=true;
        this.moveBee=true;
    }


    public void setMovingDown() {
        this.moveDown = true;
        this.movingRight = false;
        this.movingLeft = false;
        this.moveUp=false;
        this.moveBee=true;
    }


    public void setHoney(Honey honey){
        this.honey = honey;
    }


    public Helmet getHelmet() {
        return helmet;
    }

    public void setHelmet(Helmet helmet) {
        this.helmet = helmet;
    }

}
