/*
 * Random with a clock-based seed, plus getRandomInt, which scales the size of nextInt() into a
 * range starting at min.
 */
package games.xonix;

import java.util.Random;

public class RandomEx extends Random
{
  final static int MAX_INT = 2147483647;
  
  long temp = -1;
  
  public void randomize()
  {
      this.setSeed(System.currentTimeMillis()/100);
  }

  public int getRandomInt(int min, int max)
  {
    temp =  this.nextInt();
    if (temp < 0) { temp = temp * ( -1); }
    temp = (temp * (max - min + 1) / MAX_INT) + min;
    return (int) temp;
  }
}
