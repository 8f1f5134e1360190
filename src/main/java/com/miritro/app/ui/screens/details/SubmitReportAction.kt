/*
 * Sends a user report about a piece of content, optionally tied to a season and episode, through
 * ApiClient. The outcome is logged with Telemetry.reportUser, and a success flag plus a message go
 * to onResult through DetailsViewModel.postReportResult. Every path other than cancellation logs
 * telemetry once and posts exactly one result. Cancellation is rethrown with neither.
 */
package com.miritro.app.ui.screens.details

import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import app.telemetry.Telemetry
import com.miritro.app.models.ReportRequest
import kotlinx.coroutines.CancellationException

internal class SubmitReportAction(
    private val contentId: String,
    private val contentType: String,
    private val reason: String,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
    private val onResult: (Boolean, String) -> Unit,
    private val viewModel: DetailsViewModel
) {
    suspend fun run() {
        try {
            val response = ApiClient.apiService.submitReport(
                ReportRequest(
                    contentId = contentId,
                    contentType = contentType,
                    reason = reason,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber
                )
            )
            val body = response.body()
            // A missing body or a null success field counts as success. For example, HTTP 200 with
            // success=false is a failure, while HTTP 200 with an empty body is a success.
            val success = response.isSuccessful && body?.success != false
            Telemetry.reportUser(
                contentId = contentId,
                contentType = contentType,
                reason = reason,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                success = success
            )
            if (success) {
                DetailsViewModel.postReportResult(onResult, viewModel, true, "Problema reportado. Obrigado.")
            } else {
                // The message comes from the body, then from the error body, and is translated
                // with a fixed fallback text.
                DetailsViewModel.postReportResult(
                    onResult,
                    viewModel,
                    false,
                    ErrorMessages.translateMessage(
                        body?.message ?: ErrorMessages.errorBodyMessage(response),
                        "Não foi possível enviar o report."
                    )
                )
            }
        } catch (error: CancellationException) {
            // CancellationException is also a Throwable, so it must be caught first to avoid
            // reporting a cancelled request as a failure.
            throw error
        } catch (error: Throwable) {
            // Any other throwable, such as a network error, is logged and posted as a failure with
            // its own message.
            Telemetry.reportUser(
                contentId = contentId,
                contentType = contentType,
                reason = reason,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                success = false
            )
            DetailsViewModel.postReportResult(
                onResult,
                viewModel,
                false,
                ErrorMessages.throwableMessage(error)
            )
        }
    }
}
