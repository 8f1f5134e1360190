package mq

/**
 * Reads single values; structures are read through the [c_2] returned by [a].
 */
public interface e_2 {
    public fun F(): Byte

    public fun o(): Short

    public fun i(): Int

    public fun m(): Long

    public fun p(): Float

    public fun r(): Double

    public fun s(): Boolean

    public fun t(): Char

    public fun w(): String

    public fun l(descriptor: lq.f_2): Int

    public fun y(): Boolean

    /**
     * Declared as Nothing?, so a normal return can only be null.
     */
    public fun k(): Nothing?

    // Lets the deserializer read its value from this decoder.
    public fun <T> a(deserializer: jq.a_2<T>): T = deserializer.b(this)

    public fun a(descriptor: lq.f_2): c_2

    /**
     * Returns an e_2 rather than a c_2, so the value is read through the single-value methods.
     */
    public fun A(descriptor: lq.f_2): e_2
}
