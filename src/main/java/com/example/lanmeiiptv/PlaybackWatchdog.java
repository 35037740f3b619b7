/*
 * Runs a background loop while owner.started is true, waking every 8 seconds to check whether the
 * media player's position has moved. Each check that finds no movement increases owner.retries,
 * and any movement resets it to zero. After more than six stalled checks in a row, about 56
 * seconds, it asks MainActivity to play again with MESSAGE_PLAY. All reads and writes of the
 * player state happen while holding playLock.
 */
package com.example.lanmeiiptv;

class PlaybackWatchdog implements Runnable
{
    final VideoPlayer owner;

    PlaybackWatchdog(VideoPlayer owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        long lastTime = 0;
        while (owner.started)
        {
            try
            {
                Thread.sleep(8000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            owner.playLock.lock();
            if (owner.mediaPlayer != null)
            {
                if (lastTime != owner.mediaPlayer.getCurrentPosition())
                {
                    lastTime = owner.mediaPlayer.getCurrentPosition();
                    owner.retries = 0;
                }
                else
                {
                    owner.retries++;
                    System.out.println("hehehe");
                }
                // This check does not reset retries, so every later stalled check sends the play
                // message again until the position moves.
                if (owner.retries > 6)
                {
                    ((MainActivity) owner.context).sendMessage(MessageType.MESSAGE_PLAY.ordinal());
                }
            }
            else
            {
                // A null player ends the loop after this pass by clearing started.
                owner.started = false;
                owner.retries = 0;
                lastTime = 0;
            }
            owner.playLock.unlock();
        }
    }
}
