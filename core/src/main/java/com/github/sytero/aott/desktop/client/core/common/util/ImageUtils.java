/*
 * Loads images from the classpath through Assets, decodes them with ImageIO and hands them out as
 * plain images or Swing icons, optionally scaled to a fixed size. Every public method funnels into
 * the private stream reader, which owns and closes each stream it is given.
 */
package com.github.sytero.aott.desktop.client.core.common.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImageUtils {

    private final Assets assets;

    @Autowired
    public ImageUtils(Assets assets) {
        this.assets = assets;
    }

    public ImageIcon createImageIcon(String name) {
        return new ImageIcon(createImage(assets.getClassPathInputStream(name)));
    }

    public ImageIcon createImageIcon(String name, int w, int h) {
        // Width and height are applied independently, so the aspect ratio is not kept; a 100x50
        // source requested at 32x32 comes out stretched vertically.
        return new ImageIcon(getScaledImage(createImage(assets.getClassPathInputStream(name)), w, h));
    }

    public Image createImage(String name) {
        return createImage(assets.getClassPathInputStream(name));
    }

    private Image getScaledImage(Image srcImg, int w, int h) {
        // The premultiplied ARGB type keeps transparency from the source, and a non-positive w or
        // h makes this constructor throw IllegalArgumentException.
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2 = resizedImg.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * ImageIO.read returns null when no reader recognises the stream, and that null is passed on.
     * Read failures become unchecked. The stream is closed here, since ImageIO.read leaves it open.
     */
    private Image createImage(InputStream inputStream) {
        // The parameter itself is the resource, so it is closed both after a successful read and
        // when reading throws.
        try (inputStream) {
            return ImageIO.read(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read inputStream", e);
        }
    }
}
