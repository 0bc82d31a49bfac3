/*
 * Checks each Function subclass and the small function objects of the maths package against direct
 * computation. Derivatives are compared with a numeric slope, and integrals either through the
 * slope of the integral or through a difference quotient over a short interval, all within 1e-4.
 * Inverses are checked by round trip within 1e-9, and the cases without roots, integral or inverse
 * are checked to throw InvalidOperationException.
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.utils.exceptions.InvalidOperationException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlin.math.E
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class FunctionClassesTest {

    /**
     * Central difference: f at x + 1e-6 minus f at x - 1e-6, over 2e-6; for x² at 1 this gives 2.
     */
    private fun slope(f: (Double) -> Double, x: Double) = (f(x + 1e-6) - f(x - 1e-6)) / 2e-6

    /** The derivative, the integral and (unless told not to) the inverse agree with f's own values at x. */
    private fun assertCalculus(f: Function, x: Double, inverse: Boolean = true) {
        // An indefinite integral is only known up to a constant, so it is checked through its
        // slope rather than its value.
        assertEquals(slope(f, x), f.getDerivative()(x), 1e-4, "derivative of $f")
        assertEquals(f(x), slope(f.getIndefiniteIntegral(), x), 1e-4, "integral of $f")
        // Round trip: applying the inverse to f(x) must give x back.
        if (inverse) assertEquals(x, f.getInverse()(f(x)), 1e-9, "inverse of $f")
    }

    @Test
    fun constantFunction() {
        // ConstantFunction(3) integrates to 3x, so the integral at 2 is 6; it has no roots and no
        // inverse.
        val three = ConstantFunction(3.0)
        assertEquals(3.0, three(-7.0))
        assertEquals(0.0, three.getDerivative()(1.0))
        assertEquals(6.0, three.getIndefiniteIntegral()(2.0))
        assertTrue(three.getRoots().hasNoSolutions)
        assertThrows<InvalidOperationException> { three.getInverse() }
    }

    @Test
    fun trigFunctions() {
        val sin2 = TrigFunction(EnumTrigFunction.SIN, 2.0, 1.0, 2)
        // At 0.4 this must equal 2·sin²(0.4) + 1.
        assertEquals(2 * sin(0.4) * sin(0.4) + 1, sin2(0.4), 1e-12)
        for (kind in EnumTrigFunction.values()) {
            assertCalculus(TrigFunction(kind, 2.0, 1.0), 0.4)
            val squared = TrigFunction(kind, 2.0, 1.0, 2)
            assertEquals(slope(squared, 0.4), squared.getDerivative()(0.4), 1e-4, "derivative of $squared")
            assertEquals(0.4, squared.getInverse()(squared(0.4)), 1e-9, "inverse of $squared")
            // The squared forms have a derivative and an inverse, but getRoots throws for each
            // kind.
            assertThrows<InvalidOperationException> { squared.getRoots() }
        }
        // power 2 has no closed-form integral here: the numeric one from 0 to x
        val integral = sin2.getIndefiniteIntegral()
        // The average over [0.01, 0.02] approximates the integrand at the midpoint, 0.015.
        assertEquals(sin2(0.015), (integral(0.02) - integral(0.01)) / 0.01, 1e-4)
        // The derivative of this integral is the original object itself, not a new one.
        assertSame(sin2, integral.getDerivative())
    }

    @Test
    fun inverseTrigFunctions() {
        // The derivative of 2·asin(x) + 1 is 2/√(1 − x²), which at 0.4 is 2/√0.84.
        assertEquals(2 / sqrt(1 - 0.16), InverseTrigFunction(EnumTrigFunction.SIN, 2.0, 1.0).getDerivative()(0.4), 1e-12)
        for (kind in EnumTrigFunction.values()) {
            val f = InverseTrigFunction(kind, 2.0, 1.0)
            // asec and acsc are defined for |x| >= 1
            assertCalculus(f, if (kind == EnumTrigFunction.SEC || kind == EnumTrigFunction.CSC) 1.7 else 0.4)
            assertThrows<InvalidOperationException> { f.getRoots() }
        }
    }

    @Test
    fun exponentialFunction() {
        // At 0.7 this must equal 3·2^0.7 + 1, with the exponent given as the function x.
        assertEquals(3 * Math.pow(2.0, 0.7) + 1, ExponentialFunction(2.0, PolynomialFunction { it }, 3.0, 1.0)(0.7), 1e-12)
        val f = ExponentialFunction(2.0, PolynomialFunction { 3 * it + 1 }, 3.0, 1.0)
        assertCalculus(f, 0.7)
        assertThrows<InvalidOperationException> { f.getRoots() }
    }

    @Test
    fun logarithmicFunction() {
        // This gives 2 at x = 10, and its derivative at 3 is 2/(3·ln 10).
        val log10 = LogarthmicFunction(10.0, 2.0, 0.0)
        assertEquals(2.0, log10(10.0), 1e-12)
        assertEquals(2 / (3 * Math.log(10.0)), log10.getDerivative()(3.0), 1e-12)
        // The root from getRoots is checked by evaluating the function there.
        assertEquals(0.0, LogarthmicFunction(10.0, 2.0, -4.0).let { it(it.getRoots().x1!!) }, 1e-12)
        // Base 10 gives no integral and throws, while base E below has one.
        assertThrows<Exception> { log10.getIndefiniteIntegral() }
        val ln = LogarthmicFunction(E, 2.0, 3.0)
        assertCalculus(ln, 2.0)
        assertEquals(0.0, ln(ln.getRoots().x1!!), 1e-12)
    }

    @Test
    fun rationalFunction() {
        val f = RationalFunction(PolynomialFunction { it + 2 }, PolynomialFunction { it * it + 1 }, 1.0)
        // f(1) = 1 + (1 + 2)/(1 + 1) = 2.5, so the third argument is added to the quotient.
        assertEquals(1.0 + 3.0 / 2.0, f(1.0))
        assertEquals(slope(f, 1.0), f.getDerivative()(1.0), 1e-4)
        // with a constant, the zeros are those of numerator + constant * denominator
        assertEquals(-1.0, RationalFunction(PolynomialFunction { it + 2 }, PolynomialFunction { it }, 1.0).getRoots().x1)
        val integral = f.getIndefiniteIntegral()
        assertEquals(f(0.015), (integral(0.02) - integral(0.01)) / 0.01, 1e-4)
    }

    @Test
    fun productFunction() {
        val xSinX = ProductFunction(listOf(PolynomialFunction { it }, TrigFunction(EnumTrigFunction.SIN)))
        assertEquals(0.7 * sin(0.7), xSinX(0.7), 1e-12)
        // The product rule gives sin(x) + x·cos(x).
        assertEquals(sin(0.7) + 0.7 * cos(0.7), xSinX.getDerivative()(0.7), 1e-9)
        // the integral from 0 to x of x·sin(x) is sin(x) - x·cos(x), an odd function
        val integral = xSinX.getIndefiniteIntegral()
        assertEquals(sin(0.05) - 0.05 * cos(0.05), integral(0.05), 1e-9)
        assertEquals(-(sin(0.05) - 0.05 * cos(0.05)), integral(-0.05), 1e-9)

        // (x² − 5x + 6)(x + 1) has roots 3, 2 and −1; x1 and x2 hold the first two, and extraInfo
        // lists all three.
        val roots = ProductFunction(listOf(PolynomialFunction { it * it - 5 * it + 6 }, PolynomialFunction { it + 1 })).getRoots()
        assertEquals(listOf(3.0, 2.0), listOf(roots.x1, roots.x2))
        assertEquals("roots: 3.0, 2.0, -1.0", roots.extraInfo)
        assertThrows<InvalidOperationException> { xSinX.getRoots() }
    }

    @Test
    fun arbitraryFunction() {
        val derivative = ConstantFunction(2.0)
        val roots = MathsLib.Solution(0.0)
        // Only the function and its name are required; the parts that are given come back as the
        // same objects.
        val f = ArbitraryFunction({ 2 * it }, "2x", derivative, roots, ConstantFunction(1.0))
        assertEquals("2x", f.toString())
        assertSame(derivative, f.getDerivative())
        assertSame(roots, f.getRoots())
        val bare = ArbitraryFunction({ it }, "x")
        // Without them, each of the four operations throws.
        assertThrows<InvalidOperationException> { bare.getDerivative() }
        assertThrows<InvalidOperationException> { bare.getIndefiniteIntegral() }
        assertThrows<InvalidOperationException> { bare.getRoots() }
        assertThrows<InvalidOperationException> { bare.getInverse() }
    }

    @Test
    fun smallFunctionObjects() {
        // Each one-argument object is evaluated at −0.5, AbsoluteValueFunction at −2, and compared
        // with the Math result within 1e-12; 0.25 is the square of −0.5 and 0.75 three times it.
        val one = listOf(AbsoluteValueFunction to 2.0, ArcCosineFunction to Math.acos(-0.5), ArcSineFunction to Math.asin(-0.5),
                ArcTangentFunction to Math.atan(-0.5), CosecantFunction to 1 / sin(-0.5), CosineFunction to cos(-0.5),
                CotangentFunction to 1 / Math.tan(-0.5), SecantFunction to 1 / cos(-0.5), SineFunction to sin(-0.5),
                TangentFunction to Math.tan(-0.5), SquareFunction to 0.25, TripledSquareFunction to 0.75, ZeroFunction to 0.0)
        for ((f, expected) in one) assertEquals(expected, f(if (f == AbsoluteValueFunction) -2.0 else -0.5), 1e-12, f.toString())
        assertEquals(2.0, Log10Function(100.0), 1e-12)
        assertEquals(1.0, NaturalLogFunction(E), 1e-12)
        assertEquals(3.0, SquareRootFunction(9.0))

        // Each two-argument object is applied to (6, 2): sums give 8, differences 4, products 12,
        // quotients 3, max 6, min 2 and power 36.
        val two = listOf(SumFunction to 8.0, DifferenceFunction to 4.0, SubtractionFunction to 4.0, MultiplicationFunction to 12.0,
                ProductFunction to 12.0, DivisionFunction to 3.0, QuotientFunction to 3.0, DivideOperator to 3.0,
                MaximumFunction to 6.0, MinimumFunction to 2.0, PowerFunction to 36.0, ZeroBinaryFunction to 0.0)
        for ((f, expected) in two) assertEquals(expected, f(6.0, 2.0), f.toString())
        // The base comes first: the logarithm of 8 to base 2 is 3.
        assertEquals(3.0, LogarithmFunction(2.0, 8.0), 1e-12)
        assertEquals(0.0, ZeroDerivative())
        // x² − 3x + 2 has roots 2 and 1; the plus root gives 2 and the minus root 1.
        assertEquals(2.0, QuadraticPlusRoot(1.0, -3.0, 2.0))
        assertEquals(1.0, QuadraticMinusRoot(1.0, -3.0, 2.0))
        // The three groups of the match on "5-3" are rendered with the minus written as "+ -".
        assertEquals("5 + -3", DifferenceRender(Regex("(\\d)(-)(\\d)").find("5-3")!!))
    }
}
