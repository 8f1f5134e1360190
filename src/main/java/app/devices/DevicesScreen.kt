/*
 * Displays the device sessions returned by the API as a loading, error, empty or list screen.
 * DevicesScreen keeps three Compose state values (loading, error, sessions) and hands setter
 * lambdas to refreshSessions, which launches a coroutine, calls getSessions and writes the outcome
 * back through those setters. A refresh runs when the screen first composes, whenever RouteEvents
 * emits "devices", on retry, and after a device is removed. Each row works out its online status,
 * icon and label from the session fields, and rows that are not the current session get a remove
 * button that calls removeDevice and then refreshes.
 */
package app.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import com.miritro.app.ui.screens.devices.DeviceSession
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import app.events.RouteEvents
import app.icons.IconCatalog
import app.icons.StrokeIcons
import app.resources.ResourceIds
import app.theme.MiritroPalette
import app.ui.components.AppEmptyState
import app.ui.components.AppErrorState
import app.ui.components.StatusTone
import app.ui.components.devicesLoadingState
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicesScreen(onBackClick: () -> Unit) {
    // Coroutines launched here, including those started by refreshSessions, are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Starts as true so the first frame shows the loading state instead of flashing the empty
    // state before the first fetch finishes.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var sessions by remember { mutableStateOf<List<DeviceSession>>(emptyList()) }

    // This effect only launches the fetch in scope and returns at once, so the request is not tied
    // to this effect's own coroutine.
    LaunchedEffect(Unit) { refreshSessions(scope, { loading = it }, { error = it }, { sessions = it }) }
    LaunchedEffect(Unit) {
        // The collection stays suspended for as long as the screen is composed, and only the exact
        // route string "devices" triggers a reload.
        RouteEvents.events.collect { route ->
            if (route == "devices") refreshSessions(scope, { loading = it }, { error = it }, { sessions = it })
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(ResourceIds.devicesTitle), color = MiritroPalette.textPrimaryColor()) },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(StrokeIcons.backArrow, null, tint = MiritroPalette.textPrimaryColor()) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MiritroPalette.themeBackground()))
        },
        containerColor = MiritroPalette.themeBackground()
    ) { padding ->
        when { loading ->
            devicesLoadingState(stringResource(ResourceIds.devicesLoading), modifier = Modifier.padding(padding))
            // Because loading is checked first, every refresh replaces the list with the loading
            // state. An error is shown full screen only when no sessions are held, so a failed
            // refresh or removal that leaves an earlier list in place still renders that list.
            error != null && sessions.isEmpty() -> AppErrorState(
                stringResource(ResourceIds.devicesErrorTitle),
                error ?: stringResource(ResourceIds.devicesErrorMessage),
                stringResource(ResourceIds.retry),
                onRetry = { refreshSessions(scope, { loading = it }, { error = it }, { sessions = it }) },
                modifier = Modifier.padding(padding)
            )
            // Reached only when loading has finished without an error and the API returned no
            // sessions, or returned a null body or data.
            sessions.isEmpty() -> AppEmptyState(StrokeIcons.devices, stringResource(ResourceIds.devicesEmptyTitle), stringResource(ResourceIds.devicesEmptyMessage), modifier = Modifier.padding(padding), tone = StatusTone.Neutral)
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
                items(sessions) { s ->
                    val isCurrent = s.is_current == true
                    // A session counts as online when it is the current one or was active in the last five minutes
                    val isOnline = isCurrent || s.last_active?.let {
                        // The pattern has no zone, so the timestamp is read in the device's
                        // default time zone, and parse(String) ignores trailing text such as
                        // fractional seconds. A parse failure gives false. A gap of 299,999 ms
                        // counts as online, while 300,000 ms (five minutes) does not.
                        try { val d = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(it); (System.currentTimeMillis() - (d?.time ?: 0L)) < 300000 } catch (_: Throwable) { false }
                    } ?: false

                    // A null or unrecognised device_type falls through to the generic icon and the
                    // "other" label below.
                    val deviceIcon = when (s.device_type) { "android" -> IconCatalog.androidDevice(); "ios" -> IconCatalog.appleDevice(); "web" -> IconCatalog.webDevice(); "android_tv" -> IconCatalog.tvDevice(); else -> IconCatalog.genericDevice() }
                    val deviceLabel = when (s.device_type) { "android" -> "Android"; "ios" -> "iPhone/iPad"; "web" -> stringResource(ResourceIds.deviceTypeWeb); "android_tv" -> "Android TV"; else -> stringResource(ResourceIds.deviceTypeOther) }

                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = if (isCurrent) MiritroPalette.accentGold().copy(alpha = 0.06f) else MiritroPalette.cardColor())
                    ) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(44.dp).background(MiritroPalette.backgroundColor(), CircleShape), contentAlignment = Alignment.Center) {
                                Icon(deviceIcon, null, Modifier.size(22.dp), tint = if (isCurrent) MiritroPalette.accentGold() else MiritroPalette.subtitleColorValue())
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A non-null device_name always wins over the type-derived
                                    // label.
                                    Text(s.device_name ?: deviceLabel, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = MiritroPalette.textPrimaryColor())
                                    if (isCurrent) {
                                        Spacer(Modifier.width(6.dp))
                                        Surface(shape = RoundedCornerShape(4.dp), color = MiritroPalette.accentGold().copy(alpha = 0.15f)) {
                                            Text(stringResource(ResourceIds.deviceCurrent), Modifier.padding(horizontal = 6.dp, vertical = 2.dp), fontSize = 10.sp, color = MiritroPalette.accentGold())
                                        }
                                    }
                                }
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(Modifier.size(8.dp).background(if (isOnline) MiritroPalette.accentColor() else MiritroPalette.subtitleColorValue(), CircleShape))
                                    Spacer(Modifier.width(4.dp))
                                    // An offline row shows only the first ten characters of
                                    // last_active, the date part of a "yyyy-MM-dd'T'..." value.
                                    // The unavailable text appears only when last_active is null.
                                    Text(
                                        if (isOnline) stringResource(ResourceIds.deviceOnline) else s.last_active?.take(10) ?: stringResource(ResourceIds.deviceLastSeenUnavailable),
                                        fontSize = 12.sp,
                                        color = if (isOnline) MiritroPalette.accentColor() else MiritroPalette.subtitleColorValue()
                                    )
                                }
                                // Takes at most 12 characters and always appends "***". A
                                // 14-character address loses its last two characters, while an
                                // address of 12 characters or fewer is shown in full followed by
                                // the stars.
                                s.ip_address?.let { ip ->
                                    Text("IP: ${ip.take(12)}***", fontSize = 11.sp, color = MiritroPalette.subtitleColorValue())
                                }
                            }
                            // Only non-current sessions get a remove button, so the session in use
                            // cannot be removed from this screen.
                            if (!isCurrent) {
                                IconButton(onClick = {
                                    scope.launch {
                                        try {
                                            // With a null device_id no request is sent, but the
                                            // list is still refreshed.
                                            s.device_id?.let { ApiClient.apiService.removeDevice(it) }
                                            // refreshSessions launches its own coroutine, so its
                                            // failures are handled inside it and never reach the
                                            // catch below. That catch only sees exceptions from
                                            // removeDevice, which skip the refresh.
                                            refreshSessions(scope, { loading = it }, { error = it }, { sessions = it })
                                        } catch (e: Exception) {
                                            // With sessions still listed, this error is stored but
                                            // not shown, because the full-screen error needs an
                                            // empty list.
                                            error = ErrorMessages.throwableMessage(e)
                                        }
                                    }
                                }, Modifier.size(36.dp)) { Icon(StrokeIcons.close, null, tint = MiritroPalette.subtitleColorValue()) }
                            }
                        }
                    }
                }
                // Adds 80 dp of empty space after the last card at the end of the list.
                item { Spacer(Modifier.height(80.dp)) }
            }
        }
    }
}

/**
 * Sets loading and clears error before the request, then clears loading after either outcome. On
 * failure the sessions are left untouched, so the previous list survives. Each call launches an
 * independent coroutine, so overlapping calls (for example, a route event during a retry) run
 * concurrently. The first call to finish clears loading, and the last one to finish decides the
 * final sessions or error.
 */
private fun refreshSessions(
    scope: kotlinx.coroutines.CoroutineScope,
    setLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setSessions: (List<DeviceSession>) -> Unit
) {
    scope.launch {
        setLoading(true)
        setError(null)
        try {
            val response = ApiClient.apiService.getSessions()
            // A successful response with a null body, data or sessions list is treated as an empty
            // list, not as an error.
            if (response.isSuccessful) setSessions(response.body()?.data?.sessions ?: emptyList())
            else setError(ErrorMessages.responseMessage(response))
        } catch (e: Exception) { setError(ErrorMessages.throwableMessage(e)) }
        setLoading(false)
    }
}
