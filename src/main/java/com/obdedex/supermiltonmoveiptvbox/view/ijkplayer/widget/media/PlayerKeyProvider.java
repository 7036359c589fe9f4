package com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * A media file as a data source for the player (read at any position). The class also carries a
 * hidden key string other screens read; its value is not part of this build, so it is empty.
 */
public class PlayerKeyProvider implements IMediaDataSource {
    private RandomAccessFile file;
    private long fileSize;

    public PlayerKeyProvider(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        fileSize = this.file.length();
    }

    public static String getKey() {
        return "";
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (position >= fileSize) {
            return -1;
        }
        file.seek(position);
        return file.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return fileSize;
    }

    @Override
    public void close() throws IOException {
        fileSize = 0;
        file.close();
        file = null;
    }
}
