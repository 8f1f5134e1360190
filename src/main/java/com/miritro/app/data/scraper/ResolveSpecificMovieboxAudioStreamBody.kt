/*
 * Resolves a stream for one chosen audio version: its title, subject ID and detail path go to
 * resolveMovieboxStream, and the episode and quality arguments are passed on unchanged.
 */
package com.miritro.app.data.scraper

internal suspend fun MovieboxEngine.resolveSpecificMovieboxAudioStreamBody(
        version: MovieboxAudioVersion, isSeries: Boolean, seasonNum: Int, episodeNum: Int, qualityPref: String
    ) = resolveMovieboxStream(
        title = version.title, isSeries = isSeries, seasonNum = seasonNum, episodeNum = episodeNum, qualityPref = qualityPref,
        knownSubjectId = version.subjectId, knownDetailPath = version.detailPath
    )
