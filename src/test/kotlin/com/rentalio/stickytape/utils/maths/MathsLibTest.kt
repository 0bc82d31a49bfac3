/*
 * Tests MathsLib and the function classes around it with JUnit 5. The tests cover parsing infix
 * and postfix text into callable functions, drawing a graph image, and solving linear and
 * quadratic equations together with their recorded steps. They also cover gamma and the
 * complex-number helpers, numeric derivatives, limits and integrals, and polynomial expressions
 * and functions. Each test builds its input from strings or lambdas, calls the code and compares
 * results, either exactly or within a tolerance where floating-point rounding enters. The tests
 * share no state beyond the assertPair helper.
 */
package com.rentalio.stickytape.utils.maths

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.awt.Color
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

class MathsLibTest {

    /**
     * Treats the pair as a complex number, real part first and imaginary part second, and checks
     * each part to within 1e-9.
     */
    private fun assertPair(re: Double, im: Double, actual: kotlin.Pair<Double, Double>) {
        assertEquals(re, actual.first, 1e-9)
        assertEquals(im, actual.second, 1e-9)
    }

    @Test
    fun expressions() {
        // Multiplication outranks addition, so 2 * 3 is emitted before the plus. The parentheses
        // on the next line force 1 2 + to come first instead.
        assertEquals("1 2 3 * +", MathsLib.toReversePolishNotation("1 + 2 * 3"))
        assertEquals("1 2 + 3 *", MathsLib.toReversePolishNotation("(1 + 2) * 3"))
        // Traced: 4 × 2 = 8, ÷ 8 = 1, : 1 = 1, and 3 − 1 = 2, so the typographic signs work as
        // minus, times and divide. The argument 0.0 is unused because no variable appears.
        assertEquals(2.0, MathsLib.parseInfixNotation("3 − 4 × 2 ÷ 8 : 1")(0.0))
        // With x = 4, sqrt(x) = 2, so the result is 2π + e within 1e-12.
        assertEquals(2 * PI + Math.E, MathsLib.parseInfixNotation("sqrt(x) * π + e")(4.0), 1e-12)
        // Here t is the variable, so 3 ^ 2 = 9.
        assertEquals(9.0, MathsLib.parseInfixNotation("t ^ 2")(3.0))
        // the longest name wins: "tan" is not the variable t
        assertEquals(Math.tan(2.0), MathsLib.parseInfixNotation("tan(x)")(2.0))
        // Commas separate the arguments: max(2, 5) + min(1, 3) = 5 + 1 = 6.
        assertEquals(6.0, MathsLib.parseInfixNotation("max(2, x) + min(1, 3)")(5.0))
        // a function binds tighter than the operator before it
        assertEquals(6.0, MathsLib.parseInfixNotation("2 * abs(x)")(-3.0))
        // With x = 4, 2 ^ sqrt(4) = 2 ^ 2 = 4.
        assertEquals(4.0, MathsLib.parseInfixNotation("2 ^ sqrt(x)")(4.0))
        // the variable is a token, not the t inside sqrt
        assertEquals(3.0, MathsLib.parseReversePolishNotation("y sqrt")(9.0))
        // the first operand of log is the base
        assertEquals(3.0, MathsLib.parseReversePolishNotation("2 8 log")(0.0), 1e-12)
        // The call sits inside the lambda, so the exception may come from parsing or from
        // evaluating.
        assertThrows<IllegalArgumentException> { MathsLib.parseInfixNotation("1 +")(0.0) }
        // Two operands are left with no operator to join them.
        assertThrows<IllegalArgumentException> { MathsLib.parseReversePolishNotation("1 2")(0.0) }
    }

    @Test
    fun graphDrawsALine() {
        // The 858..862 window lets the drawn line sit a couple of rows either side of row 860.
        val image = MathsLib.graphFunction(MathsLib.parseInfixNotation("x"), 100f)
        // with scale 100, x = 1 lands on pixel 1060 and y = 1 on row 860
        assertTrue((858..862).any { image.getRGB(1060, it) == Color.BLACK.rgb })
        // Another row in the same column is checked, so an image that is all black fails.
        assertEquals(Color.WHITE.rgb, image.getRGB(1060, 1060))
        // points where the function throws are skipped
        val half = MathsLib.graphFunction(ArbitraryFunction({ require(it >= 0); it }, "x for x >= 0"), 100f)
        assertTrue((858..862).any { half.getRGB(1060, it) == Color.BLACK.rgb })
    }

