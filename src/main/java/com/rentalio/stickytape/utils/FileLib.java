/*
 * Encodes a BufferedImage as PNG in memory and copies those bytes to a file on disk, returning the
 * file or null when any I/O step fails.
 */
package com.rentalio.stickytape.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;

public final class FileLib {

    private FileLib(){}

    @Nullable
    public static File convertImageToFile(BufferedImage image, String filePath) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(image, "png", os);
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            File outputFile = new File(filePath);
            // Its result, false when the file already exists, is ignored; the copy below
            // overwrites existing content.
            outputFile.createNewFile();
            FileUtils.copyInputStreamToFile(is, outputFile);
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
