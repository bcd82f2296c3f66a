/*
 * Plays one of four MIDI tunes. Each tune has its own player, which is created and realized the
 * first time it plays and then kept for reuse. Stopping one tune or all of them leaves those
 * players cached.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's tunes 0–3 (resources /0.mid … /3.mid) through MMAPI. A tune that cannot play
 * leaves the game running.
 */
class Audio {
    private static final Player[] players = new Player[4];

    static void play(int id, int loops) {
        try {
            if (players[id] == null) {
                InputStream in = Audio.class.getResourceAsStream("/" + id + ".mid");
                players[id] = Manager.createPlayer(in, "audio/midi");
                players[id].realize();
            }
            // Stopping first lets setLoopCount run, because MMAPI refuses that call on a started
            // player.
            players[id].stop();
            players[id].setLoopCount(loops);
            players[id].start();
        } catch (Exception e) {
            // A player that failed is closed and dropped, so the next play of that tune builds it
            // again.
            if (players[id] != null) {
                players[id].close();
            }
            players[id] = null;
        }
    }

    static void stop(int id) {
        try {
            if (players[id] != null) {
                players[id].stop();
            }
        } catch (Exception e) {
        }
    }

    static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }
}
