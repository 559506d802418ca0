/*
 * When libmad playback finishes, it asks the AnimationArchive to play the next item. The finish
 * code is ignored, and IO failures are only printed.
 */
package app.draredor;

import java.io.IOException;

class PlaybackListener2 implements com.teltanix.libmad.PlaybackListener
{

    public void onFinished(int code)
    {
        try
        {
            decoder.playNext();
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    final AnimationArchive decoder;

    PlaybackListener2(AnimationArchive archive)
    {
        decoder = archive;
    }
}
