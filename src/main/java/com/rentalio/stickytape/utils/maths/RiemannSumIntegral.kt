package com.rentalio.stickytape.utils.maths

class RiemannSumIntegral(
        private val function: (Double) -> Double,
        private val dx: Double
) : (Double, Double) -> Double {
    /**
     * Left-endpoint sum; with x1 >= x2 the loop never runs and 0.0 returns.
     */
    override fun invoke(x1: Double, x2: Double): Double {
        var riemannSum = 0.0
        var dxSoFar = x1
        var steps = 0
        while (dxSoFar < x2) {
            // Example: square, dx 0.5, over 0..1 gives 0 + 0.25 × 0.5 = 0.125.
            riemannSum += function(dxSoFar) * dx
            // Counted from x1 so rounding does not build up: ten steps of 0.1 end at 1.0.
            dxSoFar = x1 + ++steps * dx
        }
        return riemannSum
    }
}
