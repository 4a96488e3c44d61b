/*
 * Lazily created singleton holding three MMAPI players: looping music (id 5) and one-shot fire and
 * destroy sounds (ids 7 and 8). The constructor creates and prefetches all three once. restart
 * rewinds and replays a player by id, and stop halts only the music. A load failure is printed and
 * leaves its player null, which restart and stop then skip; unknown ids do nothing in either
 * method.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
    /**
     * Created by the first getInstance call and never reset here.
     */
    private static SoundManager instance = null;
    /**
     * The player for id 5; public, unlike the two effect players.
     */
    public Player musicPlayer;
    private Player fireSoundPlayer;
    private Player destroySoundPlayer;

    private SoundManager() {
        // A loop count of -1 repeats the music until stopped; the effects play once.
        this.loadPlayer((byte)5, -1, "audio/midi");
        this.loadPlayer((byte)7, 1, "audio/x-wav");
        this.loadPlayer((byte)8, 1, "audio/midi");
    }

    public static SoundManager getInstance() {
        if (SoundManager.instance == null) {
            SoundManager.instance = new SoundManager();
        }
        return SoundManager.instance;
    }

    /**
     * Maps the id to a jar-root resource, then creates, prefetches and sets the loop count of the
     * matching player only while it is still null, so repeated calls keep the first player.
     */
    private void loadPlayer(final byte soundId, final int loopCount, final String contentType) {
        String fileName = "";
        switch (soundId) {
            case 5: {
                fileName = "mid_select2.mid";
                break;
            }
            case 7: {
                fileName = "wav_fire.wav";
                break;
            }
            case 8: {
                fileName = "wav_destroy.mid";
                break;
            }
        }
        // The stream is opened before the null checks, even when the player already exists.
        final InputStream resourceAsStream = this.getClass().getResourceAsStream("/" + fileName);
        switch (soundId) {
            case 5: {
                try {
                    if (this.musicPlayer == null) {
                        this.musicPlayer = Manager.createPlayer(resourceAsStream, contentType);
                        // Prefetching acquires the player's resources up front, so later starts
                        // need less setup.
                        this.musicPlayer.prefetch();
                        this.musicPlayer.setLoopCount(loopCount);
                    }
                }
                catch (Exception ex) {
                    System.out.println("---------sound is error!----------");
                }
                break;
            }
            case 7: {
                try {
                    if (this.fireSoundPlayer != null) {
                        break;
                    }
                    this.fireSoundPlayer = Manager.createPlayer(resourceAsStream, contentType);
                    this.fireSoundPlayer.prefetch();
                    this.fireSoundPlayer.setLoopCount(loopCount);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 8: {
                try {
                    if (this.destroySoundPlayer == null) {
                        this.destroySoundPlayer = Manager.createPlayer(resourceAsStream, contentType);
                        this.destroySoundPlayer.prefetch();
                        this.destroySoundPlayer.setLoopCount(loopCount);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewinding to 0 before stop and start makes every replay begin from the start instead of
     * resuming. A null player is skipped, and a MediaException is printed.
     */
    public final void restart(final byte soundId) {
        switch (soundId) {
            case 5: {
                if (this.musicPlayer != null) {
                    try {
                        this.musicPlayer.setMediaTime(0L);
                        this.musicPlayer.stop();
                        this.musicPlayer.start();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                break;
            }
            case 7: {
                if (this.fireSoundPlayer != null) {
                    try {
                        this.fireSoundPlayer.setMediaTime(0L);
                        this.fireSoundPlayer.stop();
                        this.fireSoundPlayer.start();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                break;
            }
            case 8: {
                if (this.destroySoundPlayer != null) {
                    try {
                        this.destroySoundPlayer.setMediaTime(0L);
                        this.destroySoundPlayer.stop();
                        this.destroySoundPlayer.start();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Only the music can be stopped; other ids do nothing. Player.stop keeps the current position,
     * so it is restart that rewinds.
     */
    public final void stop(final byte soundId) {
        switch (soundId) {
            case 5: {
                if (this.musicPlayer != null) {
                    try {
                        this.musicPlayer.stop();
                    }
                    catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                break;
            }
        }
    }
}
