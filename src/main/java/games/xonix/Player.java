/*
 * Drives the player's piece. In MODE_MOVE it walks the field boundary, and a freshly turned step
 * into the interior switches it to MODE_CUT, where cutWay records the start point and each turn.
 * Reaching the boundary again splits the field with getNewLines and keeps the larger piece as the
 * shared Unit.pfield; running into cutWay instead costs a life. setNewStep sets the direction from
 * input, and step runs one move for the current mode.
 */
package games.xonix;

public class Player extends Unit
{
  static final int MODE_MOVE  = 22;
  static final int MODE_CUT   = 33;
  int mode = MODE_MOVE;
  
  static final int STEP_LEFT  = 44;
  static final int STEP_RIGHT = 55;
  static final int STEP_UP    = 66;
  static final int STEP_DOWN  = 77;
  static final int STEP_CHANGEMODE  = 88;
  
  
  int colorMove = -1;
  int colorCut  = -1;

  int s1 = -1;
  int s2 = -1;
  int squareCur = -1;
  
  int lifeLeft = 3;
 
  Lines cutWay = null;  
  Lines area1 = null;
  Lines area2 = null;
  
  public Player(Lines pfield)
  {
    super(pfield);
    cutWay = new Lines();
    cutWay.closed = false;
  }

  public void destroy() {
	  super.destroy();
	  mode = -1;
	  colorMove = -1;
	  colorCut = -1;
	  s1 = -1;
	  s2 = -1;
	  squareCur = -1;
	  lifeLeft = 1;
	  cutWay = null;
	  area1 = null;
	  area2 = null;
  }
  public void init() {
	  super.init();
	  cutWay.clear();
	  mode  = MODE_MOVE;
	  color = colorMove;
	  stopMove();
	  step_old = step;
  }
  
  /**
   * Repeating the current direction stops the piece. Otherwise the direction changes, and in cut
   * mode the current position becomes a turn vertex of cutWay.
   */
  public synchronized void setNewStep(int newStep)
  {

	step_old = step;
    if (step == newStep)
    {
    	stopMove();
    } else {
	    switch (newStep)
	    {
	      case STEP_LEFT:
	        directX = -1;//left;
	        directY = 0;
	        break;
	      case STEP_RIGHT:
	        directX = 1;//right;
	        directY = 0;
	        break;
	      case STEP_UP:
	        directX = 0;
	        directY = -1;//up;
	        break;
	      case STEP_DOWN:
	        directX = 0;
	        directY = 1;//down;
	        break;
	      default:
	        break;
	    }
	
	    if (mode == Player.MODE_CUT)
	    {
	      cutWay.addPoint(x,y);
	    }
	    step = newStep;
    }
  }

  public void stepBorder()
  {
    newX = x + directX * speedX;
    newY = y + directY * speedY;

    newLine = pfield.pointBelongLine(newX, newY);
    if (newLine > 0) { //Движение по границе
      x = newX;
      y = newY;
      // A matching step_old marks the direction as one already running along the boundary.
      step_old=step;
      updateMove = true;
    }
    else
    {
      // Leaving the boundary is allowed only right after a turn. Keeping the same direction past a
      // corner stops the piece instead, and so does a target outside the area.
      if (step != step_old)
      { //зашли за границу - changeMode
        if (pfield.pointBelongArea(newX, newY) == true)
        { //Попали на возможную клетку. Надо сокращать.
          mode = MODE_CUT;
          cutWay.addPoint(x,y);
          color = colorCut;
          stepArea();
        }
        else { //Попали на чужую границу, мимо клетки
          stopMove();
        }
      }
      else { // нельзя идти по границе в текущем направлении
        stopMove();
      }
    }
  }

    public void stepArea()
    {
    	// Запрет резкого продолжения через себя
        switch (step_old)
        {
          case STEP_LEFT:
            if (step == STEP_RIGHT) { stopMove(); return; } break;
          case STEP_RIGHT:
            if (step == STEP_LEFT) { stopMove(); return; } break;
          case STEP_UP:
            if (step == STEP_DOWN) { stopMove(); return; } break;
          case STEP_DOWN:
            if (step == STEP_UP) { stopMove(); return; } break;
          default:
            break;
        }

    	
    	    	
      newX = x + directX * speedX;
      newY = y + directY * speedY;

      //самоубийство
      newLine = cutWay.pointBelongLine(newX,newY);
      // Hitting an earlier segment of the cut path costs a life and sends the piece back to the
      // cut's start on the boundary.
      if (newLine > 0) {
    	  System.out.println("Kamikadze");
        mode = MODE_MOVE;
        step = STEP_STOP;
        x = cutWay.Vertex[0].x;
        y = cutWay.Vertex[0].y;
        stopCut();
        lifeLeft--;
        
      	return;
      }
      
      // Пересечение с границами начального поля
      newLine = pfield.pointBelongLine(newX, newY);
      if (newLine > 0)
      { // Не вырожденное сокращение. Геометрия. Площ. Добавить границу.
        // A cut that never left its start point is dropped, and movement continues along the
        // boundary.
        if ((cutWay.length == 1) && (x == cutWay.Vertex[0].x)  && (y == cutWay.Vertex[0].y))
        {
          //не было движения
          mode = MODE_MOVE;
          cutWay.clear();
          updateArea = true;
          color = colorMove;
          stepBorder(); //чтобы не остановился
          return;
        }
        else
        {

         cutWay.addPoint(newX, newY);

          // getNewLines may reverse cutWay, but each call reads the ends afresh. The larger area
          // wins, with area2 taken on a tie; assigning pfield replaces the field shared with every
          // unit, monsters included.
          area1 = pfield.getNewLines(cutWay, 1);
          area2 = pfield.getNewLines(cutWay, 0);

          s1 = area1.calculateSquare();
          s2 = area2.calculateSquare();
          if (s1 > s2)
          {
            pfield = area1;
            squareCur = s1;
          }
          else {
            pfield = area2;
            squareCur = s2;
          }
          // New Lines start open, so without this pointBelongLine would ignore the piece's closing
          // segment.
          pfield.closed = true;
          x = newX;
          y = newY;
          stopCut();
        }
      }
      else
      {
        x = newX;
        y = newY;
        updateMove = true;
      }
    }
  
    public void stopCut() 
    {
    	mode = MODE_MOVE;
        cutWay.clear();
        color = colorMove;
        updateArea = true;
        stopMove();
    }
    
    public void step()
    {
    	// The flags are reset on each call so they report this step only.
    	updateMove = false;
    	updateArea = false;
    	
      switch (mode)
      {
        case MODE_MOVE:
        	if (step == Unit.STEP_STOP) return;
            stepBorder();
            break;
        case MODE_CUT:
        	if (step == Unit.STEP_STOP) return;
            stepArea();
            break;
        default:
          break;
      }
    }
}