    @Test
    fun linearEquationsCarryTheirSteps() {
        // Each equation has x = 2 (2·2 + 3 = 7, 5 = 2·2 + 1, 2·2 + 5 = 9, 2·2 − 4 = 0), with x on
        // either side.
        for (equation in listOf("2x + 3 = 7", "5 = 2x + 1", "2x + 5 = 9", "2x - 4 = 0")) {
            val solution = MathsLib.solveForX(equation)
            assertEquals(2.0, solution.x1, equation)
            assertTrue(solution.steps!!.last().endsWith("x = 2.0"), equation)
        }
        assertEquals(4.0, MathsLib.solveForX("-x + 4 = 0").x1)
        // a minus after an x term is the sign of the next term
        assertEquals(8.0, MathsLib.solveForX("x - 3 = 5").x1)
        // Moving terms gives 3x − 2x = −1 − 5, so x = −6.
        assertEquals(-6.0, MathsLib.solveForX("3x + 5 = 2x - 1").x1)
        // The bracket is multiplied out to 3x − 3 = 6, so x = 3.
        assertEquals(3.0, MathsLib.solveForX("3(x - 1) = 6").x1)
        // equal x terms cancel
        assertEquals("The equation has no solutions.", MathsLib.solveForX("2x + 3 = 2x + 1").steps!!.last())
    }

    @Test
    fun quadraticEquations() {
        // The left side factors as (x − 3)(x − 2). The larger root is expected in x1.
        val two = MathsLib.solveForX("x^2 - 5x + 6 = 0")
        assertEquals(3.0, two.x1)
        assertEquals(2.0, two.x2)
        // The steps print as numbered lines, and the third holds both roots.
        assertEquals("3. x = 3.0 or x = 2.0", two.steps.toString().lines()[2])
        val none = MathsLib.solveForX("x^2 + 1 = 0")
        // The discriminant is 0 − 4·1·1 = −4, which is below zero.
        assertTrue(none.hasNoSolutions)
        assertEquals("No real solutions.", none.steps!!.last())
        // The roots are −1 and −2, and the larger, −1, is x1.
        assertEquals(-1.0, MathsLib.solveForX("(x+1)(x+2) = 0").x1)
        // In each case the larger root comes first. The superscript two counts as a power.
        for ((equation, roots) in mapOf("x^2 - 2x - 3 = 0" to listOf(3.0, -1.0), "x^2 - x = 0" to listOf(1.0, 0.0),
                "x\u00B2 - 9 = 0" to listOf(3.0, -3.0), "(x + 1)(x - 2) = 0" to listOf(2.0, -1.0))) {
            val solution = MathsLib.solveForX(equation)
            assertEquals(roots, listOf(solution.x1, solution.x2), equation)
            assertEquals("x = ${roots[0]} or x = ${roots[1]}", solution.steps!!.last(), equation)
        }
        // Equations can also be given as two function objects, solving f(x) = g(x).
        val functions = MathsLib.solveForX(PolynomialFunction { x -> x * x - 5 * x + 6 }, PolynomialFunction { 0.0 })
        assertEquals(listOf(3.0, 2.0), listOf(functions.x1, functions.x2))
    }

    @Test
    fun badEquationsAreRefused() {
        // Refused are two equals signs, an x term repeated on one side, a cubic, no x at all and a
        // variable other than x.
        for (equation in listOf("x = 1 = 2", "x + 2x = 3", "x^3 = 1", "5 = 3", "y + 1 = 2"))
            assertThrows<IllegalArgumentException>(equation) { MathsLib.solveForX(equation) }
    }

