package com.miritro.app.models

/**
 * Pedidos de seguimento.
 * `incoming` — pedidos recebidos.
 * `outgoing` — pedidos enviados.
 */
data class FollowRequestsData(
    val incoming: List<FollowUser>?,
    val outgoing: List<FollowUser>?
)
