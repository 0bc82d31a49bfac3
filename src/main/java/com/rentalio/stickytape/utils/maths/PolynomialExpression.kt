/*
 * Rewrites single-variable polynomial strings in x and hands them to Function and MathsLib for
 * solving. simplify expands one bracket or division shape at a time. It splits operands into
 * Element terms with deconstruct, multiplies them, and rebuilds text with sumOfTheParts, which
 * merges equal powers. toFunction always simplifies first, and both solve and the lazy roots go
 * through it. Rebuilt text prints coefficients as Doubles, as in "3.0x+3.0".
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.transform

/**
 * Holder of a polynomial parsable expression.
 */
class PolynomialExpression(private val expression: String) : CharSequence by expression
{
    // Solutions of expression = 0
    val roots: MathsLib.Solution by lazy { solve(PolynomialExpression("0")) }

    fun solve(other: PolynomialExpression) = MathsLib.solveForX(toFunction(), other.toFunction())

    fun toFunction() = Function.fromPolynomialString(simplify().expression)

    override fun toString() = expression

    fun simplify(): PolynomialExpression
    {
        // n(...), w(...), (...)(...) and .../n
        val regexCase2 = Regex("""(\d)\((.*)\)""")
        val regexCase3 = Regex("""(\w)\((.*)\)""")
        val regexCase4 = Regex("""\((.*)\)\((.*)\)""")
        val regexCase5 = Regex("""\(?([^()]*)\)?/(\d+)""")

        // Signs stay attached to their terms when splitting on "+": "x^2-3" and "x^2+-3" both
        // become "x^2+-3".
        var expression = expression.replace("+-", "-").replace("-", "+-")

        // The closing-bracket test reads the original text rather than the local copy, and a match
        // returns the unnormalised instance.
        if (!expression.contains("/") && !expression.contains("(") && !contains(")"))
            return this

        // Each case must match the whole current string and sees the previous case's output. The
        // coefficient here is one digit, so "3(x-1)", read as "3(x+-1)", gives "3.0x+-3.0".
        if (regexCase2.matches(expression))
        {
            val coefficient = regexCase2.matchEntire(expression)!!.groups[1]!!.value.toInt()
            val multiplicand = regexCase2.matchEntire(expression)!!.groups[2]!!.value

            expression = PolynomialExpression(multiplicand).times(coefficient).expression
        }

        // \w also matches digits and underscores; "x(x+1)" multiplies out to "x^2+x".
        if (regexCase3.matches(expression))
        {
            val coefficient = regexCase3.matchEntire(expression)!!.groups[1]!!.value
            val multiplicand = regexCase3.matchEntire(expression)!!.groups[2]!!.value

            expression = PolynomialExpression(multiplicand).times(PolynomialExpression(coefficient).deconstruct()[0]).expression
        }

        // "(x+1)(x+2)" yields x^2, 2x, x and 2, which merge to "x^2+3.0x+2.0". Factors without
        // exactly two terms make times throw IllegalArgumentException.
        if (regexCase4.matches(expression))
        {
            val coefficient = regexCase4.matchEntire(expression)!!.groups[1]!!.value
            val multiplicand = regexCase4.matchEntire(expression)!!.groups[2]!!.value

            expression = PolynomialExpression(multiplicand).times(PolynomialExpression(coefficient)).expression
        }

        // "x+2/4" becomes "0.25x+0.5" and "(x+2)/2" becomes "0.5x+1.0", each term of the
        // dividend divided. A divisor of 0 gives "Infinity".
        if (regexCase5.matches(expression))
        {
            val dividend = regexCase5.matchEntire(expression)!!.groups[1]!!.value
            val divisor = regexCase5.matchEntire(expression)!!.groups[2]!!.value.toInt()

            val divided = 1.0 / divisor
            expression = PolynomialExpression(dividend).times(Element(divided, 0.0)).expression
        }

        // The term count comes from the original text. The rewritten terms go to transform with
        // sumOfTheParts as its block.
        if (this.split("+").size > 1) return PolynomialExpression(expression).deconstruct()
                .transform { sumOfTheParts(it) }

        return PolynomialExpression(expression)
    }

    operator fun times(i: Int) =
            sumOfTheParts(deconstruct().map { it.times(i) })

    operator fun times(expression: PolynomialExpression) =
            if (expression.deconstruct().size == 2 && deconstruct().size == 2)
            {
                val (a, b) = deconstruct()
                val (c, d) = expression.deconstruct()

                sumOfTheParts(listOf(a.times(c),
                        a.times(d),
                        b.times(c),
                        b.times(d)))
            } else throw IllegalArgumentException("Unsupported times operation! sizes: ${deconstruct().size}: $this, ${expression.deconstruct().size}: $expression")

    // A power-0 Element only scales coefficients, which is how division is applied.
    private operator fun times(element: Element): PolynomialExpression = sumOfTheParts(deconstruct().map { it.times(element) })

    // Minus signs must already be written as "+-" so they stay with their terms after the split.
    internal fun deconstruct() =
            expression
                    .replace(" ", "")
                    .removePrefix("y=")
                    // A lone minus, as in "-x", is a coefficient of -1.
                    .replace("-x", "-1x")
                    .split("+")
                    .map {
                        when
                        {
                            !it.contains("x") -> Element(it.toDouble(), 0.0)
                            // A bare "x" gets coefficient 1, while "3x" gets 3.
                            !it.contains("x^") -> Element(it.replace("x", "").toDoubleOrNull() ?: 1.0, 1.0)
                            else -> {
                                // "2x^3" splits to "2" and "3", and "x^2" has an empty coefficient
                                // that is read as 1.
                                val coefficients = it.split("x^")
                                Element(coefficients[0].toDoubleOrNull() ?: 1.0, coefficients[1].toDoubleOrNull() ?: 1.0)
                            }
                        }
                    }

    companion object
    {
        // Adds the coefficients of equal powers. A merged power is removed and re-added, so it
        // moves after powers inserted later.
        internal fun sumOfTheParts(list: List<Element>): PolynomialExpression
        {
            val map = mutableMapOf<Double, Double>() // <power, coefficient>

            for (element in list)
            {
                if (map.keys.contains(element.power))
                {
                    val coeff = map[element.power]!!
                    map.remove(element.power)
                    map[element.power] = coeff + element.coefficient
                } else map[element.power] = element.coefficient
            }

            val elements = map.entries.map {
                when
                {
                    // A zero coefficient drops its term, except a zero constant, which prints "0".
                    // A coefficient of 1.0 is omitted and ".0" is trimmed from powers, so (1.0,
                    // 2.0) prints "x^2". An empty list gives an empty expression.
                    it.value != 0.0 -> when
                    {
                        it.key == 0.0 -> ""+it.value
                        it.key == 1.0 -> ""+(if (it.value != 1.0) it.value.toString() else "")+'x'
                        else -> ""+(if (it.value != 1.0) it.value.toString() else "")+"x^"+it.key.toString().removeSuffix(".0")
                    }
                    it.key == 0.0 -> "0"
                    else -> ""
                }
            }.filter { it != "" }

            return PolynomialExpression(elements.joinToString("+"))
        }
    }

    data class Element(val coefficient: Double, val power: Double)
    {
        operator fun times(i: Int) = Element(coefficient * i, power)
        /**
         * Coefficients multiply and powers add, so (2, 1) times (3, 2) is (6, 3).
         */
        operator fun times(element: Element) = Element(element.coefficient * coefficient, power + element.power)
    }
}
