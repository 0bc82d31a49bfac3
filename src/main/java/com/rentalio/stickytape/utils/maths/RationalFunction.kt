package com.rentalio.stickytape.utils.maths

//Particularly, this is a function given by the quotient of two functions (a ratio)
class RationalFunction(val numerator: Function, val denominator: Function, val constant: Double = 0.0): Function(
    function = { i -> constant + numerator(i)/denominator(i) }
) {
    // A quotient can only be zero where its numerator is zero, so without a constant the roots
    // come from the numerator alone. With one, they are where numerator + constant * denominator
    // is zero.
    override fun getRoots(): MathsLib.Solution {
        return if (constant == 0.0) numerator.getRoots() else PolynomialFunction { numerator(it) + constant * denominator(it) }.getRoots()
    }

    override fun getDerivative(): Function {

        // Quotient rule, (g*f' - g'*f)/g^2, evaluated on every call. The constant drops out
        // because its derivative is zero.
        return ArbitraryFunction(
            function = {
                (denominator.invoke(it)*numerator.getDerivative()(it) -
                        denominator.getDerivative()(it) * numerator.invoke(it))/
                        (denominator.invoke(it)*denominator.invoke(it))
            },
            string = "derivative of $this"
        )
    }

    override fun getIndefiniteIntegral(): Function = MathsLib.antiderivative(this)

    override fun toString(): String {
        // The "y = " prefixes are stripped so both parts nest inside a single equation.
        return "y = $constant + (${numerator.toString().replace("y = ", "").trim()})/(${denominator.toString().replace("y = ", "").trim()})"
    }
}
