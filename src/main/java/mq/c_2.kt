/*
 * Every primitive accessor takes a descriptor and an element index. C returns an e_2 for reading
 * one value, and B takes a jq.a_2 deserializer plus a previousValue that defaults to null.
 */
package mq

/**
 * Reads the elements of a structure, each addressed by a descriptor and an element index.
 */
public interface c_2 {
    public fun c(): qq.b_2

    public fun b(descriptor: lq.f_2)

    /**
     * Only n and D have default bodies, so implementations must supply every other member.
     */
    public fun n(): Boolean = false

    public fun D(descriptor: lq.f_2): Int = -1

    public fun v(descriptor: lq.f_2): Int

    public fun f(descriptor: lq.f_2, index: Int): Byte

    public fun x(descriptor: lq.f_2, index: Int): Short

    public fun q(descriptor: lq.f_2, index: Int): Int

    public fun u(descriptor: lq.f_2, index: Int): Long

    public fun g(descriptor: lq.f_2, index: Int): Float

    public fun z(descriptor: lq.f_2, index: Int): Double

    public fun e(descriptor: lq.f_2, index: Int): Boolean

    public fun j(descriptor: lq.f_2, index: Int): Char

    public fun E(descriptor: lq.f_2, index: Int): String

    public fun C(descriptor: lq.f_2, index: Int): e_2

    public fun <T> B(
        descriptor: lq.f_2,
        index: Int,
        deserializer: jq.a_2<T>,
        previousValue: T? = null
    ): T
}
