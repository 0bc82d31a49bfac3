/*
 * Builds a Function that multiplies its factors' values at a point, starting the fold from 1.0 so
 * an empty list evaluates to 1.0. Roots come from the factors' roots, and the derivative is built
 * with the product rule as a sum of new ProductFunctions. The integral is left to
 * MathsLib.antiderivative.
 */
package com.rentalio.stickytape.utils.maths

class ProductFunction(val elements: List<Function>, val constant: Double = 0.0) : Function(
    function = { i: Double -> elements.fold(1.0) { product, element -> product * element.invoke(i)} }) {

    // A product is zero where a factor is; beyond two roots, all of them are listed in extraInfo.
    override fun getRoots(): MathsLib.Solution {
        // Each factor supplies only its x1 and x2; nulls are dropped and repeats merged, so
        // factors with roots 0, 2 and 0 give [0.0, 2.0].
        val roots = elements.flatMap { it.getRoots().let { solution -> listOfNotNull(solution.x1, solution.x2) } }.distinct()
        return MathsLib.Solution(roots.getOrNull(0), roots.getOrNull(1), null, if (roots.size > 2) "roots: ${roots.joinToString()}" else null)
    }

    override fun getDerivative(): Function {

        // Product rule: for factors [f, g], this builds f'·g and g'·f.
        val all = elements.indices.map { i ->
            val others = elements.filterIndexed { j, _ -> i != j }
            return@map ProductFunction(listOf(elements[i].getDerivative()) + others)
        }


        // The sum of the product-rule terms is evaluated pointwise, and this product is recorded
        // as its indefinite integral.
        return ArbitraryFunction({ x -> all.sumOf { it(x) } }, all.joinToString(" + "), indefIntegral = this)
    }

    override fun getIndefiniteIntegral(): Function = MathsLib.antiderivative(this)

    override fun toString(): String {
        return elements.joinToString("*")
    }

    // The companion lets ProductFunction be invoked on two Doubles as plain multiplication.
    companion object : (Double, Double) -> Double {
        override fun invoke(a: Double, b: Double) = a * b
    }
}
