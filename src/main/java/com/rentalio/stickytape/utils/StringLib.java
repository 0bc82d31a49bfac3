/*
 * String helpers for removal, multi-delimiter splitting, number checks and tokenizing. The two
 * retokenize methods scan an expression left to right and emit the longest listed operator at each
 * position. They group digits and dots into number tokens, and differ only in how other characters
 * are grouped.
 */
package com.rentalio.stickytape.utils;

import com.rentalio.stickytape.utils.collections.CollectionsLib;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class StringLib {

    private StringLib(){}

    public static String remove(String from, String toBeRemoved) {
        // Literal replacement of every occurrence, no regex: remove("a.b.c", ".") gives "abc".
        return from.replace(toBeRemoved, "");
    }

    public static List<String> multiSplit(String from, String... toSplit) {
        List<String> strings = CollectionsLib.listOf(from);
        for (String splitter : toSplit) {
            // Each splitter is a regex applied to every piece from the previous pass, so
            // multiSplit("a,b;c", ",", ";") gives [a, b, c]; split drops trailing empty pieces.
            strings = strings.stream().flatMap(it -> Arrays.stream(it.split(splitter))).collect(Collectors.toList());
        }
        return strings;
    }

    public static boolean isDouble(String string) {
        try {
            // Accepts anything Double.parseDouble does; retokenize only passes single characters,
            // where just the digits 0-9 succeed, hence the separate '.' check there.
            Double.parseDouble(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @NotNull
    public static List<String> retokenize(String input, List<String> retokenizers) {
        List<String> ret = CollectionsLib.listOf();
        input = input.trim();
        // Sorts the caller's list in place, so it must be modifiable.
        retokenizers.sort(Comparator.reverseOrder());
        String lastNumberToken = "";

        while (input.length() > 0) {
            if (retokenizers.stream().anyMatch(input::startsWith)) {
                if (!Objects.equals(lastNumberToken, "")) {
                    ret.add(lastNumberToken);
                    lastNumberToken = "";
                }

                // After sorting in reverse, the first matching entry is the longest, so "<=" is
                // chosen over "<" and "tan" over "t".
                String token = retokenizers.stream().filter(input::startsWith).collect(Collectors.toList()).get(0);
                ret.add(token);
                input = input.substring(token.length()).trim();
                continue;
            } else {
                // Digits and dots build up a number; a comma right after a digit closes the number
                // and is skipped by the extra substring, so "1,2" gives [1, 2] while "a,b" gives
                // [a, ",", b].
                if (isDouble(input.charAt(0) + "") || input.charAt(0) == '.') {
                    lastNumberToken = lastNumberToken + input.charAt(0);
                    if (input.length() > 1 && input.charAt(1) == ',') {
                        ret.add(lastNumberToken);
                        lastNumberToken = "";
                        input = input.substring(1);
                    }
                } else {
                    if (!Objects.equals(lastNumberToken, "")) {
                        ret.add(lastNumberToken);
                        lastNumberToken = "";
                    }
                    // Any other character, including a space not removed by trimming, becomes its
                    // own token: "1 + 2" with ["+"] gives ["1", " ", "+", "2"].
                    ret.add(input.charAt(0) + "");
                }
            }
            input = input.substring(1);
        }

        // Flushes a number still pending when input runs out.
        if (!Objects.equals(lastNumberToken, "")) {
            ret.add(lastNumberToken);
        }

        return ret;
    }


    /**
     * Same scan as retokenize, but runs of other characters, spaces included, collect into one
     * word token: "ab12" with no retokenizers gives ["ab", "12"].
     */
    public static List<String> retokenizeRev(String input, List<String> retokenizers) {
        List<String> ret = CollectionsLib.listOf();
        input = input.trim();
        retokenizers.sort(Comparator.reverseOrder());
        String lastNumberToken = "";
        String lastToken = "";

        while (input.length() > 0) {
            if (retokenizers.stream().anyMatch(input::startsWith)) {
                if (!Objects.equals(lastNumberToken, "")) {
                    ret.add(lastNumberToken);
                    lastNumberToken = "";
                }
                if (!Objects.equals(lastToken, "")) {
                    ret.add(lastToken);
                    lastToken = "";
                }

                String token = retokenizers.stream().filter(input::startsWith).collect(Collectors.toList()).get(0);
                ret.add(token);
                input = input.substring(token.length()).trim();
                continue;
            } else {
                if (isDouble(input.charAt(0) + "") || input.charAt(0) == '.') {
                    // A digit ends any pending word, just as a word character ends a pending
                    // number, so at most one of the two is pending at a time.
                    if (!Objects.equals(lastToken, "")) {
                        ret.add(lastToken);
                        lastToken = "";
                    }
                    lastNumberToken = lastNumberToken + input.charAt(0);
                    if (input.length() > 1 && input.charAt(1) == ',') {
                        ret.add(lastNumberToken);
                        lastNumberToken = "";
                        input = input.substring(1);
                    }
                } else {
                    if (!Objects.equals(lastNumberToken, "")) {
                        ret.add(lastNumberToken);
                        lastNumberToken = "";
                    }
                    lastToken = lastToken + input.charAt(0);
                }
            }
            input = input.substring(1);
        }

        if (!Objects.equals(lastNumberToken, "")) {
            ret.add(lastNumberToken);
        }

        if (!Objects.equals(lastToken, "")) {
            ret.add(lastToken);
        }

        return ret;
    }
}
