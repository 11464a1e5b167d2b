package Util;

import JaldaRel.Bee;
import JaldaRel.Helmet;
import JaldaRel.Honey;
import JaldaRel.Stone;

import com.renrenix.nubermaph.View1;

import java.util.ArrayList;

public class Movement extends Thread {

    private View1 view;

    public volatile boolean moovingRight= false, moovingLeft=false, moveUp= false, moveDown= false, moveBee = false;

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



    @Override
    public void run() {

        while(!view.isGameOver()){


            if(moveBee){

                if(moovingRight){
                    bee.moveRight();
                }else if(moovingLeft){
                    bee.moveLeft();
                }else if(moveUp){
                    bee.moveUp();
                }else if(moveDown){
                    bee.moveDown();
                }

            }

            if(bee.isAlive()){

                try{

                    for(Stone stone: stones){
                        stone.moveDown();
                    }

                }catch(Exception e){

                }

                helmet.moveDown();

                honey.moveDown();

            }


            try {
                sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


    }


    public void setGameOver(boolean gameOver){

        view.setGameOver(gameOver);

    }

    public boolean isMoovingRight() {
        return moovingRight;
    }

    public void setMoveBee(boolean moveBee) {
        this.moveBee = moveBee;
    }


    public void setMoovingRight() {
        this.moveDown = false;
        this.moovingRight = true;
        this.moovingLeft = false;
        this.moveUp=false;
        this.moveBee=true;
    }

    public void setMoovingLeft() {
        this.moveDown = false;
        this.moovingRight = false;
        this.moovingLeft = true;
        this.moveUp=false;
        this.moveBee=true;
    }

    public void setMoovingUp() {
        this.moveDown = false;
        this.moovingRight = false;
        this.moovingLeft = false;
        this.moveUp=true;
        this.moveBee=true;
    }


    public void setMoovingDown() {
        this.moveDown = true;
        this.moovingRight = false;
        this.moovingLeft = false;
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
