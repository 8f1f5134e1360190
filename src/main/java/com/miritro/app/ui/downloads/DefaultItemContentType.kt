/*
 * Function object that reports a null content type for any item passed to it.
 */
package com.miritro.app.ui.downloads

private object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
