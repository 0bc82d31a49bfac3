package com.rentalio.stickytape.utils;

import com.rentalio.stickytape.utils.imgur.ImgurObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Static drawing and scaling helpers over BufferedImage. Each call opens and disposes its own
 * Graphics2D, so colour and stroke never carry over between calls.
 */
public final class GraphicsLib {

    public static void drawRect(BufferedImage image, Color color, Vec2d point1, Vec2d point2) {
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        // Graphics.drawRect takes a width and height, so point2 is passed as the size, not as the
        // opposite corner.
        graphics.drawRect(point1.getXi(), point1.getYi(), point2.getXi(), point2.getYi());
        graphics.dispose();
    }

    public static void drawLine(BufferedImage image, Color color, float strokeWidth, Vec2d point1, Vec2d point2) {
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.setStroke(new BasicStroke(strokeWidth));
        graphics.drawLine(point1.getXi(), point1.getYi(), point2.getXi(), point2.getYi());
        graphics.dispose();
    }

    /**
     * y is the text baseline, not the top edge. An unknown font name falls back to a default
     * family.
     */
    public static void drawText(BufferedImage image, String text, String font, int fontSize, Color color, int x, int y) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        TextLayout textLayout = new TextLayout(text, new Font(font, Font.PLAIN, fontSize), graphics.getFontRenderContext());
        graphics.setColor(color);
        textLayout.draw(graphics, x, y);
        graphics.dispose();
    }

    public static void drawTextWithOutline(BufferedImage image, String text, String font, int fontSize, Color color, Color outlineColor, int x, int y) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        TextLayout textLayout = new TextLayout(text, new Font(font, Font.PLAIN, fontSize), graphics.getFontRenderContext());
        graphics.setColor(color);
        // The fill is drawn first so the outline ends up on top of it.
        textLayout.draw(graphics, x, y);

        // obtain the outline as a Shape object
        Shape outline = textLayout.getOutline(null);

        AffineTransform transform = graphics.getTransform();
        graphics.transform(transform);
        // The outline shape is relative to the baseline origin, so the graphics are moved to (x,
        // y) before it is drawn.
        graphics.translate(x, y);

        // use the graphic object to draw the outline

        graphics.setColor(outlineColor);
        graphics.draw(outline);
        graphics.dispose();
    }

    public static BufferedImage scaleImageWithAspectRatio(BufferedImage image, int newWidth, int newHeight) {
        return scaleImageWithAspectRatio(image, new Dimension(newWidth, newHeight));
    }

    /**
     * Computes the fitted size first. An image already inside the bounds keeps its size and is
     * never enlarged.
     */
    public static BufferedImage scaleImageWithAspectRatio(BufferedImage image, Dimension newDimensions) {
        Dimension dimension = scaleDimensionWithAspectRatio(new Dimension(image.getWidth(), image.getHeight()), newDimensions);
        return scaleImage(image, (int) dimension.getWidth(), (int) dimension.getHeight());
    }

    public static BufferedImage scaleImage(BufferedImage src, Dimension newDimensions) {
        return scaleImage(src, (int) newDimensions.getWidth(), (int) newDimensions.getHeight());
    }

    /**
     * Despite taking an exact size, this only shrinks and keeps the aspect ratio. An 800x600 image
     * into 400x400 becomes 400x300. A side that integer division would make 0 is kept at 1, so a
     * 1000x1 image into 100x100 becomes 100x1.
     */
    public static BufferedImage scaleImage(BufferedImage src, int width, int height) {
        // the same fit as scaleDimensionWithAspectRatio, with width and height as the bounds
        Dimension size = scaleDimensionWithAspectRatio(new Dimension(src.getWidth(), src.getHeight()), new Dimension(width, height));
        int new_width = size.width;
        int new_height = size.height;

        // now create a new image of scaled size
        BufferedImage resizedImg = new BufferedImage(new_width, new_height, BufferedImage.TYPE_INT_RGB);
        // create a 2d graphic object and scale the original source image
        Graphics2D g2 = resizedImg.createGraphics();
        // TYPE_INT_RGB has no alpha, so transparent source pixels show this white background.
        g2.setBackground(Color.WHITE);
        g2.clearRect(0, 0, new_width, new_height);
        g2.drawImage(src, 0, 0, new_width, new_height, null);
        g2.dispose();

        // return the scaled image
        return resizedImg;
    }

    /**
     * Same fit without an image. 1920x1080 into 1280x1280 gives 1280x720. The height check then
     * catches tall sizes: 600x1200 into 400x400 first becomes 400x800, then 200x400.
     */
    public static Dimension scaleDimensionWithAspectRatio(Dimension imgSize, Dimension boundary) {
        // get original height and original width
        int original_width = imgSize.width;
        int original_height = imgSize.height;
        // get bounded width and bounded height
        int bound_width = boundary.width;
        int bound_height = boundary.height;
        // start the new size at the original size
        int new_width = original_width;
        int new_height = original_height;
        // first check if we need to scale width
        if (original_width > bound_width) {
            //scale width to fit
            new_width = bound_width;
            //scale height to maintain aspect ratio
            new_height = Math.max(1, (new_width * original_height) / original_width);
        }

        // then check if we need to scale even with the new height
        if (new_height > bound_height) {
            //scale height to fit instead
            new_height = bound_height;
            //scale width to maintain aspect ratio
            new_width = Math.max(1, (new_height * original_width) / original_height);
        }

        return new Dimension(new_width, new_height);
    }

    /**
     * Mutable wrapper. The scale calls replace the held image, while the draw calls paint onto it
     * in place. Each returns this for chaining.
     */
    public static class ImageBuilder {

        private BufferedImage image;

        public ImageBuilder(BufferedImage image) {
            this.image = image;
        }

        public BufferedImage getImage() {
            return image;
        }

        /**
         * Both this and getFile write temp.png in the working directory, overwriting the previous
         * file on every call.
         */
        public ImgurObject uploadToImgur() {
            return WebLib.uploadFileToImgur(FileLib.convertImageToFile(getImage(), "temp.png"));
        }

        public File getFile() {
            return FileLib.convertImageToFile(getImage(), "temp.png");
        }

        public ImageBuilder scale(Dimension newDimension) {
            image = GraphicsLib.scaleImage(getImage(), newDimension);
            return this;
        }

        public ImageBuilder scale(int width, int height) {
            image = GraphicsLib.scaleImage(getImage(), width, height);
            return this;
        }

        public ImageBuilder scaleWithAspectRatio(Dimension newDimension) {
            image = GraphicsLib.scaleImageWithAspectRatio(getImage(), newDimension);
            return this;
        }

        public ImageBuilder scaleWithAspectRatio(int width, int height) {
            image = GraphicsLib.scaleImageWithAspectRatio(getImage(), width, height);
            return this;
        }

        public ImageBuilder drawText(String text, String font, int fontSize, Color color, int x, int y) {
            GraphicsLib.drawText(getImage(), text, font, fontSize, color, x, y);
            return this;
        }

        public ImageBuilder drawText(String text, String font, int fontSize, Color color, Dimension position) {
            // The Dimension is used as a point here: its width is x and its height is y.
            GraphicsLib.drawText(getImage(), text, font, fontSize, color, (int) position.getWidth(), (int) position.getHeight());
            return this;
        }

        public ImageBuilder drawLine(Color color, float strokeWidth, Vec2d point1, Vec2d point2) {
            GraphicsLib.drawLine(getImage(), color, strokeWidth, point1, point2);
            return this;
        }

        public ImageBuilder drawRect(Color color, Vec2d point1, Vec2d point2) {
            GraphicsLib.drawRect(getImage(), color, point1, point2);
            return this;
        }
    }
}
