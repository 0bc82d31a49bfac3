/*
 * Joins groups 1 and 3 of a match as "first + -third", ignoring group 2.
 */
package com.rentalio.stickytape.utils.maths

import kotlin.text.MatchResult

val DifferenceRender: (MatchResult) -> String = {
    "${it.groupValues[1]} + -${it.groupValues[3]}"
}
