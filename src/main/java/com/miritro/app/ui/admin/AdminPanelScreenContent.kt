/*
 * Lays out the admin screen as one scrolling lazy column of four sections: a header, domain
 * inputs, support and the user list. The caller owns every piece of state and passes the
 * MutableState holders themselves rather than their values, so the sections share that state with
 * the caller. The same coroutine scope and context go to the domain, support and user sections.
 * The header receives nothing.
 */
package com.miritro.app.ui.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AdminPanelScreenContent(
    innerPadding: PaddingValues,
    context: Context,
    coroutineScope: CoroutineScope,
    vegaDomainInput: MutableState<String>,
    rogDomainInput: MutableState<String>,
    isTestingDomains: MutableState<Boolean>,
    testResultText: MutableState<String>,
    registeredUsers: MutableState<List<AdminUserView>>,
    isLoadingUsers: MutableState<Boolean>,
    userSearchQuery: MutableState<String>,
    userToDelete: MutableState<AdminUserView?>
) {
    // The inner padding comes from the surrounding scaffold and is applied first. The 18 dp
    // content padding then insets the items, and each item is 16 dp apart.
    LazyColumn(
        modifier = Modifier.fillMaxSize()
            .padding(innerPadding),
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { AdminPanelScreenHeader() }
        item {
            // Both domain fields, the testing flag and the result text are handed over as holders.
            AdminPanelScreenDomainInputs(vegaDomainInput, coroutineScope, context, rogDomainInput, isTestingDomains, testResultText)
        }
        item { AdminPanelScreenSupport(context, coroutineScope) }
        item {
            AdminPanelScreenUsers(registeredUsers, isLoadingUsers, userSearchQuery, coroutineScope, context, userToDelete)
        }
    }
}
