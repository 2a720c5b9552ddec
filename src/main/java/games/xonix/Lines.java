/*
 * Keeps an ordered list of vertices joined by horizontal or vertical segments, forming an open
 * path or, when closed is set, a polygon. Segment i runs from Vertex[i-1] to Vertex[i], and
 * segment number length is the closing segment back to Vertex[0]. pointBelongLine finds the
 * segment under a point, and pointBelongArea tests the interior by ray casting. getNewLines
 * splices a path whose ends lie on this boundary into it, building one of the two pieces it cuts
 * off, and calculateSquare measures a piece.
 */
package games.xonix;

public class Lines
{
  static int MAX_ELEM    = 500;

  Point    Vertex[];
  int      length     = -1;
  int      minX       = -1;
  int      maxX       = -1;
  int      minY       = -1;
  int      maxY       = -1;
  /**
   * Only when true does pointBelongLine test the segment from the last vertex back to Vertex[0].
   */
  boolean  closed     = false;

  public Lines()
  {
    Vertex = new Point[MAX_ELEM];
    clear();
  }

  public void clear()
  {
    for (int i = 0; i < MAX_ELEM; i++)
    {
      Vertex[i] = null;
    }
    length = 0;

  }

  public boolean twoPointsInLine(Point p1, Point p2)
  {
    if ((p1.x == p2.x) || (p1.y == p2.y))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void addPoint(int p1X, int p1Y) 
  { 
      addPoint(new Point(p1X,p1Y)); 
  }
	  
  /**
   * Only the last vertex can be removed; any other index changes nothing.
   */
  public void removePoint(int p)
  {
	  if (p==(length-1)) {
		  Vertex[p] = null;
		  length--;
	  }
  }
  
  public void addPoint(Point p)
  {
	  // A repeat of the last vertex is dropped, and a point in line with the vertex before the
	  // last replaces the last one, so straight runs keep only their ends: (0,0),(5,0) plus (8,0)
	  // gives (0,0),(8,0).
	  if (length>0) {
		  if (Vertex[length-1].equal(p)) return;
	  	  if ((length>1)&&(twoPointsInLine(Vertex[length-2],p))) {
	  		  Vertex[length-1]=p;
	  		  return;
	  	  }
	  }
      Vertex[length++] = new Point(p);
  }

  /**
   * Returns the first segment holding (x,y), ends included, length for a closed line's closing
   * segment, 0 for none and -1 for fewer than two vertices. Vertical segments match on their start
   * x and horizontal ones on their start y. Example: for (0,0),(10,0),(10,5), point (4,0) gives 1
   * and (10,3) gives 2.
   */
  public int pointBelongLine(int x, int y)
  {
    if (length < 2)
    {
      return -1;
    }
    int x1, y1;

    for (int i = 1; i < length; i++)
    {
      x1 = Vertex[i - 1].x;
      y1 = Vertex[i - 1].y;

      if (x == x1)
      {
        if (y == y1) { return i; }
        int y2 = Vertex[i].y;
        if (y == y2) { return i; }
        if (y > y1)
        {
          if (y < y2) { return i; }
          continue;
        }
        if (y > y2) { return i; }
      }
      else if (y == y1)
      {
        if (x == x1) { return i; }
        int x2 = Vertex[i].x;
        if (x == x2) { return i; }
        if (x > x1)
        {
          if (x < x2) { return i; }
          continue;
        }
        if (x > x2) { return i; }
      }
    }//for i

    if (closed)
    {
        x1 = Vertex[length-1].x;
        y1 = Vertex[length-1].y;

        if (x == x1)
        {
          if (y == y1) { return length; }
          int y2 = Vertex[0].y;
          if (y == y2) { return length; }
          if (y > y1)
          {
            if (y < y2) { return length; }
          }
          else if (y > y2) { return length; }
        }
        else if (y == y1)
        {
          if (x == x1) { return length; }
          int x2 = Vertex[0].x;
          if (x == x2) { return length; }
          if (x > x1)
          {
            if (x < x2) { return length; }
          }
          else if (x > x2) { return length; }
        }
     }//if closed
    return 0;
  }

  public void invert()
  {
    if (length < 2)
    {
      return;
    }

    Point p;
    for (int i = 0; i < length / 2; i++)
    {
      p = Vertex[i];
      Vertex[i] = Vertex[length - 1 - i];
      Vertex[length - 1 - i] = p;
    }

  }

  /**
   * Both ends of Way must lie on this boundary; Way is reversed in place when needed and stays
   * reversed afterwards. For the square (0,0),(10,0),(10,10),(0,10) and Way (4,0),(4,10), the ends
   * fall on segments 1 and 3; horEdge 0 gives (0,0),(4,0),(4,10),(0,10), and any other value gives
   * (4,10),(4,0),(10,0),(10,10).
   */
  public Lines getNewLines(Lines Way, int horEdge)
  {
	int razlomVertex1, razlomVertex2;

    razlomVertex1 = pointBelongLine(Way.Vertex[0].x, Way.Vertex[0].y);
    razlomVertex2 = pointBelongLine(
        Way.Vertex[Way.length - 1].x,
        Way.Vertex[Way.length - 1].y);
    Lines newLines = new Lines();
    int tmp;

    if (horEdge == 0)
    {//берем линии на левой части
      if (razlomVertex1 > razlomVertex2)
      {
        Way.invert();
        tmp = razlomVertex1;
        razlomVertex1 = razlomVertex2;
        razlomVertex2 = tmp;
      }
      else if (razlomVertex1 == razlomVertex2)
      {
        Point pTmp = startPointOfLine(razlomVertex1);

        int d1 = pTmp.intervalAbs(Way.Vertex[Way.length-1]);
        int d2 = pTmp.intervalAbs(Way.Vertex[0]);

        if (d1<d2) {
          Way.invert();
          tmp = razlomVertex1;
          razlomVertex1 = razlomVertex2;
          razlomVertex2 = tmp;
        }
      }

      for (int i = 0; i < razlomVertex1; i++)
      {
        newLines.addPoint(Vertex[i]);
      }
      for (int i = 0; i < Way.length; i++)
      {
        newLines.addPoint(Way.Vertex[i]);
      }
      for (int i = razlomVertex2; i < length; i++)
      {
        newLines.addPoint(Vertex[i]);
      }
    }
    else
    {//берем линии на правой части

      // On this side Way must start on the later segment, then run back along the vertices between
      // the two cuts.
      if (razlomVertex2 > razlomVertex1)
      {
        Way.invert();
        tmp = razlomVertex1;
        razlomVertex1 = razlomVertex2;
        razlomVertex2 = tmp;
      }

      for (int i = 0; i < Way.length; i++)
      {
        newLines.addPoint(Way.Vertex[i]);
      }
      for (int i = razlomVertex2; i < razlomVertex1; i++)
      {
        newLines.addPoint(Vertex[i]);
      }
    }
    return newLines;
  }

  /**
   * Returns -1 for fewer than four vertices. Each horizontal edge, the closing edge included, adds
   * (maxY - y) * dx, which gives a signed area whose sign follows the winding, so the magnitude is
   * returned. Example: for (0,0),(4,0),(4,10),(0,10), maxY is 10; the bottom edge adds 10*4 = 40
   * and the top edge adds 0.
   */
  public int calculateSquare()
  { 
    int s = 0;//реальная площадь

    if (length < 4) { return -1; }

    int y = Vertex[0].y;
    for (int i=1;i<length;i++) {
    	if (Vertex[i].y>y) y = Vertex[i].y;
    }
    // y - максимальная ордината; площадь считается по горизонтальным отрезкам,
    // замыкающий отрезок учитывается, если Y[0]==Y[length-1]
    s = 0;
    for (int i = 1; i < length; i++) {
      if (Vertex[i].y==Vertex[i-1].y) {
    	  s = s + (y-Vertex[i].y)*(Vertex[i].x-Vertex[i-1].x);
      }
    }
      if (Vertex[0].y==Vertex[length-1].y) s = s + (y-Vertex[0].y)*(Vertex[0].x-Vertex[length-1].x);
    if (s<0) s=s*(-1);
    return s;
  }

  public Point startPointOfLine(int i)
  {
    return new Point(Vertex[i - 1].x,Vertex[i - 1].y);
  }

  public Point endPointOfLine(int i)
  {
    // Number length is the closing segment, which ends at Vertex[0].
    if (i == length) i = 0;
    return new Point(Vertex[i].x,Vertex[i].y);
  }

  /**
   * Tests only the coordinate that is fixed along segment l, not whether (x,y) falls within the
   * segment's extent.
   */
  public boolean pointOnLine(int x, int y, int l)
  {
    Point start = startPointOfLine(l);
    Point end   = endPointOfLine(l);

    if ((start.x == end.x)&&(x == start.x))
    {
      return true;
    }
    if ((start.y == end.y)&&(y == start.y))
    {
      return true;
    }
    return false;
  }

  public int nextLine(int i)
  {
    if (i == length) i = 0;
    return i + 1;
  }

  public int prevLine(int i)
  {
    if (i == 1) i = length + 1;
    return i - 1;
  }

  public int nextVertex(int i)
  {
    if (i == length - 1) i = -1;
    return i + 1;
  }

  public int prevVertex(int i)
  {
    if (i == 0) i = length;
    return i - 1;
  }

  public boolean adjacentLines(int a, int b)
  {
    if ((a < 1) || (b < 1))
    {
      return false;
    }
    if ((a == 1) && (b == length))
    {
      return true;
    }
    if ((b == 1) && (a == length))
    {
      return true;
    }

    int dd = a - b;
    if (dd < 0) dd = dd * ( -1);
    if (dd < 2) return true;
    return false;
  }

  /**
   * Boundary points count as outside. A ray going right from (x,y) is crossed with the vertical
   * segments strictly to its right, taking each y range as [low, high) so that a shared vertex
   * counts once; an odd count means inside. Example: in the square (0,0)-(10,10), (4,5) crosses
   * only x=10, so it is inside.
   */
  public boolean pointBelongArea(int x, int y)
  {
    int i = pointBelongLine(x, y);

    if (i > 0) { return false; }
    else
    {
      // Луч из (x,y) вправо: считаем пересечения с вертикальными
      // отрезками, по y берется полуинтервал [y_{a},y_{b}).
      Point pStart, pEnd;

      int crossings = 0;

      for (i = 0; i < length; i++)
      {
        int iTmp = nextLine(i);

        pStart = startPointOfLine(iTmp);
        pEnd   = endPointOfLine(iTmp);

        if (pStart.x == pEnd.x)
        { // вертикальный отрезок
          if (pStart.y > pEnd.y)
          {
          	int temp = pStart.y;
          	pStart.y = pEnd.y;
          	pEnd.y = temp;
          }

          if (x < pStart.x)
          { // отрезок правее точки
            if ((y >= pStart.y) && (y < pEnd.y))
            {
              crossings++;
            }
          }
        }
      }//for

      // Если число пересечений нечетно - (x,y) лежит внутри

      int t = crossings / 2;
      if (crossings > t * 2)
      {
        return true;
      }
      else { return false; }
    }
  }

  public boolean isVertical(int l)
  {
    Point pStart = startPointOfLine(l);
    Point pEnd   = endPointOfLine(l);

    if (pStart.x == pEnd.x)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  /**
   * Needs at least one vertex, since the bounds start from Vertex[0].
   */
  public void updateMinMax()
   {
     int x, y;
     
     minX = Vertex[0].x;
     minY = Vertex[0].y;
     maxX = minX;
     maxY = minY;
     
     for (int i = 0; i < length; i++)
     {
       x = Vertex[i].x;
       y = Vertex[i].y;
       if (x < minX) minX = x;
       else if (x > maxX) maxX = x;
       if (y < minY) minY = y;
       else if (y > maxY) maxY = y;
     }//for i
   }
}
