/*
 * Renders the domain-failure section of the home screen, with one of two views depending on
 * whether the viewer is an admin. Admins first get a list of failed (name, URL) pairs, each with
 * an Edit button. Choosing one switches to an edit form. Its Verify & Update button checks the URL
 * prefix, raises the verifying flag and launches verifyDomainAndUpdate in the supplied coroutine
 * scope. All UI state lives in MutableState holders passed in by the caller, so this class keeps
 * none of its own and recomposes whenever those holders change. Other users see only a read-only
 * notice built from the failed names.
 */
package com.miritro.app.ui.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pairs in selectedDomainForEdit and failedDomainsAlertList are read as (name, URL). The first
 * element is shown as the label, and the second both prefills the input and appears as the red
 * detail line. The caller owns every holder and must keep the same instances across
 * recompositions, or typed input and the selection would be lost.
 */
internal class HomeScreenDomainSection(
    private val isAdmin: Boolean,
    private val selectedDomainForEdit: MutableState<Pair<String, String>?>,
    private val newDomainInputValue: MutableState<String>,
    private val domainVerificationError: MutableState<String?>,
    private val isVerifyingDomain: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val failedDomainsAlertList: MutableState<List<Pair<String, String>>>,
    private val showDomainWarningDialog: MutableState<Boolean>
) {
    /**
     * Being an operator invoke, an instance is rendered by calling it like a function inside a
     * composable, for example section().
     */
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxWidth()) {
            // isAdmin is a plain constructor value, not state, so changing the branch needs a new
            // instance rather than a recomposition.
            if (isAdmin) {
                // ADMIN: Editable Domain box
                Text("One or more scrapers are currently blocked, expired, or down. Enter a verified working domain to update the live system for all users.",
                    color = TextSecondary, fontSize = 12.sp, lineHeight = 17.sp)
                Spacer(Modifier.height(14.dp))

                // A non-null selection replaces the list with the edit form. Cancel sets it back
                // to null, which returns to the list.
                if (selectedDomainForEdit.value != null) {
                    // The !! is covered by the null check just above. domainPair is captured by
                    // the coroutine launched below, so it stays the verification target even if
                    // the selection changes while the check runs.
                    val domainPair = selectedDomainForEdit.value!!
                    Text("Updating: ${domainPair.first}", color = MiritroRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))

                    // Every keystroke clears the previous verification error, so a stale message
                    // never sits under newly typed input.
                    OutlinedTextField(
                        value = newDomainInputValue.value,
                        onValueChange = {
                            newDomainInputValue.value = it
                            domainVerificationError.value = null
                        },
                        label = { Text("e.g. https://mirror.example", fontSize = 12.sp) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = MiritroRed, unfocusedBorderColor = CinemaBorder, focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                        singleLine = true
                    )

                    if (domainVerificationError.value != null) {
                        Spacer(Modifier.height(6.dp))
                        // The ?: "" only satisfies the type, because the value was checked for
                        // null one line up.
                        Text(domainVerificationError.value ?: "", color = Color(0xFFFF4D4D), fontSize = 11.5.sp)
                    }

                    Spacer(Modifier.height(12.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        // Cancel clears the selection and error but leaves newDomainInputValue
                        // untouched. That is harmless because Edit overwrites it before the form
                        // shows again. Cancel is disabled while verifying, so the form cannot
                        // close mid-check.
                        TextButton(
                            onClick = {
                                selectedDomainForEdit.value = null
                                domainVerificationError.value = null
                            },
                            enabled = !isVerifyingDomain.value
                        ) {
                            Text("Cancel", color = TextSecondary, fontSize = 13.sp)
                        }
                        Spacer(Modifier.width(8.dp))
                        Button(
                            onClick = {
                                val testUrl = newDomainInputValue.value.trim()
                                if (!testUrl.startsWith("http")) {
                                    domainVerificationError.value = "URL must start with http:// or https://"
                                    return@Button
                                }

                                isVerifyingDomain.value = true
                                domainVerificationError.value = null

                                // Verify the new domain and apply it in a coroutine
                                coroutineScope.launch {
                                    // The flag and error are set before launch, so both buttons
                                    // disable and the spinner appears on the next frame, which
                                    // blocks a second launch from repeated taps. This section
                                    // never resets isVerifyingDomain; it only passes the holder,
                                    // together with the others, to verifyDomainAndUpdate.
                                    verifyDomainAndUpdate(
                                        url = testUrl,
                                        editTarget = domainPair,
                                        context = context,
                                        isVerifyingDomain = isVerifyingDomain,
                                        failedDomainsAlertList = failedDomainsAlertList,
                                        selectedDomainForEdit = selectedDomainForEdit,
                                        showDomainWarningDialog = showDomainWarningDialog,
                                        domainVerificationError = domainVerificationError
                                    )
                                }
                            },
                            enabled = !isVerifyingDomain.value,
                            colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
                            shape = RoundedCornerShape(8.dp),
                            content = {
                                if (isVerifyingDomain.value) {
                                    // The spinner sits before the label only while verifying, so
                                    // the button widens slightly during the check.
                                    CircularProgressIndicator(modifier = Modifier.size(13.dp), color = Color.White, strokeWidth = 1.5.dp)
                                    Spacer(Modifier.width(6.dp))
                                }
                                Text("Verify & Update", color = Color.White, fontSize = 12.sp)
                            }
                        )
                    }
                } else {
                    // List each failed domain with an action to edit it
                    for (pair in failedDomainsAlertList.value) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp)
                                .background(Color(0xFF1F1D2B), RoundedCornerShape(10.dp))
                                .padding(10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the text column the leftover width so the Edit
                            // button keeps its own size. The URL line is cut to one line with an
                            // ellipsis.
                            Column(Modifier.weight(1f)) {
                                Text(pair.first, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text(pair.second, color = Color(0xFFFF6666), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            // Edit selects this pair, prefills the input with its current URL
                            // (pair.second) and clears any old error, so the form opens ready to
                            // amend that URL.
                            Button(
                                onClick = {
                                    selectedDomainForEdit.value = pair
                                    newDomainInputValue.value = pair.second
                                    domainVerificationError.value = null
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
                                shape = RoundedCornerShape(8.dp),
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                                modifier = Modifier.height(30.dp)
                            ) {
                                Text("Edit", color = Color.White, fontSize = 11.sp)
                            }
                        }
                    }
                }
            } else {
                // USER: Auto-generated alternate servers text notice
                val activeBrands = failedDomainsAlertList.value.joinToString(", ") { it.first }
                // activeBrands joins only the names. For [("A","u1"),("B","u2")] the text reads
                // "(A, B)", and an empty list yields "()".
                Text(
                    text = "Notice: Streaming servers ($activeBrands) are currently experiencing ISP blocks or maintenance. Alternate CDN mirrors are active.",
                    color = TextSecondary,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }
}
