// Stand-in for dkplayer's IjkPlayerFactory (xyz.doikki.videoplayer.ijk, dkplayer-player-ijk), which no registry
// serves and whose ijkplayer decoder is native: dkplayer's own factory of Android MediaPlayer players.
package xyz.doikki.videoplayer.ijk;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

public class IjkPlayerFactory extends AndroidMediaPlayerFactory {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
