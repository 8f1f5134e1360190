/*
 * One programme listing with string start and stop times; description and category default to
 * empty.
 */
package com.miritro.app.data.model

import java.io.Serializable

data class LiveTvProgram(
    val title: String,
    val startTime: String,
    val stopTime: String,
    val description: String = "",
    val category: String = ""
) : Serializable
