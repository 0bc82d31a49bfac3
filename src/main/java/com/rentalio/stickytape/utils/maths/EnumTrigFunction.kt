/*
 * Lists the six trigonometric functions as plain constants with no behaviour.
 */
package com.rentalio.stickytape.utils.maths

enum class EnumTrigFunction {
    COS, SIN, TAN, SEC, CSC, COT
}
