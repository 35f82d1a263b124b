/*
 * Keeps a static sound table filled by loadSounds, where each slot holds either encoded audio
 * bytes ending in a MIME-subtype byte or a three-value tone. playSound takes a 1-based slot
 * number, stops the current player and plays the requested entry through the MMAPI Manager; tones
 * go straight to Manager.playTone. Only one player is tracked at a time, in currentPlayer and
 * currentIndex. A single listener instance records when playback reaches the end, and playing a
 * tone does not touch the tracked player.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{
    private final static SoundPlayer instance = new SoundPlayer();

    /**
     * Cleared when slot 3 or 4 starts and set by playerUpdate on END_OF_MEDIA, so callers can poll
     * it.
     */
    static boolean mediaEnded;
    protected static Object[] sounds;
    private final static byte[] unusedBytes = { 33, 66, 100 };
    private final static String[] mimeSubtypes = { "midi", "x-wav", "mpeg", "basic", "x-tone-seq", "x-mid", "x-smaf", "amr", "amr-wb" };
    private static Player currentPlayer;
    /**
     * Zero-based slot of the tracked player, or -1 when none is tracked.
     */
    private static int currentIndex = -1;

    public final static void stopSound()
    {
        // Each release step has its own try, so a failure in one step does not skip the others.
        if(currentIndex >= 0 && currentPlayer != null)
        {
            try { currentPlayer.stop(); } catch (Exception e) { }
            try { currentPlayer.deallocate(); } catch (Exception e) { }
            try { currentPlayer.close(); } catch (Exception e) { }
            currentPlayer = null;
        }

        currentIndex = -1;
    }

    public final static void playSound(int idx)
    {
        if(idx == 8)
        {
            XMain.addDebugInfo("playSound switched from 8 to 4!");
            idx = 4;
        }

        // This only logs; the real bounds check follows.
        if(sounds != null && idx - 1 > sounds.length)
            XMain.addDebugInfo("idx > length");

        // Converts the 1-based request into a zero-based slot index.
        idx--;

        // With music off, the method returns before anything is stopped or started.
        if(!XMain.isMusicOn)
            return;

        try
        {
            // An empty or out-of-range slot stops whatever is playing, so such a request silences
            // the sound.
            if(sounds == null || idx < 0 || idx >= sounds.length || sounds[idx] == null)
            {
                if(currentIndex >= 0)
                    stopSound();
                return;
            }
            else if(currentIndex >= 0 && currentPlayer != null)
            {
                // Slots 3 and 4 (requests 4 and 5) are not restarted while they are already
                // playing; any other request restarts.
                if(currentIndex == idx && idx >= 3 && idx <= 4 && currentPlayer.getState() == Player.STARTED)
                    return;
                stopSound();
            }

            if(sounds[idx] instanceof byte[])
            {
                // the last byte of the data selects the MIME subtype
                byte[] b = (byte[])sounds[idx];
                // The stream excludes the final byte, which is only used to pick the MIME type.
                InputStream is = new ByteArrayInputStream(b, 0, b.length - 1);
                Player p = null;
                try
                {
                    // The final byte indexes mimeSubtypes, so a value of 1 gives "audio/x-wav".
                    p = Manager.createPlayer(is, new StringBuffer().append("audio/").append(mimeSubtypes[b[b.length - 1]]).toString());
                    p.realize();
                    p.prefetch();
                    // The listener is attached before start so an END_OF_MEDIA event cannot be
                    // missed.
                    p.addPlayerListener(instance);
                    if(idx >= 3 && idx <= 4)
                        mediaEnded = false;
                    // A loop count of 1 plays the sound once.
                    p.setLoopCount(1);
                    Thread.sleep(80L);
                    p.start();
                    Thread.sleep(80L);
                    // The state is recorded only after start succeeds; on failure currentIndex
                    // stays -1.
                    currentIndex = idx;
                    currentPlayer = p;
                }
                catch (Exception e1)
                {
                    // p is still null if createPlayer threw; the resulting exception is swallowed
                    // here.
                    try { p.close(); } catch (Exception e2) { }
                }
                finally
                {
                    try { is.close(); } catch (IOException e) { }

                }
            }
            else
            {
                short[] s = (short[])sounds[idx];
                // The three values are passed as note, duration and volume.
                try { Manager.playTone(s[0], s[1], s[2]); } catch (Exception e) { }
            }
        }
        catch (Exception e) { }
    }
    
    public final static void loadSounds(DataInputStream is) throws IOException
    {
        // The table always has seven slots; an out-of-range slot byte raises an exception that the
        // per-record catch swallows.
        sounds = new Object[7];

        Object curSound = null;
        int num;
        int numUses;
        {
            // Stream layout: a record count, then for each record a type byte, its payload, a use
            // count, that many slot bytes and a trailing short.
            num = is.readShort();
            while(num-- > 0)
            {
                try
                {
                    int type = is.readByte();

                    switch(type)
                    {
                        // The length field counts the audio bytes, and the extra byte holds the
                        // trailing MIME-subtype index.
                        case 4: curSound = new byte[is.readShort() + 1];
                            is.readFully((byte[])curSound);
                            break;
                        // A tone is stored as a note byte, a duration short and a volume byte.
                        case 5: curSound = new short[3];
                            ((short[])curSound)[0] = (short)is.readByte();
                            ((short[])curSound)[1] = (short)(is.readShort());
                            ((short[])curSound)[2] = (short)is.readByte();
                            break;
                        // An unknown type stops loading and keeps the slots filled so far.
                        default: return;
                    }

                    numUses = is.readShort();
                    while(numUses-- > 0)
                        sounds[is.readByte()] = curSound;

                    // The trailing short is read and discarded.
                    is.readShort();
                }
                catch (Exception e)
                {}
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        if(event == PlayerListener.END_OF_MEDIA)
            mediaEnded = true;
    }
}