    @Test
    fun gamma() {
        // Γ(5) = 4! = 24.
        assertPair(24.0, 0.0, MathsLib.gamma(5.0, 0.0))
        assertPair(0.4980156681183560, -0.1549498283018106, MathsLib.gamma(1.0, 1.0))
        // a < 0.5 goes through the reflection formula: Γ(-0.5) = -2√π
        assertPair(-2 * sqrt(PI), 0.0, MathsLib.gamma(-0.5, 0.0))
        // GammaFunction returns only the real value of Γ(4.5).
        assertEquals(11.631728396567, GammaFunction(4.5), 1e-9)
        // The fraction of 4.7 is dropped, giving 4! = 24.
        assertEquals(24.0, FactorialFunction(4.7))
        // fact(4) + gamma(5) = 24 + 24.
        assertEquals(48.0, MathsLib.parseInfixNotation("fact(4) + gamma(5)")(0.0), 1e-9)
    }

    @Test
    fun complexHelpers() {
        // 1 / i = −i.
        assertPair(0.0, -1.0, MathsLib.div(1.0, kotlin.Pair(0.0, 1.0)))
        // i² = −1.
        assertPair(-1.0, 0.0, MathsLib.pow(kotlin.Pair(0.0, 1.0), kotlin.Pair(2.0, 0.0)))
        // The principal logarithm of i is iπ/2.
        assertPair(0.0, PI / 2, MathsLib.log(kotlin.Pair(0.0, 1.0)))
        // e^(iπ) = −1.
        assertPair(-1.0, 0.0, MathsLib.exp(kotlin.Pair(0.0, PI)))
        // (1 + 2i)(3 + 4i) = 3 + 4i + 6i + 8i² = −5 + 10i.
        assertPair(-5.0, 10.0, MathsLib.mult(kotlin.Pair(1.0, 2.0), kotlin.Pair(3.0, 4.0)))
        // sin(a + bi) = sin a · cosh b + i · cos a · sinh b.
        assertPair(sin(1.0) * Math.cosh(2.0), Math.cos(1.0) * Math.sinh(2.0), MathsLib.sine(1.0, 2.0))
    }

    @Test
    fun numericCalculus() {
        val square = MathsLib.parseInfixNotation("x^2")
        // The numeric derivative of x² at 1.3 is 2·1.3 = 2.6, within 1e-6.
        assertEquals(2.6, MathsLib.getDerivativeForArbitraryFunction(square)(1.3), 1e-6)
        assertEquals(3.0, MathsLib.getDerivativeForArbitraryFunction(square, true)(1.3))
        // The integral of the returned derivative must compare equal to the original square.
        assertEquals(square, MathsLib.getDerivativeForArbitraryFunction(square).getIndefiniteIntegral())

        // sin x / x at the default point 0 gives 0/0, so L'Hopital's rule is used: cos 0 / 1 = 1.
        val limit = MathsLib.limAsXGoesTo(RationalFunction(TrigFunction(EnumTrigFunction.SIN), PolynomialFunction { it }))
        assertEquals(1.0, limit.x1!!, 1e-6)
        assertNull(limit.degree)
        assertTrue(limit.steps!![1].startsWith("Denominator is 0, L'Hopital's rule"))
        assertEquals("Plugging 0.0 into the function now gives 1.0.", limit.steps!![2])
        // (x² − 1.69)/(x − 1.3) is 0/0 at 1.3, and 2x / 1 gives 2.6.
        assertEquals(2.6, MathsLib.limAsXGoesTo(RationalFunction(PolynomialFunction { it * it - 1.69 }, PolynomialFunction { it - 1.3 }), 1.3).x1!!, 1e-6)
        // a non-zero numerator over 0 diverges
        assertTrue(MathsLib.limAsXGoesTo(RationalFunction(PolynomialFunction { 1.0 }, PolynomialFunction { it })).hasNoSolutions)

        // The integral of 3x² from 1 to 2 is 2³ − 1³ = 7.
        assertEquals(7.0, MathsLib.indefiniteIntegral(PolynomialFunction { 3 * it * it }).integrate(1.0, 2.0), 1e-6)
        // Steps of width 0.5 sample x = 0 and x = 0.5: 0.5·(0 + 0.25) = 0.125.
        assertEquals(0.125, RiemannSumIntegral({ it * it }, 0.5)(0.0, 1.0))
        // Reversed bounds give 0, not the negated area.
        assertEquals(0.0, RiemannSumIntegral({ it * it }, 0.5)(1.0, 0.0))
    }

