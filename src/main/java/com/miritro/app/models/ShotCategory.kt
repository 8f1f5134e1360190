/*
 * Pairs a shot category slug with its name, both required strings.
 */
package com.miritro.app.models

data class ShotCategory(val slug: String, val name: String)
