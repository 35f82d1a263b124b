/**
 * Moves a point from a start position to a target at a fixed speed, using 8-bit fixed-point
 * arithmetic with y as the driving axis and x derived from y's progress. Each step() call advances
 * one frame and the position is read back with getX and getY. On the final step the point is
 * snapped to the exact target and finished is set.
 */
public final class Tween
{
    private FairiesGame owner;
    private int targetX;
    private int targetY;
    private int x;
    private int y;
    private int dx;
    private int dy;
    private int startX;
    private int startY;

    private int deltaX;
    private int deltaY;
    private int deltaX8;
    private int deltaY8;

    private int stepY8;
    private int xPerY8;
    private int stepCount;
    private int totalSteps;

    private boolean finished;

    public Tween()
    {
        // Empty constructor
    }

    public Tween(FairiesGame game, int targetX, int targetY, int startX, int startY, int speed)
    {
        this.owner = game;

        this.x = this.startX = startX;
        this.y = this.startY = startY;

        this.targetX = targetX;
        this.targetY = targetY;

        this.deltaX = targetX - this.startX;
        this.deltaY = targetY - this.startY;

        this.deltaX8 = this.deltaX << 8;
        this.deltaY8 = this.deltaY << 8;

        int speed8 = speed << 8;

        // The pixels-per-second speed, scaled by 256, is divided by frames per second. Example:
        // speed 60 and interval 50 give 20 fps and 15360/20 = 768, which is 3 pixels per frame. A
        // result of 0 makes the totalSteps division throw.
        if(this.deltaY < 0)
            this.stepY8 = -(speed8 / (1000 / (int)XMain.getInstance().interval));
        else
            this.stepY8 = (speed8 / (1000 / (int)XMain.getInstance().interval));

        this.xPerY8 = this.deltaY != 0 ? this.deltaX8 / this.deltaY : 0;
        // Example: deltaY 30 gives 7680/768 = 10 steps. deltaY 0 gives 0 steps, so the first step
        // jumps straight to the target.
        this.totalSteps = DrawUtil.abs(this.deltaY8 / this.stepY8);

        this.stepCount = 0;
        this.finished = false;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final void step()
    {
        if(finished)
            return;

        dy = stepY8 * stepCount;
        // xPerY8 is x per unit of y in 8.8 format. Example: deltaX 60 and deltaY 30 give 512; at
        // step 5, dy is 3840 and dx is 7680, so x has moved 30 and y 15.
        dx = stepY8 * stepCount * xPerY8 >> 8;

        x = startX + (dx >> 8);
        y = startY + (dy >> 8);

        // Snapping to the target hides any rounding error left by the fixed-point steps.
        if(stepCount >= totalSteps)
        {
            x = targetX;
            y = targetY;
            finished = true;
        }
        else
        {
            finished = false;
            stepCount++;
        }
    }
}
