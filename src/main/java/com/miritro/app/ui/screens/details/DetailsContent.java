/*
 * Holds every argument for DetailsScreenKt.detailsContent as public final fields and, when invoked
 * as a Function2 with a composer and change flags, calls that function again with the stored
 * values plus those two. The fields are set once in the constructor and never reassigned. Each
 * invocation therefore replays the exact snapshot taken at construction, and showing new data
 * requires building a new instance. The result of detailsContent is returned unchanged to the
 * caller.
 */
package com.miritro.app.ui.screens.details;

import android.content.Context;

import j1.Composer;
import j1.x2_2;

import java.util.List;

import op.Function2;
import op.a_2;
import op.l_2;
import op.q_2;
import op.s_2;

import playback.PlaybackPositionStore;

import zp.o0_2;

/**
 * Re-invokes the details content composable with its captured arguments.
 */
public final class DetailsContent implements Function2 {

    public final Context $context;
    public final int $currentSeason;
    public final String $title;
    public final String $subtitle;
    public final String $description;
    public final EpisodeInfoState $episodeInfo;
    public final boolean $hasShots;
    public final boolean $failed;
    /**
     * Boxed Float, so it may be null; it is passed on to detailsContent without any check.
     */
    public final Float $fanRatingScore;
    public final boolean $isLoading;
    public final o0_2 $heart;
    public final String $videoUrl;
    public final x2_2 $kind;
    public final s_2 $loaded;
    /**
     * Raw List with no element type checked here; this and the next field are forwarded as they
     * were given.
     */
    public final List $needProgress;
    public final List $position;
    public final l_2 $progress;
    public final String $imdbId;
    public final String $tagline;
    public final String $trailerUrl;
    public final String $text;
    public final String $rating;
    public final String $userText;
    public final String $note;
    public final q_2 $webVideo;
    public final PlaybackPositionStore $webProgress;
    public final String $scheduledDate;
    public final a_2 $needSeries;

    /**
     * Each parameter is stored in the field of the same position. Nothing is copied or validated,
     * so null arguments and the caller's own List instances are kept exactly as received.
     */
    public DetailsContent(Context context, int currentSeason, String title, String subtitle, String description, EpisodeInfoState episodeInfo, boolean hasShots, boolean failed, Float fanRatingScore, boolean isLoading, o0_2 heart, String videoUrl, x2_2 kind, s_2 loaded, List needProgress, List position, l_2 progress, String imdbId, String tagline, String trailerUrl, String text, String rating, String userText, String note, q_2 webVideo, PlaybackPositionStore webProgress, String scheduledDate, a_2 needSeries) {
        this.$context = context;
        this.$currentSeason = currentSeason;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$description = description;
        this.$episodeInfo = episodeInfo;
        this.$hasShots = hasShots;
        this.$failed = failed;
        this.$fanRatingScore = fanRatingScore;
        this.$isLoading = isLoading;
        this.$heart = heart;
        this.$videoUrl = videoUrl;
        this.$kind = kind;
        this.$loaded = loaded;
        this.$needProgress = needProgress;
        this.$position = position;
        this.$progress = progress;
        this.$imdbId = imdbId;
        this.$tagline = tagline;
        this.$trailerUrl = trailerUrl;
        this.$text = text;
        this.$rating = rating;
        this.$userText = userText;
        this.$note = note;
        this.$webVideo = webVideo;
        this.$webProgress = webProgress;
        this.$scheduledDate = scheduledDate;
        this.$needSeries = needSeries;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Casts the two untyped arguments to Composer and Integer, so any other runtime type
        // raises ClassCastException. Values go out in field order, which has to line up with the
        // positional parameters of detailsContent.
        return DetailsScreenKt.detailsContent(
                this.$context, this.$currentSeason, this.$title, this.$subtitle, this.$description,
                this.$episodeInfo, this.$hasShots, this.$failed, this.$fanRatingScore, this.$isLoading,
                this.$heart, this.$videoUrl, this.$kind, this.$loaded, this.$needProgress, this.$position,
                this.$progress, this.$imdbId, this.$tagline, this.$trailerUrl, this.$text, this.$rating,
                this.$userText, this.$note, this.$webVideo, this.$webProgress, this.$scheduledDate, this.$needSeries,
                (Composer) composer, (Integer) changed);
    }
}
