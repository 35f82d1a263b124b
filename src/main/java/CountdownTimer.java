/**
 * Counts a timer down from a clock-based deadline held in duration, after reset(millis) sets that
 * value. Each update() recomputes remaining from the current clock while the timer is started and
 * not paused. pause() and resume() add the time spent paused to pauseEnd, which reset leaves
 * unchanged.
 */
public final class CountdownTimer
{
    public long remaining = 0L;
    public long pauseEnd = 0L;
    public long duration = 10L;
    public boolean started = false;
    public boolean paused = false;
    public long pauseStart = 0L;

    public final void reset(long millis)
    {
        paused = false;
        started = false;
        remaining = 0L;
        duration = millis;
    }

    public final void update()
    {
        if(duration > 0L)
        {
            if(started)
            {
                if(!paused)
                {
                    // Example: duration 5000, clock 3000 and pauseEnd 500 give remaining 2500;
                    // each paused millisecond pushes the deadline back by one.
                    remaining = (duration - System.currentTimeMillis()) + pauseEnd;
                    if(remaining < 0L)
                        remaining = 0L;
                }
            }
            else
                remaining = duration;
        }
    }

    public final void pause()
    {
        if(paused)
            return;
        XMain.addDebugInfo("pausing timer");
        
        paused = true;
        pauseStart = System.currentTimeMillis();
    }

    public final void resume()
    {
        if(!paused)
            return;
        paused = false;
        pauseEnd += System.currentTimeMillis() - pauseStart;
    }

    public final boolean isExpired()
    {
        return remaining <= 0L;
    }
}
