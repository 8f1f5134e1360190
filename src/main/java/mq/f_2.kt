package mq

/**
 * Writes single values; structures are written through the [d_2] returned by [a] or [i].
 */
public interface f_2 {
    public fun c(): qq.b_2

    /**
     * i falls back to this unless it is overridden.
     */
    public fun a(descriptor: lq.f_2): d_2

    // The size is ignored by default.
    public fun i(descriptor: lq.f_2, collectionSize: Int): d_2 =
        a(descriptor)

    public fun m()

    public fun p(value: Boolean)

    public fun g(value: Byte)

    public fun n(value: Short)

    public fun z(value: Int)

    public fun l(value: Long)

    public fun s(value: Float)

    public fun f(value: Double)

    public fun u(value: Char)

    public fun C(value: String)

    public fun B(descriptor: lq.f_2, index: Int)

    /**
     * Returns an f_2, not a d_2, so the value is written with the single-value methods.
     */
    public fun h(descriptor: lq.f_2): f_2

    // Lets the serializer write the value to this encoder.
    public fun <T> x(serializer: jq.k_2<T>, value: T) {
        serializer.c(this, value)
    }
}
