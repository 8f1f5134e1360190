/*
 * Ends a domain test by clearing the testing flag and showing both sites' results, one per line.
 */
package com.miritro.app.ui.admin

import androidx.compose.runtime.MutableState

fun showDomainTestResult(vMsg: String, rMsg: String,
    isTestingDomains: MutableState<Boolean>, testResultText: MutableState<String>) {
    isTestingDomains.value = false
    testResultText.value = "VegaMovies: $vMsg\nRogMovies: $rMsg"
}
