/**
 * Moves a point toward a fixed target one frame at a time in eight directions. Positions are kept
 * in fixed point with 6 fractional bits, so per-frame steps below one pixel still add up. The
 * constructor turns speed into a per-frame step from the interval XMain reports and picks a first
 * direction. Each move call advances, snaps onto the target once close, and, when the dominant
 * axis changes, jumps onto the diagonal through the target and stays on it from then on.
 * Directions 0 to 3 are up, down, left and right on screen; 4 to 7 are up-left, up-right,
 * down-left and down-right.
 */
public final class Mover
{
  private FairiesGame game;
  /**
   * x and y are pixels, while xFixed and yFixed hold the same position times 64; step is the
   * per-frame distance on that scale. A direction of -1 means stopped at the target.
   */
  private int destX, destY, x, y, xFixed, yFixed, speed, step, direction, lastDirection;
  private boolean arrived;
  
  /**
   * Leaves game null and every number at zero.
   */
  public Mover()
  {    
  }
  
  public Mover(FairiesGame game, int destX, int destY, int x, int y, int speed)
  {
    this.game = game;
    this.destX = destX;
    this.destY = destY;
    this.x = x;
    this.y = y;
    this.speed = speed;
    xFixed = x << 6;
    yFixed = y << 6;
    // Speed is divided by the frame count 1000 / interval: with speed 120 and interval 50 there
    // are 20 frames, so step is 7680 / 20 = 384, 6 pixels per frame. An interval above 1000 makes
    // the divisor 0 and throws.
    step = (speed << 6)/(1000 / (int)XMain.getInstance().interval);
    direction = -1;
    lastDirection = direction;
    computeDirection();
    
  }
      /**
       * Exact diagonals get 4 to 7; otherwise the axis with the larger distance wins. A target 10
       * left and 3 up gives differenceX 10 and differenceY -3, so direction 2 (left).
       */
      private void computeDirection()
    {
      int differenceX = x - destX;
      int differenceY = -(y - destY); // Y screen axis is upside down
      if(differenceX == 0 && differenceY == 0)
      {
        direction = -1;
        return;
      }
      if(differenceX == 0)
      {
        if(differenceY > 0)
          direction = 1;
        else
          direction = 0;
        return;
      }
      if(differenceY == 0)
      {
        if(differenceX < 0)
          direction = 3;
        else
          direction = 2;
        return;
      }
      if(differenceX == differenceY)
      {
        if(differenceX > 0)
        {
          direction = 6;
        }
        else
        {
          direction = 5;
        }
        return;
      }
      if(differenceX == -differenceY)
      {
        if(differenceX > 0)
        {
          direction = 4;
        }
        else
        {
          direction = 7;
        }
        return;
      }
      if(DrawUtil.abs(differenceX) > DrawUtil.abs(differenceY))
      {
        if(differenceX > 0)
          direction = 2;
        else
          direction = 3;
        return;
      }
      if(differenceY > 0)
        direction = 1;
      else
        direction = 0;
    }
  
  public final int getX()
  {
    return x;
  }
  public final int getY()
  {
    return y;
  }
  public final int getDirection()
  {
    return direction;
  }
  
  public final void move()
  {
    if (arrived)
    {
      return;
    }
    // Kept so the check at the end can see whether the chosen axis changed this frame.
    lastDirection = direction;
    
    
    // After turn the target lies exactly on the diagonal and both axes move by the same amount, so
    // a diagonal is kept until arrival.
    if(direction != 4 && direction != 5 && direction != 6 && direction != 7) //compute only if not moving in diagonal
    {
      computeDirection();
    } // if not moving diagonal
    
    switch(direction)
    {
      case 0:
        yFixed -= step;
        y = yFixed>>6;
        break;
      case 1:
        yFixed += step;
        y = yFixed>>6;
        break;
      case 2:
        xFixed -= step;
        x = xFixed>>6;
        break;
      case 3:
        xFixed += step;
        x = xFixed>>6;
        break;
      case 4:
        yFixed -= step*45>>6;              //45/64, about 0.707 per axis
        y = yFixed>>6;
        xFixed -= step*45>>6;              
        x = xFixed>>6;
        break;
      case 5:
        yFixed -= step*45>>6;
        y = yFixed>>6;
        xFixed += step*45>>6;              
        x = xFixed>>6;
        break;
      case 6:
        yFixed += step*45>>6;
        y = yFixed>>6;
        xFixed -= step*45>>6;              
        x = xFixed>>6;
        break;
      case 7:
        yFixed += step*45>>6;
        y = yFixed>>6;
        xFixed += step*45>>6;              
        x = xFixed>>6;
        break;
    } // switch
    // snap to the target once within one frame's distance of it
    int perFrame = speed/(1000 / (int)XMain.getInstance().interval);
    if(DrawUtil.isPointInRect(destX - perFrame - 1, destY - perFrame - 1, 2 * perFrame + 2, 2 * perFrame + 2, x, y, 0, 0))
    {
      x = destX;
      y = destY;
      direction = -1;
      arrived = true;
    }
    else
    {
      arrived = false;
    }
    // Only a switch between perpendicular axes turns; a reversal such as 0 to 1 keeps moving on
    // the same axis.
    if(this.direction != lastDirection && lastDirection != -1 && this.direction != -1)
    {
      switch(lastDirection)
      {
        case 0:
          switch (this.direction)
          {
            case 3: this.turn(5);
            break;
            case 2: this.turn(4);
            break;
          }
          break;
        case 1:
          switch (this.direction)
          {
            case 2: this.turn(6);
            break;
            case 3: this.turn(7);
            break;
          }
          break;
        case 2:
          switch (this.direction)
          {
            case 1: this.turn(6);
            break;
            case 0: this.turn(4);
            break;
          }
          break;
        case 3:
          switch (this.direction)
          {
            case 1: this.turn(7);
            break;
            case 0: this.turn(5);
            break;
          }
          break;
      }
    }
  } // move();

    /**
     * Jumps onto the diagonal through the target at distance half on both axes, then locks that
     * diagonal. half is the mean of the two axis distances, rounded toward the smaller. Example:
     * at (0, 20) with target (10, 0) the distances are 10 and 20, so half is 15, and turn(5)
     * places the mover at (-5, 15).
     */
    private void turn(int direction)
    {
      int differenceX = x - destX;
      int differenceY = -(y - destY); // Y screen axis is upside down
      int half;
      if(DrawUtil.abs(differenceX) > DrawUtil.abs(differenceY))
      {
        half = DrawUtil.abs(differenceY) + (DrawUtil.abs(differenceX) - DrawUtil.abs(differenceY)) / 2;
      }
      else
      {
        half = DrawUtil.abs(differenceX) + (DrawUtil.abs(differenceY) - DrawUtil.abs(differenceX)) / 2;
      }
      int posX = x;
      int posY = y; 
      switch(direction)
      {
        case 4:
          posX = destX + half;
          posY = destY + half;
          break;
        case 5:
          posX = destX - half;
          posY = destY + half;
          break;
        case 6:
          posX = destX + half;
          posY = destY - half;
          break;
        case 7:
          posX = destX - half;
          posY = destY - half;
          break;
      }
      this.x = posX;
      this.y = posY;
      // Fixed-point values restart from the whole-pixel position, so any fraction is dropped.
      xFixed = this.x << 6;
      yFixed = this.y << 6;
      this.direction = direction;
    } // turn();
  
    public final boolean isArrived()
    {
        return arrived;
    }
}
