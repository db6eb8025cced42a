/*
 * A single-method function type, so a Kotlin lambda can be passed wherever one is expected.
 */
package generator

/** Gives the value after [value], or null to end the sequence; whoever builds the sequence hands it in. */
fun interface NextValueFunction {
    fun invoke(value: Any): Any?
}
