/*
 * Growable int stack whose 3-int entries are sorted in place by first value, then by second value.
 * Pushes write three or four ints at the top, and pop removes single ints. sort runs a quicksort
 * that treats each group as one element, with swap moving whole groups.
 */
package sorting

import checks.ArrayAssertions

// Int stack whose entries can be sorted as triples, ordered by their first and then their second value.
internal class IntTripleStack(capacity: Int) {

    private var data = IntArray(capacity)
    private var size = 0

    /**
     * Compares the entries at offsets a and b; equal first values are decided by the second, and a
     * tie counts as less.
     */
    private fun isLess(a: Int, b: Int): Boolean {
        val d = data
        val ax = d[a]
        val bx = d[b]
        return ax < bx || (ax == bx && d[a + 1] <= d[b + 1])
    }

    // Partitions the entries of `step` ints around the entry at `end`.
    private fun partition(begin: Int, end: Int, step: Int): Int {
        // Lomuto scheme with stride step: i trails the last entry not above the pivot and starts
        // one entry before begin.
        var i = begin - step
        var j = begin
        while (j < end) {
            if (isLess(j, end)) {
                i += step
                swap(i, j)
            }
            j += step
        }
        i += step
        swap(i, end)
        return i
    }

    private fun quickSort(begin: Int, end: Int, step: Int) {
        if (begin < end) {
            val p = partition(begin, end, step)
            quickSort(begin, p - step, step)
            quickSort(p + step,   end, step)
        }
    }

    private fun grow(arr: IntArray): IntArray {
        return arr.copyOf(arr.size * 2).also { data = it }
    }

    private fun swap(i: Int, j: Int) {
        val d = data
        d.swapAt(i, j)
        d.swapAt(i + 1, j + 1)
        d.swapAt(i + 2, j + 2)
    }
    operator fun get(i: Int) = data[i]
    fun size()     = size
    fun isNotEmpty() = size != 0
    fun pop()      = data[--size]

    fun pushPoints(start: Int, radius: Int, values: Int) {
        val len = size
        var arr = data

        // Grows whenever len + 3 reaches the array size; example: capacity 6 with size 3 doubles
        // to 12 even though the entry would just fit.
        if (len + 3 >= arr.size)
            arr = grow(arr)

        // Example: start 10, radius 2 and values 5 store 15, 7 and 5.
        arr[  len] = start + values
        arr[len + 1] = radius + values
        arr[len + 2] = values
        size = len + 3
    }

    fun pushQuad(finish: Int, start: Int, radius: Int, values: Int) {
        val len = size
        var arr = data

        if (len + 4 >= arr.size)
            arr = grow(arr)

        arr[  len] = finish
        arr[len + 1] = start
        arr[len + 2] = radius
        arr[len + 3] = values
        size = len + 4
    }

    fun sort() {
        if (size % 3 != 0)
            ArrayAssertions.fail("Array size not a multiple of 3")

        val len = size
        if (len > 3)
            // end is the offset of the last entry, len - 3, not an exclusive bound.
            quickSort( 0, len - 3, 3)
    }

}
