package com.obrotix.android.android_aio_lite.model;

/**
 * One H.264/H.265 frame (Annex B) from a sender, decoded by that sender's H2645Thread.
 */
public class H2645Packet {
    private String sender;
    private int width;
    private int height;
    private byte[] buf;

    public H2645Packet(String sender, int width, int height, byte[] buf) {
        this.sender = sender;
        this.width = width;
        this.height = height;
        this.buf = buf;
    }

    public String getSender() {
        return sender;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getBuf() {
        return buf;
    }
}
