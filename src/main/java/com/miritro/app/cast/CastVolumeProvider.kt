package com.miritro.app.cast

import androidx.media.VolumeProviderCompat

/**
 * Volume remoto fixo (máximo 100) para a sessão de mídia da transmissão.
 */
class CastVolumeProvider : VolumeProviderCompat(
    VolumeProviderCompat.VOLUME_CONTROL_FIXED,
    100,
    100,
)