    @Test
    fun polynomialExpressions() {
        // Coefficients print as doubles, and a coefficient of 1 is left off.
        assertEquals("3.0x+3.0", PolynomialExpression("3(x+1)").simplify().toString())
        assertEquals("x^2+x", PolynomialExpression("x(x+1)").simplify().toString())
        assertEquals("x^2+3.0x+2.0", PolynomialExpression("(x+1)(x+2)").simplify().toString())
        // A negative term prints as "+-".
        assertEquals("x^2+-1.0", PolynomialExpression("(x+1)(x+-1)").simplify().toString())
        // Terms keep the order they were multiplied in and are not sorted by degree.
        assertEquals("2.0+-1.0x^2+x", PolynomialExpression("(x+1)(2-x)").simplify().toString())
        // The division applies to the whole sum before it: (x + 2)/4.
        assertEquals("0.25x+0.5", PolynomialExpression("x+2/4").simplify().toString())
        assertEquals("0.5x+1.0", PolynomialExpression("(x+2)/2").simplify().toString())
        // With nothing to expand, the text comes back exactly as given.
        assertEquals("x^2-3", PolynomialExpression("x^2-3").simplify().toString())
        assertEquals("6.0x+3.0", (PolynomialExpression("2x+1") * 3).toString())
        assertEquals("2.0x^2+x+-1.0", (PolynomialExpression("2x+-1") * PolynomialExpression("x+1")).toString())
        // Multiplying the bare "x" by "x+1" is refused.
        assertThrows<IllegalArgumentException> { PolynomialExpression("x") * PolynomialExpression("x+1") }

        // 2² − 3 = 1.
        assertEquals(1.0, PolynomialExpression("x^2-3").toFunction()(2.0))
        assertEquals(7.0, PolynomialExpression("2x+1").toFunction()(3.0))
        // 2² − 2 = 2.
        assertEquals(2.0, PolynomialExpression("x^2-x").toFunction()(2.0))
        val roots = PolynomialExpression("x^2-5x+6").roots
        assertEquals(listOf(3.0, 2.0), listOf(roots.x1, roots.x2))
        // 2x + 1 = 0 gives x = −0.5.
        assertEquals(-0.5, PolynomialExpression("2x+1").solve(PolynomialExpression("0")).x1)
    }

    @Test
    fun polynomialFunctions() {
        val quadratic = PolynomialFunction { 2 * it * it + 3 * it + 1 }
        // The coefficients are read back from the lambda alone.
        assertEquals("y = 2.0x^2 + 3.0x + 1.0", quadratic.toString())
        assertEquals("y = 4.0x + 3.0", quadratic.getDerivative().toString())
        val integral = quadratic.getIndefiniteIntegral()
        // The integral is (2/3)x³ + 1.5x² + x with no constant term, evaluated at 2.
        assertEquals(2.0 / 3 * 8 + 1.5 * 4 + 2, integral(2.0), 1e-9)

        val line = PolynomialFunction { it + 2 }
        assertEquals("y = x + 2.0", line.toString())
        assertEquals("y = 1.0", line.getDerivative().toString())
        // x + 2 = 0 gives x = −2.
        assertEquals(-2.0, line.getRoots().x1)
        // A zero constant term is left out.
        assertEquals("y = 3.0x", PolynomialFunction { 3 * it }.toString())
        // every term of a constant's derivative cancels
        assertEquals(0.0, PolynomialFunction { 5.0 }.getDerivative()(3.0))

        val roots = PolynomialFunction { it * it - 5 * it + 6 }.getRoots()
        assertEquals(listOf(3.0, 2.0), listOf(roots.x1, roots.x2))
    }
}
