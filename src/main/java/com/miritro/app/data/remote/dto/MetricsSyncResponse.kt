package com.miritro.app.data.remote.dto

/** Answer of POST metrics sync. No code in this tree reads its fields. */
class MetricsSyncResponse
