package com.obrotix.android.android_aio_lite.model;

/**
 * One decoded PCM frame from the native side, played by PcmThread.
 */
public class AudioPacket {
    private int sample;
    /**
     * 0 means the native decoder failed and only the parameters arrived.
     */
    private int channel;
    private int bitrate;
    /**
     * 1 marks a sync point: PcmThread drops what it has queued and plays from here.
     */
    private int flag_sync;
    private byte[] buf;

    public AudioPacket(int sample, int channel, int bitrate, int flag_sync, byte[] buf) {
        this.sample = sample;
        this.channel = channel;
        this.bitrate = bitrate;
        this.flag_sync = flag_sync;
        this.buf = buf;
    }

    public int getSample() {
        return sample;
    }

    public int getChannel() {
        return channel;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFlag_sync() {
        return flag_sync;
    }

    public byte[] getBuf() {
        return buf;
    }
}
