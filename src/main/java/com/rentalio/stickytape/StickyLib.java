/*
 * Entry point that parses the infix expression "1/x" with MathsLib and writes its graph as a PNG
 * to test_graph.png in the working directory; an IOException is printed, not rethrown.
 */
package com.rentalio.stickytape;

import com.rentalio.stickytape.utils.DebugLib;
import com.rentalio.stickytape.utils.maths.MathsLib;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class StickyLib {

    public static final String VERSION = "1.0";
    public static final DebugLib LOG = new DebugLib("StickyLib", DebugLib.VerbosityLevelEnum.ERROR);

    public static void main(String[] args) {
        try {
            ImageIO.write(MathsLib.graphFunction(MathsLib.parseInfixNotation("1/x")), "png", new File("test_graph.png"));
            // Repeats the parse and graph to print the result.
            System.out.println(MathsLib.graphFunction(MathsLib.parseInfixNotation("1/x")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
