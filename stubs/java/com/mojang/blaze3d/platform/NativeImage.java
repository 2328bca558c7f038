// Stand-in for Blaze3D's NativeImage (host, not served): decodes a PNG with javax.imageio, so its
// width and height are real.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Holds a PNG decoded by javax.imageio only for its size; close is empty here, while the real
 * NativeImage frees native pixel memory.
 */
public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        byte[] bytes = stream.readAllBytes();
        BufferedImage image = bytes.length >= 8 && Arrays.equals(Arrays.copyOf(bytes, 8), PNG_SIGNATURE)
            ? ImageIO.read(new java.io.ByteArrayInputStream(bytes))
            : null;
        if (image == null) {
            throw new IOException("Bad PNG file");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    @Override
    public void close() {
    }
}
