/*
 * Walks up from a modifier node to find the nearest CacheEntry, whether it is a node in a chain or
 * nested among a DelegatingNode's delegates. The walk goes first through the node's own layout
 * node chain and then through each ancestor layout node. A node-kind bitmask lets it skip whole
 * chains and delegate subtrees that cannot hold a match. When an entry is found, the walk calls
 * its lookup with the node's layout coordinates and a bounds lambda. A detached node, or no match
 * at all, ends the call without doing anything.
 */
package nodes

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.requireLayoutCoordinates
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.unit.toSize

/**
 * Finds the nearest [CacheEntry] among the ancestors of a node and lets it look up the
 * node's layout coordinates. The bounds come from the given block or, failing that, from
 * the size of the coordinates while they are attached.
 */
abstract class AncestorLookup {
    companion object {
        @JvmStatic
        suspend fun lookupAncestor(node: DelegatableNode, block: (() -> Rect?)? = null) {
            // A detached node has no parent chain or layout node to walk, so it exits before any
            // require call can throw.
            if (!node.node.isAttached) return
            // Node kind bit of nodes that are or delegate to a CacheEntry.
            val mask = 524288
            check(node.node.isAttached) { "visitAncestors called on an unattached node" }
            // The search starts at the parent, so the node itself is never chosen, even when it is
            // a CacheEntry.
            var current: Modifier.Node? = node.node.parent
            var layout: LayoutNode? = node.requireLayoutNode()
            var entry: CacheEntry? = null
            search@ while (layout != null) {
                // The head's aggregate set covers every node in this layout node's chain. If the
                // bit is clear, the whole chain is skipped and the walk moves to the parent layout
                // node.
                if (layout.nodes.head.aggregateChildKindSet and mask != 0) {
                    while (current != null) {
                        // A node's kindSet includes the kinds of its delegates, so a set bit means
                        // this node or something it delegates to may match.
                        if (current.kindSet and mask != 0) {
                            var candidate: Modifier.Node? = current
                            var stack: MutableVector<Modifier.Node>? = null
                            while (candidate != null) {
                                if (candidate is CacheEntry) {
                                    entry = candidate
                                    break@search
                                }
                                // Example: the delegates are A (no bit), B (bit) and C (bit). B
                                // becomes the candidate at count 1. At count 2, B and then C are
                                // pushed and the candidate is cleared, so the pop below takes C
                                // first and B later. With exactly one match, the walk descends
                                // into it directly without the stack.
                                if (candidate.kindSet and mask != 0 && candidate is DelegatingNode) {
                                    var count = 0
                                    var delegate = candidate.delegate
                                    while (delegate != null) {
                                        if (delegate.kindSet and mask != 0) {
                                            count++
                                            if (count == 1) {
                                                candidate = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = mutableVectorOf()
                                                }
                                                if (candidate != null) {
                                                    stack.add(candidate)
                                                    candidate = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) continue
                                }
                                // Take the next delegate waiting on the stack.
                                candidate = if (stack == null || stack.isEmpty()) null else stack.removeAt(stack.size - 1)
                            }
                        }
                        // Parent links lead toward the chain's head. Reaching null ends this
                        // layout node's chain.
                        current = current.parent
                    }
                }
                layout = layout.parent
                // Each ancestor layout node is searched from its tail, in the same direction as
                // the first chain.
                current = layout?.nodes?.tail
            }
            if (entry == null) return
            val owner = node.requireLayoutCoordinates()
            entry.lookup(owner) {
                // The block's rectangle wins. If there is no block or it returns null, a 100×40
                // size gives Rect(0, 0, 100, 40), and detached coordinates give null. Attachment
                // is checked whenever this lambda runs, not once here.
                block?.invoke() ?: owner.takeIf { it.isAttached }?.size?.toSize()?.toRect()
            }
        }
    }
}
