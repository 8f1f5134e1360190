/*
 * Runs the replace-a-mirror step of the home screen's domain warning dialog and writes its outcome
 * straight into the dialog's shared state. It must be called from a coroutine. isVerifyingDomain
 * is cleared on every path, including an exception, which still propagates to the caller.
 */
package com.miritro.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.testDomainConnectivity

/**
 * Checks that the new domain answers, then makes it the live mirror for editTarget's brand
 * (vegamovies or rogmovies) and takes the brand off the warning list; the dialog closes when the
 * list empties. Failures are shown under the field.
 */
internal suspend fun verifyDomainAndUpdate(
    url: String,
    editTarget: Pair<String, String>,
    context: Context,
    isVerifyingDomain: MutableState<Boolean>,
    failedDomainsAlertList: MutableState<List<Pair<String, String>>>,
    selectedDomainForEdit: MutableState<Pair<String, String>?>,
    showDomainWarningDialog: MutableState<Boolean>,
    domainVerificationError: MutableState<String?>
) {
    try {
        // Destructures the check into a success flag and a message; the message is shown only on
        // failure.
        val (ok, message) = testDomainConnectivity(url)
        // A failed check returns before any engine state changes, and the list and selection are
        // left as they were.
        if (!ok) {
            domainVerificationError.value = "Domain check failed: $message"
            return
        }
        // The source key is chosen by a case-insensitive substring test on the pair's brand
        // string. Any brand that fails the test goes to the second key.
        val sourceKey = if (editTarget.first.contains("vega", ignoreCase = true)) "vegamovies" else "rogmovies"
        // A false result from the engine leaves the list and selection unchanged and only shows
        // the error.
        if (!MiritroEngine.updateScraperDomainLive(sourceKey, url, context)) {
            domainVerificationError.value = "Invalid domain URL"
            return
        }
        // Removal compares the whole pair, so only the exact (brand, domain) entry that was edited
        // leaves the list.
        failedDomainsAlertList.value = failedDomainsAlertList.value.filter { it != editTarget }
        // Clearing the selection ends the edit and lets outside taps dismiss the dialog again.
        selectedDomainForEdit.value = null
        // The dialog closes only when no failed mirrors remain; otherwise it stays open for the
        // next one.
        if (failedDomainsAlertList.value.isEmpty()) showDomainWarningDialog.value = false
    } finally {
        // Runs after every return above and after an exception, so the busy state never stays on.
        isVerifyingDomain.value = false
    }
}
