/*
 * Wraps requestFollowFromNetwork as a function value that forwards a possibly null string.
 */
package app.ui.community

internal class RequestFollowReference(
    @JvmField
    internal val viewModel: CommunityViewModel,
) : (String?) -> Unit {
    override operator fun invoke(it: String?) {
        this.viewModel.requestFollowFromNetwork(it)
    }
}
