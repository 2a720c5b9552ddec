/*
 * Moves an enemy one step per call over the field shared through Unit.pfield. A TYPE_BORDER
 * monster runs along the boundary segments and turns at corners, while a TYPE_AREA monster moves
 * inside and bounces off them. step clears the update flags, then does nothing while step is
 * STEP_STOP.
 */
package games.xonix;

public class Monster extends Unit
{

  static RandomEx rnd = new RandomEx();

  public static final int TYPE_BORDER = 111;
  public static final int TYPE_AREA   = 112;

  public static final int STEP_MOVE   = 113;

  public int type;

  public Monster(Lines pfield,int type)
  {
    super(pfield);
    this.type = type;
  }
  public void init() {
	  super.init();
  }
  
  public void step()
  {
    updateMove = false;
    updateArea = false;
    switch (type)
    {
      case TYPE_BORDER:
      	if (step == STEP_STOP) return;
        stepBorder();
        break;
      case TYPE_AREA:
      	if (step == STEP_STOP) return;
        stepArea();
        break;
      default:
        break;
    }
  }

  private void stepBorder() {
	  newX = x + directX * speedX;
	  newY = y + directY * speedY;

	  newLine = pfield.pointBelongLine(newX, newY);
	  // Leaving the boundary means a corner: a horizontal mover turns down, or up if down is also
	  // off the boundary; a vertical mover turns right, or else left. The position still advances
	  // on this call.
	  if (newLine < 1) {
	//******************************
	//    -----------
	//    |    -<    |
	//    |          |
	//    |    <-    |
	//    ------------

	      if (directY == 0) {
	    	  directX = 0;
	          directY = 1; //down
		      newX = x + directX * speedX;
		      newY = y + directY * speedY;
		      newLine = pfield.pointBelongLine(newX, newY);
		      if (newLine < 1) {
		    	  directY = -1;
			      newX = x + directX * speedX;
			      newY = y + directY * speedY;
		      }
	      } else {
	    	  directY = 0;
		      directX = 1; //right
		      newX = x + directX * speedX;
		      newY = y + directY * speedY;
		      newLine = pfield.pointBelongLine(newX, newY);
		      if (newLine < 1) {
		    	  directX = -1;
			      newX = x + directX * speedX;
			      newY = y + directY * speedY;
		      }
	      }
      
	  }
	  x = newX;
	  y = newY;
  	  updateMove = true;
  }
  
  private void stepArea() {	
	  
    newX = x + directX * speedX;
    newY = y + directY * speedY;
    
    newLine = pfield.pointBelongLine(newX, newY);
    
    // Hitting a boundary segment flips the direction component across it, and flips both
    // components if the reflected step would still hit; the position stays put for this call.
    // Example: from (9,5) moving (1,1), (10,6) lies on a vertical edge, so directX becomes -1.
    if (newLine > 0) {
    	if (pfield.isVertical(newLine)) {
    		directX = directX * (-1);
    	} else {
    		directY = directY * (-1);
    	}
    	newLine = pfield.pointBelongLine(x + directX * speedX, y + directY * speedY);
    	if (newLine > 0) {
    		directX = directX * (-1);
    		directY = directY * (-1);
    	}
    	updateMove = true;
    	
    } else {
    	x = newX;
    	y = newY;
    	updateMove = true;
    }
  }
}
