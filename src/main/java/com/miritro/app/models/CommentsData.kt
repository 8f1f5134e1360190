/*
 * Comment and reply lists plus pagination, where each field may be null.
 */
package com.miritro.app.models

data class CommentsData(
    val comments: List<Comment>?,
    val replies: List<Comment>?,
    val pagination: Pagination?
)
