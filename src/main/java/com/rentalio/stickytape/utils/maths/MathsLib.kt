/*
 * Turns formula text into evaluable functions, solves simple equations, does numeric calculus and
 * plots a function into an image. Infix text goes through toReversePolishNotation, a shunting-yard
 * pass, and then parseReversePolishNotation, which builds a stack evaluator; both read the shared
 * operator tables, constants and variables, so those must stay consistent with each other.
 * solveForX normalizes an equation, splits each side into Constant, FirstDegree, SecondDegree and
 * NthDegree terms, and solves degree 1 or 2 while logging text into a StepByStep that ends up
 * inside the returned Solution. Derivatives, integrals and limits are numeric: finite differences,
 * fixed-step sums, and L'Hôpital recursion on derivatives. gamma works on (real, imaginary) Double
 * pairs through the complex helpers at the end.
 */
package com.rentalio.stickytape.utils.maths

import com.rentalio.stickytape.StickyLib
import com.rentalio.stickytape.utils.DebugLib
import com.rentalio.stickytape.utils.StringLib
import com.rentalio.stickytape.utils.Vec2d
import com.rentalio.stickytape.utils.collections.CollectionsLib

import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.util.EmptyStackException

import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object MathsLib {
    /**
     * Group 1 is the digit, x or ² before the minus and is kept in the replacement, and group 2 is
     * the minus with its surrounding spaces. The lookahead checks for a following digit, dot or x
     * without consuming it.
     */
    val regex = Regex("([\\dx\u00B2])(\\s*-\\s*)(?=([\\d.x]))")
    val squared = "x\u00B2"

    /**
     * Both "pi" and the π character map to the same value. The keys are also passed to retokenize,
     * so a constant name is split out as its own token.
     */
    val constants = mapOf(
            Pair("pi", Math.PI),
            Pair("e", Math.E),
            Pair("\u03C0", Math.PI)
    )

    /**
     * Order matters, because parseReversePolishNotation takes the first of these that occurs. The
     * variable branch in toReversePolishNotation repeats these six names literally, so adding a
     * name here also needs that check changed.
     */
    private val variables = listOf("x", "t", "y", "z", "w", "u")


    /**
     * Tolerance below which dropImag zeroes an imaginary part and limAsXGoesTo reads a numerator
     * as 0.
     */
    private const val epsilon = 0.0000001

    /**
     * Samples x from -960 to 960 in steps of precision and joins each valid sample to the previous
     * valid one with a line on a 1920×1920 white image. The axes cross at the centre, and the
     * whole run throws once it has taken more than ten seconds.
     */
    @JvmStatic
    @JvmOverloads
    fun graphFunction(function: Function, inputScale: Float = 1f, inputPrecision: Double = 0.01): BufferedImage {
        val image = BufferedImage(1920, 1920, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()

        graphics.background = Color.WHITE
        graphics.clearRect(0, 0, 1920, 1920)

        graphics.color = Color.BLACK

        // The scale is capped at 1000 and applies to both x and y, so with a scale of 2 the sample
        // x = 10 lands at pixel 10 * 2 + 960 = 980.
        val verticalScale: Double = Math.min(inputScale, 1000f).toDouble()
        // The step is floored at 0.01, which gives at most 192000 samples across the 1920-unit
        // range.
        val precision = Math.max(0.01, inputPrecision)

        // These are the vertical and horizontal axes through the image centre (960, 960).
        graphics.drawLine((1920 / 2.0).toInt(), 1920, (1920 / 2.0).toInt(), 0)
        graphics.drawLine(1920, (1920 / 2.0).toInt(), 0, (1920 / 2.0).toInt())

        graphics.stroke = BasicStroke(0.5f)
        var prevPoint: Vec2d? = null

        val origin = System.currentTimeMillis()
        // x is the function input itself, not a pixel column; it becomes a pixel only after
        // scaling.
        var x = -(1920 / 2.0)
        while (x < (1920 / 2.0)){
            // The elapsed time is measured in wall-clock time since the loop began, so a slow but
            // valid function also ends in this exception.
            if (System.currentTimeMillis() - origin > 10000) throw IllegalArgumentException("Invalid function!")
            try {
                var y: Double
                try {
                    // The value is negated because image y grows downward, so a positive value is
                    // drawn above the horizontal axis.
                    y = -function(x)
                } catch (e: Exception) {
                    // A throwing sample is skipped without touching prevPoint, so the next valid
                    // point is joined to the last valid one across the gap.
                    x += precision
                    continue
                }
                if (!y.isFinite() || y.isNaN()) {
                    x += precision
                    continue
                }
                var vec = Vec2d(x, y)
                // On the first valid sample the segment starts and ends at the same point.
                if (prevPoint == null) {
                    prevPoint = vec
                }
                val unscaled = vec
                // Both ends are scaled here from unscaled coordinates, so prevPoint must hold the
                // unscaled value between iterations.
                vec = Vec2d(vec.x * verticalScale + 1920 / 2.0, vec.y * verticalScale + 1920 / 2.0)
                prevPoint = Vec2d(prevPoint.x * verticalScale + 1920 / 2.0, prevPoint.y * verticalScale + 1920 / 2.0)
                graphics.drawLine(prevPoint.x.toInt(), prevPoint.y.toInt(), vec.x.toInt(), vec.y.toInt())


                // The unscaled point is kept, since the scaling above is applied to prevPoint
                // again on the next pass.
                prevPoint = unscaled
            }catch (e: Exception){
                // ignore
            }
            x += precision
        }
        graphics.dispose()
        return image
    }

    /**
     * For example, "2+3*x" becomes "2 3 x * +", which evaluates to 2 + 3x for the input value.
     */
    @JvmStatic
    fun parseInfixNotation(string: String): Function {
        val rpn = toReversePolishNotation(string)
        return parseReversePolishNotation(rpn)
    }

    /*
     * Params: string - A Reverse Polish Notation String
     * Returns: A function of the first variable found in the string
     */
    @JvmStatic
    fun parseReversePolishNotation(string: String): Function {
        // Picks the first name in `variables` order that is a token of the string, so a letter
        // inside an operator name such as "sqrt" or "tan" does not count. Any other variable
        // letters are dropped during evaluation.
        val tokens = StringLib.retokenize(string, variables + operatorArgumentCount.keys + constants.keys).map { it.trim() }
        val variable = variables.firstOrNull { it in tokens }
        return ArbitraryFunction({
            // A fresh stack is built on every call, so the returned function holds no state
            // between evaluations.
            val stack = CollectionsLib.stackOf<Any>()

            for (token in tokens) {
                // Numbers are tried first, then constants, operators and the chosen variable; any
                // token that matches none of these is skipped.
                if (token.toDoubleOrNull() != null) stack.push(token.toDouble())
                else if (token in constants.keys) {
                    stack.push(constants[token]!!)
                } else if (token in operatorArgumentCount.keys) {
                    // The argument count picks which operator map is used.
                    when (operatorArgumentCount[token] ?: throw AssertionError(token)) {
                        1 -> {
                            val function = operatorsWithOneArgument[token]!!
                            stack.push(function((stack.pop() as Double)))
                        }
                        2 -> {
                            try {
                                // The top of the stack is the right operand, so the operator gets
                                // (b, a) in source order. For example, "8 2 /" gives 8 / 2 = 4,
                                // and "2 8 log" gives ln 8 / ln 2 = 3.
                                val a = stack.pop() as Double
                                val b = stack.pop() as Double
                                val function = operatorsWithTwoArguments[token]!!
                                stack.push(function(b, a))
                            } catch (e: EmptyStackException) {
                                // When fewer than two values are on the stack, the token is logged
                                // and skipped; the size check at the end then decides whether the
                                // expression is accepted.
                                StickyLib.LOG.println("token: " + token, DebugLib.VerbosityLevelEnum.ERROR)
                            }
                        }
                        else -> throw AssertionError()
                    }
                } else if (token == variable) {
                    // `it` is the input passed to the returned function.
                    stack.push(it)
                }
            }
            // A well-formed expression leaves exactly one value. Extra operands, as in "1 2", fail
            // here with the leftover stack in the message.
            require(stack.size == 1) { "Invalid RPN! Remaining stack is $stack" }
            stack.pop() as Double
        }, string)
    }

    /**
     * Converts infix text to space-separated RPN with an operator stack. For example, "sin ( x ) +
     * 1" gives "x sin 1 +": sin is pushed, the parentheses emit x, and + then pops sin because
     * sin's precedence 4 is at least +'s precedence 1.
     */
    @JvmStatic
    fun toReversePolishNotation(string: String): String {
        var output = ""
        val operationStack = CollectionsLib.stackOf<String>()
        val toRetokenize = variables + operatorArgumentCount.keys + constants.keys
        val split = StringLib.retokenize(string, toRetokenize).map { it.trim() }
        outer@ for (token in split) {
            when {
                token == "x" || token == "t" || token == "y" || token == "z" || token == "w" || token == "u" -> {
                    output += "$token "
                }
                token == "(" -> {
                    operationStack.add("(")
                }
                token == ")" -> {
                    // Pops operators into the output until the matching "(", which is then
                    // discarded and never emitted.
                    while (operationStack.peek() != "(") {
                        output += "${operationStack.pop()} "
                    }
                    operationStack.pop()
                }
                token in operatorPrecendence.keys -> {
                    var precCur = operatorPrecendence[token]!!
                    // "(" has no precedence entry, so the Elvis branch pushes the new operator on
                    // top of it and moves on to the next token.
                    var precOp = if (operationStack.isEmpty()) -1 else operatorPrecendence[operationStack.peek()] ?: run {
                        operationStack.add(token)
                        continue@outer
                    }

                    // Popping on equal precedence makes every operator left-associative, so
                    // "2^3^2" becomes "2 3 ^ 2 ^", which is (2^3)^2 = 64.
                    while (precOp >= precCur) {
                        output += operationStack.pop() + " "
                        precOp = if (operationStack.isEmpty()) -1 else operatorPrecendence[operationStack.peek()] ?: run {
                            operationStack.add(token)
                            continue@outer
                        }
                    }
                    operationStack.add(token)

                }
                // Tokens that are neither numbers nor constants, such as stray letters, are
                // dropped without output.
                token.toDoubleOrNull() == null && token !in constants.keys -> {}
                else -> output += "$token "
            }

        }
        // remaining operators leave the stack from the top down
        for (token in operationStack.reversed()) {
            output += token + " "
        }
        return output.trim()
    }

    @JvmStatic
    fun solveForX(side1: Function, side2: Function): Solution {
        // A PolynomialFunction's text starts with "y = ", which is not part of the equation.
        return solveForX("$side1 = $side2".replace("y = ", ""))
    }

    /**
     * For example, if the sides simplify to "2x+3" and "7", the constants become 7 - 3 = 4 on the
     * right. The x term stays on the left, and the opposite-sides branch gives x = 4 / 2 = 2.
     */
    @JvmStatic
    fun solveForX(equation: String): Solution {
        val steps = StepByStep()
        // A minus after a digit, x or ² and before a number or x becomes "+-", so splitting on "+"
        // keeps each sign with its term. For example, "x^2 - x - 2 = 0" becomes
        // "x^2+-x+-2=0". "-x" becomes "-1x" so the coefficient parses.
        val normalizedEquation = regex.replace(equation) { "${it.groupValues[1]}+-" }.replace(" ", "").replace("-x", "-1x")
        // What PolynomialExpression.simplify returns is what gets split on "+" below. Text with
        // zero or several "=" signs fails the size check.
        val sides = normalizedEquation.split("=").map { PolynomialExpression(it).simplify() }
        if (sides.size != 2) throw IllegalArgumentException("invalid equation: ${sides.size} sides, expected 2: ${sides.joinToString("=")}")
        val side1 = sides[0]
        val side2 = sides[1]
        // The branches are tried in order: pure numeric text, then a squared term, then a linear
        // term, then x^n. "x^2" is therefore caught as SecondDegree before the NthDegree pattern.
        val side1Elements = side1.split("+").map {
            @Suppress("RegExpSimplifiable")
            when {
                // This check runs before the x checks, because text with no x can only be a
                // constant here.
                it.all { char -> char.isDigit() || char == '.' || char == '-' } -> Constant(it.toDouble())
                it.contains("x^2") || it.contains(squared) -> {
                    SecondDegree((it.replace("x^2", "").replace(squared, "")
                            .takeIf { xes -> xes != "" } ?: "1").toDouble())
                }
                Regex("-?[\\d.]*x").matches(it) -> {
                    // "x" gives 1.0 and "-2.5x" gives -2.5.
                    FirstDegree((it.replace("x", "")
                            .takeIf { xes -> xes != "" } ?: "1").toDouble())
                }
                //non linear
                Regex("\\d*x\\^\\d+").matches(it) -> {
                    // Group 2 is the exponent and group 1 the optional coefficient; "x^3" has an
                    // empty group 1, which gives the coefficient 1.0.
                    val match = Regex("(\\d*)x\\^(\\d+)").matchEntire(it)!!
                    NthDegree(match.groups[2]!!.value.toDouble(), (match.groups[1]?.value?.toDoubleOrNull() ?: 1.0))
                }
                else -> throw IllegalArgumentException("invalid equation: $it")
            }
        }
        val side2Elements = side2.split("+").map {
            @Suppress("RegExpSimplifiable")
            when {
                it.all { char -> char.isDigit() || char == '.' || char == '-' } -> Constant(it.toDouble())
                it.contains("x^2") || it.contains(squared) -> {
                    SecondDegree((it.replace("x^2", "").replace(squared, "")
                            .takeIf { xes -> xes != "" } ?: "1").toDouble())
                }
                Regex("-?[\\d.]*x").matches(it) -> {
                    FirstDegree((it.replace("x", "")
                            .takeIf { xes -> xes != "" } ?: "1").toDouble())
                }
                //non linear
                Regex("\\d*x\\^\\d+").matches(it) -> {
                    val match = Regex("(\\d*)x\\^(\\d+)").matchEntire(it)!!
                    NthDegree(match.groups[2]!!.value.toDouble(), (match.groups[1]?.value?.toDoubleOrNull() ?: 1.0))
                }
                else -> throw IllegalArgumentException("invalid equation: $it")
            }
        }

        // The highest degree over both sides picks the solver. A constant-only equation gives 0.0
        // and an x^3 term gives 3.0; both reach the final "NYI" exception.
        val side1Max = side1Elements.maxBy { it.degree }.degree
        val side2Max = side2Elements.maxBy { it.degree }.degree

        val power = Math.max(side1Max, side2Max)

        // Each side may hold at most one term of each of degrees 0 to 2; NthDegree terms are not
        // counted here.
        if (side1Elements.count { it is Constant } > 1 ||
                side1Elements.count { it is FirstDegree } > 1 ||
                side1Elements.count { it is SecondDegree } > 1 ||
                side2Elements.count { it is Constant } > 1 ||
                side2Elements.count { it is FirstDegree } > 1 ||
                side2Elements.count { it is SecondDegree } > 1
        ) throw IllegalArgumentException("equation not fully simplified ${sides.joinToString(" = ")}")

        if (power == 1.0) {
            //linear equation
            steps.add("Starting with linear (degree-1) equation $normalizedEquation.")
            var xElementSide1 = side1Elements.firstOrNull { it is FirstDegree } as FirstDegree?
            if (xElementSide1 == null) {
                if (side2Elements.none { it is FirstDegree }) throw IllegalArgumentException("no x")
            }
            var constantSide1 = side1Elements.firstOrNull { it is Constant } as Constant?
            var xElementSide2 = side2Elements.firstOrNull { it is FirstDegree } as FirstDegree?
            if (xElementSide2 == null) {
                if (side1Elements.none { it is FirstDegree }) throw IllegalArgumentException("no x")
            }
            var constantSide2 = side2Elements.firstOrNull { it is Constant } as Constant?

            if (constantSide1 != null && constantSide2 != null) {
                // The smaller constant is moved onto the larger one's side, so the constant that
                // remains is never negative. Equal constants leave a 0.0 constant on the right
                // rather than null.
                if (constantSide1.coefficient > constantSide2.coefficient) {
                    steps.add("Simplify: move $constantSide2 from right side to left side.")
                    constantSide1 = (constantSide1 - constantSide2) as Constant
                    constantSide2 = null
                } else {
                    steps.add("Simplify: move $constantSide1 from left side to right side.")
                    constantSide2 = (constantSide2 - constantSide1) as Constant
                    constantSide1 = null
                }
            }
            if (xElementSide1 != null && xElementSide2 != null) {
                // The same rule applies to the x terms. For "x+1=x+2" the x terms cancel to null
                // here, and the constants leave 1 on the right, so every branch below is skipped
                // and the result is "no solutions".
                if (xElementSide1.coefficient > xElementSide2.coefficient) {
                    steps.add("Simplify: move $xElementSide2 from right side to left side.")
                    xElementSide1 = (xElementSide1 - xElementSide2) as FirstDegree
                    xElementSide2 = null
                } else {
                    steps.add("Simplify: move $xElementSide1 from left side to right side.")
                    // Equal coefficients cancel, leaving no x term on either side.
                    xElementSide2 = ((xElementSide2 - xElementSide1) as FirstDegree).takeIf { it.coefficient != 0.0 }
                    xElementSide1 = null
                }
            }

            // When x and the constant are on the same side, ax + c = 0 gives x = -c / a.
            if (xElementSide1 != null && constantSide1 != null){
                steps.add("Now that the equation is simplified, divide both sides by the coefficient of x, $xElementSide1, and move the constant to the other side. x = ${(-constantSide1.coefficient) / xElementSide1.coefficient}")
                return Solution((-constantSide1.coefficient) / xElementSide1.coefficient).addSteps(steps)
            }


            if (xElementSide2 != null && constantSide2 != null){
                steps.add("Now that the equation is simplified, divide both sides by the coefficient of x, $xElementSide2, and move the constant to the other side. x = ${(-constantSide2.coefficient) / xElementSide2.coefficient}")
                return Solution((-constantSide2.coefficient) / xElementSide2.coefficient).addSteps(steps)
            }

           // When they are on opposite sides, c = ax gives x = c / a. For "2x+3=x+3" this branch
           // gets 1x on the left and 0.0 on the right, so x = 0.
           return if (constantSide1 != null && xElementSide2 != null){
                steps.add("Now that the equation is simplified, divide both sides by the coefficient of x, $xElementSide2. x = ${(constantSide1.coefficient) / xElementSide2.coefficient}")
                Solution((constantSide1.coefficient) / xElementSide2.coefficient).addSteps(steps)
            }else if (constantSide2 != null && xElementSide1 != null){
                steps.add("Now that the equation is simplified, divide both sides by the coefficient of x, $xElementSide1. x = ${(constantSide2.coefficient) / xElementSide1.coefficient}")
                Solution((constantSide2.coefficient) / xElementSide1.coefficient).addSteps(steps)
            }else {
                steps.add("The equation has no solutions.")
                Solution().addSteps(steps)
            }

        } else if (power == 2.0) {
            // Every term is brought to the left so the equation reads a x² + b x + c = 0.
            steps.add("Starting with quadratic (degree-2) equation $normalizedEquation.")
            var x2ElementSide1 = side1Elements.firstOrNull { it is SecondDegree } as SecondDegree?
            if (x2ElementSide1 == null) {
                if (side2Elements.none { it is SecondDegree }) throw IllegalArgumentException("no $squared")
            }
            var xElementSide1 = side1Elements.firstOrNull { it is FirstDegree } as FirstDegree?
            var constantSide1 = side1Elements.firstOrNull { it is Constant } as Constant?
            var x2ElementSide2 = side2Elements.firstOrNull { it is SecondDegree } as SecondDegree?
            if (x2ElementSide2 == null) {
                if (side1Elements.none { it is SecondDegree }) throw IllegalArgumentException("no $squared")
            }
            var xElementSide2 = side2Elements.firstOrNull { it is FirstDegree } as FirstDegree?
            var constantSide2 = side2Elements.firstOrNull { it is Constant } as Constant?

            if (constantSide1 != null && constantSide2 != null) {
                // A zero right-hand term is left in place instead of being subtracted, and it adds
                // nothing to the coefficients used below.
                if (constantSide2.coefficient != 0.0) {
                    steps.add("Simplify: subtract $constantSide2 from both sides.")
                    constantSide1 = (constantSide1 - constantSide2) as Constant
                    constantSide2 = null
                }
            }

            if (xElementSide1 != null && xElementSide2 != null) {
                if (xElementSide2.coefficient != 0.0) {
                    steps.add("Simplify: subtract $xElementSide2 from both sides.")
                    xElementSide1 = (xElementSide1 - xElementSide2) as FirstDegree
                    xElementSide2 = null
                }
            }
            if (x2ElementSide1 != null && x2ElementSide2 != null) {
                if (x2ElementSide2.coefficient != 0.0) {
                    steps.add("Simplify: subtract $x2ElementSide2 from both sides.")
                    x2ElementSide1 = (x2ElementSide1 - x2ElementSide2) as SecondDegree
                    x2ElementSide2 = null
                }
            }

            // Terms that exist only on the right are negated onto the left.
            if (x2ElementSide1 == null && x2ElementSide2 != null) {
                steps.add("Simplify: move $x2ElementSide2 from right side to left side.")
                x2ElementSide1 = SecondDegree(-x2ElementSide2.coefficient)
                x2ElementSide2 = null
            }
            if (xElementSide1 == null && xElementSide2 != null) {
                steps.add("Simplify: move $xElementSide2 from right side to left side.")
                xElementSide1 = FirstDegree(-xElementSide2.coefficient)
                xElementSide2 = null
            }
            if (constantSide1 == null && constantSide2 != null) {
                steps.add("Simplify: move $constantSide2 from right side to left side.")
                constantSide1 = Constant(-constantSide2.coefficient)
                constantSide2 = null
            }

            // x2ElementSide1 is non-null here because one side had a squared term and the moves
            // above put it on the left. a = 0 would divide by zero in the formula.
            if (x2ElementSide1!!.coefficient == 0.0) throw IllegalArgumentException("no actual $squared")

            // For x^2+-x+-2 = 0, a = 1, b = -1 and c = -2, so the discriminant is 1 + 8 = 9, x1 =
            // (1 + 3) / 2 = 2 and x2 = (1 - 3) / 2 = -1. A missing b or c counts as 0.
            val formulaX1 = { a: Double, b: Double, c: Double -> (-b + sqrt(b * b - 4 * a * c)) / (2 * a) }
            val formulaX2 = { a: Double, b: Double, c: Double -> (-b - sqrt(b * b - 4 * a * c)) / (2 * a) }

            steps.add("The quadratic formula: (-b +- sqrt(b^2-4ac))/2a for polynomial a$squared + bx + c")

            val x1 = formulaX1(x2ElementSide1.coefficient, xElementSide1?.coefficient
                    ?: 0.0, constantSide1?.coefficient
                    ?: 0.0)
            val x2 = formulaX2(x2ElementSide1.coefficient, xElementSide1?.coefficient
                    ?: 0.0, constantSide1?.coefficient
                    ?: 0.0)

            // A negative discriminant makes sqrt return NaN, which is how the no-real-roots case
            // is detected.
            if (x1.isNaN() || x2.isNaN()) {
                steps.add("No real solutions.")
                return Solution(degree = 2, extraInfo = "a = ${x2ElementSide1.coefficient}, b = ${xElementSide1?.coefficient
                        ?: 0}, c = ${constantSide1?.coefficient ?: 0}").addSteps(steps)
            }

            // A zero discriminant makes both formulas equal, so a single root is reported.
            return if (x1 == x2) {
                steps.add("x = $x1")
                Solution(x1, degree = 2, extraInfo = "a = ${x2ElementSide1.coefficient}, b = ${xElementSide1?.coefficient
                        ?: 0}, c = ${constantSide1?.coefficient ?: 0}").addSteps(steps)
            } else {
                steps.add("x = $x1 or x = $x2")
                Solution(x1, x2, 2, "a = ${x2ElementSide1.coefficient}, b = ${xElementSide1?.coefficient
                        ?: 0}, c = ${constantSide1?.coefficient ?: 0}").addSteps(steps)
            }
        } else throw IllegalArgumentException("${power}th degree polynomials are NYI!")
    }


    /**
     * Takes z = a + bi and returns Γ(z) as (real, imaginary), with an imaginary part at or below
     * epsilon set to zero. For real part below 0.5 it uses π / (sin(πz) · Γ(1 - z)); the recursive
     * call has real part above 0.5, so the recursion goes one level deep.
     */
    @JvmStatic
    fun gamma(a: Double, b: Double): Pair<Double, Double> {
        val p = arrayOf(
                676.5203681218851,
                -1259.1392167224028,
                771.3234287776531,
                -176.61502916214059,
                12.507343278686905,
                -0.13857109526572012,
                9.9843695780195716e-6,
                1.5056327351493116e-7
        )

        var a = a
        val pi = Math.PI
        val y: Pair<Double, Double>
        // sine(πa, πb) is sin(πz) for the complex z = a + bi.
        if (a < 0.5) y = div(pi, mult(sine(pi * a, pi * b), gamma(1 - a, -b)))
        else {
            a -= 1
            var x = Pair(0.99999999999980993, 0.0)
            // After the shift a -= 1, this accumulates the leading constant plus p[i] / (a + 1 +
            // i, b) for each of the eight table entries.
            p.indices.forEach { x = add(x, div(p[it], Pair(a + 1 + it, b))) }
            val t = Pair(a + p.size - 0.5, b)
            // With t = z + 7.5, where 7.5 comes from a + 8 - 0.5, the result is the series times
            // sqrt(2π) · t^(z+0.5) · e^(-t). For example, gamma(5.0, 0.0).first is close to 24.
            y = mult(x, mult(mult(sqrt(2 * pi), pow(t, Pair(a + 0.5, b))), exp(negate(t))))
        }
        return dropImag(y)
    }

    private fun dropImag(a: Pair<Double, Double>): Pair<Double, Double> {
        return if (Math.abs(a.second) <= epsilon) {
            Pair(a.first, 0.0)
        } else a
    }

    /**
     * dx is about 1e-8. By default it uses the central difference (f(x + dx) - f(x - dx)) / (2dx),
     * which gives 4 for x² at x = 2. With round = true it uses the forward difference rounded to
     * the nearest whole number.
     */
    @JvmStatic
    fun getDerivativeForArbitraryFunction(function: Function, round: Boolean = false): Function {
        val dx = 9.999339134481033 / 10.0.pow(9.0)
        return DerivativeFunction(function, { x: Double -> if (round) Math.round((function(x + dx) - function(x)) / dx).toDouble() else (function(x + dx) - function(x - dx)) / (2 * dx) })
    }

    /**
     * The same StepByStep list is passed down through every recursive call, and the header line is
     * added only while that list is empty.
     */
    fun limAsXGoesTo(rationalFunction: RationalFunction, n: Double = 0.0, steps: StepByStep = StepByStep()): Solution {

        if (steps.isEmpty()) steps.add("lim as x->$n { $rationalFunction }")
        try {
            // Returns the direct value when the denominator is non-zero and the value is finite.
            // A zero denominator under a non-zero numerator diverges. Otherwise L'Hôpital's rule
            // recurses on the ratio of derivatives, with no depth limit.
            return if (rationalFunction.denominator(n) != 0.0
                    && !(rationalFunction(n)).isNaN() && !(rationalFunction(n)).isInfinite()) {
                steps.add("Plugging $n into ${if (rationalFunction.toString() == "y = 0.0 + ()/()") "the function now" else rationalFunction.toString()} gives ${rationalFunction(n)}.")
                Solution(rationalFunction(n), degree = null).addSteps(steps)
            } else if (rationalFunction.denominator(n) == 0.0 && Math.abs(rationalFunction.numerator(n)) > epsilon) {
                steps.add("Denominator is 0 but numerator is ${rationalFunction.numerator(n)}, so the limit diverges.")
                Solution(degree = null).addSteps(steps)
            } else {

                steps.add("Denominator is 0, L'Hopital's rule on ${if (rationalFunction.toString() == "y = 0.0 + ()/()") "the function" else rationalFunction.toString()}. Same as the ratio between the derivatives. ")

                // For sin(x)/x at 0, both parts are 0 at 0, so this recursion takes cos(x) over 1.
                // The denominator is then 1 and the returned limit is 1.
                limAsXGoesTo(RationalFunction(getDerivativeForArbitraryFunction(rationalFunction.numerator), getDerivativeForArbitraryFunction(rationalFunction.denominator)), n, steps)
            }
        } catch (exc: Exception) {
            // When evaluation throws, the ratio of the derivatives at n is tried directly before
            // falling back to further recursion.
            val value = getDerivativeForArbitraryFunction(rationalFunction.numerator)(n) / getDerivativeForArbitraryFunction(rationalFunction.denominator)(n)
            return if (rationalFunction.denominator(n) != 0.0 && !value.isNaN() && !(rationalFunction(n)).isInfinite()) {
                steps.add("Plugging $n into ${if (rationalFunction.toString() == "y = 0.0 + ()/()") "the function now" else rationalFunction.toString()} gives ${rationalFunction(n)}.")
                Solution(value, degree = null).addSteps(steps)
            } else {

                steps.add("Denominator is 0, L'Hopital's rule on ${if (rationalFunction.toString() == "y = 0.0 + ()/()") "the function" else rationalFunction.toString()}. Same as the ratio between the derivatives. ")

                limAsXGoesTo(RationalFunction(getDerivativeForArbitraryFunction(rationalFunction.numerator), getDerivativeForArbitraryFunction(rationalFunction.denominator)), n, steps)

            }
        }
    }

    /**
     * Returns an Integral whose integrate(lower, upper) is a left-endpoint sum with a fixed step
     * of about 1e-8. Integrating over [1, 2] therefore calls the function about 1e8 times.
     */
    fun indefiniteIntegral(function: Function): Integral {

        val dx = 9.999999936267391 / 10.0.pow(9.0)

        return Integral(function) { lowerBound: Double, upperBound: Double ->
            var sum = 0.0
            var x = lowerBound
            // With lower ≥ upper the loop does not run and the sum is 0.0.
            while (x < upperBound) {
                sum += function(x) * dx
                x += dx
            }
            sum
        }

    }

    /**
     * The integral from 0 to x that indefiniteIntegral computes, negative x included.
     */
    internal fun antiderivative(function: Function): Function {
        val integral = indefiniteIntegral(function)
        // Negative x integrates from x up to 0 and flips the sign, because integrate with bounds
        // in reverse order returns 0.
        return ArbitraryFunction({ x -> if (x < 0) -integral.integrate(x, 0.0) else integral.integrate(0.0, x) }, "integral of $function", function)
    }

    /**
     * Nudges dx by random steps below 1e-19 until the numeric integral of 3x² over [1, 2] equals
     * 7.0 exactly, printing each try. There is no iteration limit, and it returns only on exact
     * equality or through the break.
     */
    @JvmStatic
    private fun findBestDxForIntegral(): Double {

        val x1 = 1.0
        val x2 = 2.0
        val expectedValue = 7.0
        var dx = 0.00000001
        val derivative = {
            indefiniteIntegral(ArbitraryFunction({ value: Double -> 3 * value * value }, "3x^2")).integrate(1.0, 2.0)
        }

        while (derivative() != expectedValue) {
            val deriv = derivative()
            // The condition above leaves out equality, so the break is reached only when deriv is
            // NaN.
            if (deriv > expectedValue && deriv != 0.0) dx -= 1e-19 * Math.random()
            else if (deriv < expectedValue || deriv == 0.0) dx += 1e-19 * Math.random()
            else break
            println("$dx = $deriv")
        }

        return dx
    }

    /**
     * Like findBestDxForIntegral, but the steps are below 1e-15 and the target is a forward
     * difference of x² at 2 equal to 4.0 exactly.
     */
    @JvmStatic
    private fun findBestDxForDerivative(): Double {
        val x = 2.0
        val expectedValue = 4.0
        var dx = 0.00000001
        val function = { value: Double -> value * value }
        val derivative = {
            (function(x + dx) - function(x)) / dx
        }
        while (derivative() != expectedValue) {
            val deriv = derivative()
            if (deriv > expectedValue && deriv != 0.0) dx -= 0.000000000000001 * Math.random()
            else if (deriv < expectedValue || deriv == 0.0) dx += 0.000000000000001 * Math.random()
            else break
            println("$dx = $deriv")
        }

        return dx
    }

    /**
     * x1 and x2 are the roots; a null degree means the result came from limAsXGoesTo. x1 alone is
     * used for one root, and both null means no solution.
     */
    data class Solution(val x1: Double? = null, val x2: Double? = null, val degree: Int? = 1, val extraInfo: String? = null, val steps: StepByStep? = null) {
        val hasNoSolutions: Boolean
            get() = x1 == null && x2 == null

        /**
         * Each case prints the roots, the degree and the extra information in parentheses, then
         * "Step by step solution:" followed by the numbered steps when steps is set.
         */
        override fun toString(): String {

            return if (x1 == null && x2 == null) "No solution. ${if (degree != null) "Degree $degree " else ""}${if (extraInfo != null) " ($extraInfo)" else ""}\n" + if(steps != null)  "Step by step solution: \n" + steps else ""
            else if (x1 != null && x2 != null) "($x1, $x2) " + "${if (degree != null) "Degree $degree " else ""}${if (extraInfo != null) " ($extraInfo)" else ""}\n" + if(steps != null)  "Step by step solution: \n" + steps else ""
            else if (x1 != null && x2 == null) "($x1) " + "${if (degree != null) "Degree $degree " else ""}${if (extraInfo != null) " ($extraInfo)" else ""}\n" + if(steps != null)  "Step by step solution: \n" + steps else ""
            else if (x1 == null && x2 != null) "($x2) " + "${if (degree != null) "Degree $degree " else ""}${if (extraInfo != null) " ($extraInfo)" else ""}\n" + if(steps != null)  "Step by step solution: \n" + steps else ""
            else super.toString()
        }


        /**
         * The data-class copy holds the same StepByStep object, so later additions to that list
         * also appear in the returned Solution.
         */
        fun addSteps(steps: StepByStep): Solution{
            return this.copy(steps = steps)
        }

    }

    /**
     * Wraps a numeric derivative and keeps the function it came from, so getIndefiniteIntegral
     * returns that function instead of integrating numerically.
     */
    class DerivativeFunction(val origFunction: Function, function: (Double) -> Double) : Function(function) {
        override fun getRoots(): Solution = throw Exception()

        override fun getDerivative(): Function = throw Exception("To prevent overflows!")

        override fun getIndefiniteIntegral(): Function = origFunction

        override fun toString() = ""
    }

    /**
     * f is the definite-integral routine supplied by indefiniteIntegral; both invoke forms go
     * through integrate.
     */
    class Integral(val origFunction: Function, private val f: (Double, Double) -> Double) {

        operator fun invoke(x1: Double, x2: Double): Double {
            return integrate(x1, x2)
        }

        /**
         * The sum runs from 0 to x, so any x ≤ 0 gives just origFunction(0.0).
         */
        operator fun invoke(x: Double): Double {
            return integrate(0.0, x) + origFunction(0.0)
        }

        fun integrate(lowerBound: Double, upperBound: Double): Double {
            return f(lowerBound, upperBound)
        }
    }

    /**
     * Every MutableList call goes to steps. toString numbers the entries from 1, so ["a", "b"]
     * prints as "1. a\n2. b\n".
     */
    class StepByStep(val steps: MutableList<String> = mutableListOf()): MutableList<String> by steps {

        override fun toString(): String {
            val string = StringBuilder()
            steps.indices.forEach {
                string.append("${it + 1}. ${steps[it]}\n")
            }

            return string.toString()
        }
    }

    /**
     * A single polynomial term. solveForX casts the result of minus back to the concrete class, so
     * minus must return the receiver's class.
     */
    interface INumber {
        operator fun minus(iNumber: INumber): INumber
        val degree: Double
        val coefficient: Double
    }

    class Constant(override val coefficient: Double) : INumber {
        override val degree: Double
            get() = 0.0

        override fun minus(iNumber: INumber): INumber {
            if (iNumber is Constant) return Constant(coefficient - iNumber.coefficient)
            else throw IllegalArgumentException("minus only takes argument of same power!")
        }

        override fun toString(): String {
            return "$coefficient"
        }
    }

    class FirstDegree(override val coefficient: Double) : INumber {
        override val degree: Double
            get() = 1.0

        override fun minus(iNumber: INumber): INumber {
            if (iNumber is FirstDegree) return FirstDegree(coefficient - iNumber.coefficient)
            else throw IllegalArgumentException("minus only takes argument of same power!")
        }

        override fun toString(): String {
            return "${coefficient}x"
        }
    }

    class SecondDegree(override val coefficient: Double) : INumber {
        override val degree: Double
            get() = 2.0

        override fun minus(iNumber: INumber): INumber {
            if (iNumber is SecondDegree) return SecondDegree(coefficient - iNumber.coefficient)
            else throw IllegalArgumentException("minus only takes argument of same power!")
        }

        override fun toString(): String {
            return "$coefficient$squared"
        }
    }

    /**
     * Accepts any term with an equal degree, so subtracting a SecondDegree from a degree-2.0
     * NthDegree gives an NthDegree.
     */
    class NthDegree(override val degree: Double, override val coefficient: Double) : INumber {
        override fun minus(iNumber: INumber): INumber {
            if (iNumber.degree == degree || (iNumber is NthDegree && iNumber.degree == degree)) return NthDegree(degree, coefficient - iNumber.coefficient)
            else throw IllegalArgumentException("minus only takes argument of same power!")
        }

        override fun toString(): String {
            return "${coefficient}x^$degree"
        }
    }

    /**
     * The first parameter is the left operand in the source text. "log" takes the base first, so
     * log(2, 8) = 3; ":" and "÷" divide, and "×" multiplies.
     */
    val operatorsWithTwoArguments = mapOf(
            Pair("aaaaaaaa", { a: Double, _: Double -> a }),
            Pair("+", { a: Double, b: Double -> a + b }),
            Pair("-", { a: Double, b: Double -> a - b }),
            Pair("\u2212", { a: Double, b: Double -> a - b }),
            Pair("*", { a: Double, b: Double -> a * b }),
            Pair("/", { a: Double, b: Double -> a / b }),
            Pair(":", { a: Double, b: Double -> a / b }),
            Pair("\u00D7", { a: Double, b: Double -> a * b }),
            Pair("\u00F7", { a: Double, b: Double -> a / b }),
            Pair("^", { a: Double, b: Double -> a.pow(b) }),
            Pair("min", { a: Double, b: Double -> Math.min(a, b) }),
            Pair("max", { a: Double, b: Double -> Math.max(a, b) }),
            Pair("log", { a: Double, b: Double -> ln(b) / ln(a) })
    )

    /**
     * "fact" is gamma(x + 1), so fact of 4 gives about 24. Both fact and gamma keep only the real
     * part.
     */
    val operatorsWithOneArgument = mapOf(
            Pair("aaaaaaaa", { x: Double -> x }),
            Pair("sqrt", { x: Double -> sqrt(x) }),
            Pair("tan", { x: Double -> tan(x) }),
            Pair("sin", { x: Double -> sin(x) }),
            Pair("cos", { x: Double -> cos(x) }),
            Pair("sec", { x: Double -> 1 / cos(x) }),
            Pair("csc", { x: Double -> 1 / sin(x) }),
            Pair("cot", { x: Double -> 1 / tan(x) }),
            Pair("atan", { x: Double -> atan(x) }),
            Pair("asin", { x: Double -> asin(x) }),
            Pair("acos", { x: Double -> acos(x) }),
            Pair("ln", { x: Double -> ln(x) }),
            Pair("log10", { x: Double -> log10(x) }),
            Pair("fact", { x: Double -> gamma(x + 1, 0.0).first }),
            Pair("gamma", { x: Double -> gamma(x, 0.0).first }),
            Pair("abs", { x: Double -> Math.abs(x) })
    )


    /**
     * A higher number binds tighter in toReversePolishNotation. Named functions sit at 4, min and
     * max at 5, and fact and gamma at 6, so they are popped before any lower-precedence operator
     * is pushed.
     */
    val operatorPrecendence = mapOf(
            Pair("aaaaaaaa", 0),
            Pair("+", 1),
            Pair("-", 1),
            Pair("\u2212", 1),
            Pair("*", 2),
            Pair("/", 2),
            Pair(":", 2),
            Pair("\u00D7", 2),
            Pair("\u00F7", 2),
            Pair("^", 3),
            Pair("sqrt", 4),
            Pair("tan", 4),
            Pair("sin", 4),
            Pair("cos", 4),
            Pair("sec", 4),
            Pair("csc", 4),
            Pair("cot", 4),
            Pair("atan", 4),
            Pair("asin", 4),
            Pair("acos", 4),
            Pair("min", 5),
            Pair("max", 5),
            Pair("log", 4),
            Pair("ln", 4),
            Pair("log10", 4),
            Pair("fact", 6),
            Pair("gamma", 6),
            Pair("abs", 4)
    )

    /**
     * parseReversePolishNotation uses these counts to pick the operator map, and both parsers pass
     * the keys to retokenize.
     */
    val operatorArgumentCount = mapOf(
            Pair("aaaaaaaa", 0),
            Pair("+", 2),
            Pair("-", 2),
            Pair("\u2212", 2),
            Pair("*", 2),
            Pair("/", 2),
            Pair(":", 2),
            Pair("\u00D7", 2),
            Pair("\u00F7", 2),
            Pair("^", 2),
            Pair("sqrt", 1),
            Pair("tan", 1),
            Pair("sin", 1),
            Pair("cos", 1),
            Pair("sec", 1),
            Pair("csc", 1),
            Pair("cot", 1),
            Pair("atan", 1),
            Pair("asin", 1),
            Pair("acos", 1),
            Pair("min", 2),
            Pair("max", 2),
            Pair("log", 2),
            Pair("ln", 1),
            Pair("log10", 1),
            Pair("fact", 1),
            Pair("gamma", 1),
            Pair("abs", 1)
    )

    // Complex arithmetic on (real, imaginary) pairs

    fun div(c: Double, pair: Pair<Double, Double>): Pair<Double, Double> {
        // c / z is computed as c times the conjugate of z over |z|², so div(1.0, (0, 1)) gives (0,
        // -1). For z = (0, 0) the division by zero yields NaN.
        return Pair(c * pair.first / (abs(pair.first, pair.second) * abs(pair.first, pair.second)), -c * pair.second / (abs(pair.first, pair.second) * abs(pair.first, pair.second)))
    }

    fun mult(c: Double, pair: Pair<Double, Double>): Pair<Double, Double> {
        return Pair(c * pair.first, c * pair.second)
    }


    fun add(a: Pair<Double, Double>, b: Pair<Double, Double>): Pair<Double, Double> {
        return Pair(a.first + b.first, a.second + b.second)
    }

    fun pow(a: Pair<Double, Double>, b: Pair<Double, Double>): Pair<Double, Double> {
        // z^w is exp(w · log z) on the principal branch, using log below.
        return exp(mult(log(a), b))
    }

    fun log(a: Pair<Double, Double>): Pair<Double, Double> {
        // Returns (ln|z|, arg z), with atan2 placing the angle in (-π, π].
        return Pair(ln(abs(a.first, a.second)), atan2(a.second, a.first))
    }

    fun abs(a: Double, b: Double): Double {
        return sqrt(a * a + b * b)
    }

    fun exp(a: Pair<Double, Double>): Pair<Double, Double> {
        // e^(a + bi) is e^a (cos b + i sin b).
        return Pair(exp(a.first) * cos(a.second), exp(a.first) * sin(a.second))
    }

    fun mult(a: Pair<Double, Double>, b: Pair<Double, Double>): Pair<Double, Double> {
        // (a + bi)(c + di) = (ac - bd) + (ad + bc)i.
        return Pair(a.first * b.first - a.second * b.second, a.first * b.second + a.second * b.first)
    }

    fun negate(a: Pair<Double, Double>): Pair<Double, Double> {
        return Pair(-a.first, -a.second)
    }

    /**
     * Computes sin(a + bi) = sin a cosh b + i cos a sinh b, building each hyperbolic part as half
     * the sum or difference of e^b and e^(-b).
     */
    fun sine(a: Double, b: Double): Pair<Double, Double> {
        val eb = exp(b)
        val enb = 1 / eb
        val sina = sin(a)
        val cosa = cos(a)
        val re1 = enb * sina * 1 / 2
        val re2 = eb * sina * 1 / 2
        val im1 = enb * cosa * -1 / 2 // (-i)
        val im2 = eb * cosa * 1 / 2

        return Pair(re1 + re2, im1 + im2)
    }
}
