package games.xonix;

/**
 * A cell of the field. Unit extends it, and Lines keeps its vertices as Points.
 */
public class Point
{
  public int x;
  public int y;

  /**
   * Does not call init(): Unit subclasses override it and are not built yet at this point.
   */
  public Point()
  {
    x = 0;
    y = 0;
  }

  public Point(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public Point(Point p)
  {
    x = p.x;
    y = p.y;
  }

  public boolean equal(Point p)
  {
    return (x == p.x) && (y == p.y);
  }

  /**
   * Sum of the absolute differences of x and of y.
   */
  public int intervalAbs(Point p)
  {
    int dx = x - p.x;
    int dy = y - p.y;
    if (dx < 0) dx = dx * (-1);
    if (dy < 0) dy = dy * (-1);
    return dx + dy;
  }

  public void init()
  {
    x = 0;
    y = 0;
  }

  public void destroy()
  {
    x = -1;
    y = -1;
  }
}
