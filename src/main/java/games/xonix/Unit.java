/*
 * Base for moving pieces: it holds the direction as directX/directY scaled by speedX/speedY, the
 * step codes, and pfield. pfield is static and so shared by all units; each constructor call and
 * each destroy overwrites it for everyone. init resets a unit to a stopped state.
 */
package games.xonix;

public abstract class Unit extends Point {
	
  public static final int STEP_STOP   = 11;
	
  public static Lines pfield = null;
  
  public int newX;
  public int newY;

  public int r;

  public int directX;
  public int directY;

  public int speedX;
  public int speedY;

  public int step;
  public int step_old; // предыдущий живое состояние
  public int currentLine;
  public int newLine;


  public int color;
  
  boolean updateMove = false;
  boolean updateArea = false;
  
  public Unit(Lines pfield) {
    Unit.pfield = pfield;
    r = 1;
    speedX = 1;
    speedY = 1;
    directX = 0;
    directY = 0;
    currentLine = 0;
    newLine = 0;
    step    = Unit.STEP_STOP;
    step_old= Unit.STEP_STOP;

    color = 0; //black
  }
  
  public void destroy() {
	  super.destroy();
	  pfield = null; 
	  r = -1;
	  speedX = -1;
	  speedY = -1;
	  directX = -1;
	  directY = -1;
	  currentLine = -1;
	  newLine = -1;
	  step    = Unit.STEP_STOP;
	  color = -1;
  }
  
  public void init() {
	  super.init();	
	  r = 1;
	  speedX = 1;
	  speedY = 1;
	  directX = 0;
	  directY = 0;
	  currentLine = 0;
	  newLine = 0;
	  step    = Unit.STEP_STOP;
	  step_old= Unit.STEP_STOP;

	  color = 0; //black
  }
 
 /**
  * step_old keeps the step value held before stopping.
  */
 public void stopMove()
  {
	directX=0;
	directY=0;
    step_old = step;
    step = Unit.STEP_STOP;
  }
  
  abstract void step();

}
