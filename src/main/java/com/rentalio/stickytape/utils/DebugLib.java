/*
 * Named console logger whose println prints a message only when the message's level is strictly
 * above the threshold fixed at construction.
 */
package com.rentalio.stickytape.utils;

public class DebugLib {

    private final VerbosityLevelEnum verbosityLevel;
    private final String name;

    public DebugLib(String name, VerbosityLevelEnum verbosityLevel) {
        this.verbosityLevel = verbosityLevel;
        this.name = name;
    }

    public void println(Object object, VerbosityLevelEnum verbosityLevel) {
        // Strictly greater: a logger at ERROR (2) prints only FATAL (3), and one at DEBUG (-1)
        // skips DEBUG messages.
        if (verbosityLevel.level > this.verbosityLevel.level)
            System.out.println(name + " (" + verbosityLevel.toString() + "): " + object);
    }

    public enum VerbosityLevelEnum {
        DEBUG(-1),
        FINE(0),
        INFO(1),
        ERROR(2),
        FATAL(3);
        int level;
        VerbosityLevelEnum(int level) {
            this.level = level;
        }
    }

}
