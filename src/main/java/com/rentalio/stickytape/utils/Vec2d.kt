package com.rentalio.stickytape.utils

/**
 * A point or vector in the plane; getXi and getYi truncate to pixel coordinates.
 */
class Vec2d(val x: Double, val y: Double) {

    fun getXi(): Int = x.toInt()

    fun getYi(): Int = y.toInt()
}
