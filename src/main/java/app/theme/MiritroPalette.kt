/*
 * Maps UI roles, audio-track text and content-type text to colors and labels. Colors start as ARGB
 * constants, and each public color getter except pickColor passes its constant through
 * NativeBrand.color before returning it. Getters that depend on the mode read AllBlackState on
 * every call, with no caching, so the result follows the flag at call time. Text inputs are
 * normalized by parseAudioKind and parseContentType, which feed the color and label functions.
 */
package app.theme

import androidx.compose.ui.graphics.Color
import java.text.Normalizer

/** com.syrilia.NativeBrand.color over Compose's Color, whose packed value Java sees as a long. */
private object NativeBrand {
    /**
     * Converts Compose's packed ULong to a Long for the call, then back to a ULong. The returned
     * Color is built from whatever raw value the call gives back.
     */
    fun color(value: Color): Color = Color(com.syrilia.NativeBrand.color(value.value.toLong()).toULong())
}

object MiritroPalette {

    private val backgroundBase = Color(4280032545L)
    private val surfaceBase = Color(4280624683L)
    private val surfaceVariantBase = Color(4281282614L)
    private val outlineBase = Color(4280229924L)
    private val cardBase = Color(4281085235L)
    private val cardAltBase = Color(4280953648L)
    private val brandRed = Color(4287831847L)
    private val pureBlack = Color(4278190080L)
    private val allBlackSurface = Color(4279111184L)
    private val allBlackCard = Color(4279571735L)
    private val black80 = Color(3422552064L)
    private val brandPrimary = Color(4287831847L)
    private val brandSecondary = Color(4289537068L)
    private val brandSoft = Color(4293817469L)
    private val chipColor = Color(4293445752L)
    private val errorColor = Color(4280337767L)
    private val ratingColor = Color(4292900987L)
    private val seriesTint = Color(4287411455L)
    private val animeTint = Color(4289956095L)
    private val doramaTint = Color(4294086073L)
    private val novelaTint = Color(4293969515L)
    /**
     * These are aliases, not new colors: legendFallback resolves to seriesTint and legendAccent to
     * errorColor.
     */
    private val legendTint = seriesTint
    private val dubTint = Color(4285517719L)
    private val legendFallback = legendTint
    private val legendAccent = errorColor
    private val amberColor = Color(4292911930L)
    private val coralColor = Color(4293220687L)
    private val nearWhite = Color(4294506746L)
    private val lightGray = Color(4291217615L)
    private val midGray = Color(4289111983L)
    /**
     * These overlay literals fit in a signed Int, so the Color(Int) overload is used.
     * overlayBlack60 needs an L suffix because its value does not fit.
     */
    private val overlayWhite6 = Color(268435455)
    private val overlayWhite10 = Color(452984831)
    private val overlayWhite16 = Color(704643071)
    private val overlayWhite8 = Color(352321535)
    private val overlayWhite12 = Color(536870911)
    private val overlayBlack60 = Color(2566914048L)
    private val overlayBlack40 = Color(1711276032)
    private val deepRed = Color(4290325299L)
    private val white = Color(4294967295L)
    private val offWhite = Color(4294309366L)
    private val nearBlack = Color(4279505942L)
    private val heroGreen = Color(4280263514L)
    private val ratingBlue = Color(4281171923L)
    private val seriesYellow = Color(4294099504L)
    private val movieOrange = Color(4294085672L)
    private val pressedRed = Color(4293212469L)
    private val selectedCharcoal = Color(4279308563L)

    fun pressedColorValue(): Color = NativeBrand.color(pressedRed)

    fun selectedColorValue(): Color = NativeBrand.color(selectedCharcoal)

    fun heroColorValue(): Color = NativeBrand.color(heroGreen)

    fun whiteColorValue(): Color = NativeBrand.color(overlayWhite12)

    fun overlayAlpha25Value(): Color = NativeBrand.color(overlayWhite8)

    /**
     * Switches between pureBlack and brandRed on the current flag. A composable that calls this
     * during composition recomposes when the flag flips.
     */
    fun primaryTextColor(): Color {
        return if (AllBlackState.isAllBlack()) NativeBrand.color(pureBlack) else NativeBrand.color(brandRed)
    }

    fun chipColorValue(): Color = NativeBrand.color(chipColor)

    fun scrimColorValue(): Color = NativeBrand.color(overlayBlack60)

    fun menuColorValue(): Color = NativeBrand.color(black80)

    fun dividerColorValue(): Color = NativeBrand.color(coralColor)

    fun subtitleColorValue(): Color = NativeBrand.color(legendAccent)

    fun errorColorValue(): Color = NativeBrand.color(errorColor)

    fun overlayAlpha20Value(): Color = NativeBrand.color(overlayWhite6)

    fun overlayAlpha30Value(): Color = NativeBrand.color(overlayWhite10)

    fun progressColorValue(): Color = NativeBrand.color(midGray)

    fun contentColorValue(): Color = NativeBrand.color(nearWhite)

    fun headerColorValue(): Color = NativeBrand.color(lightGray)

    /**
     * Unlike the other getters, this returns light or dark unchanged, without NativeBrand.color,
     * and allBlackSurface is the default dark value.
     */
    fun pickColor(light: Color, dark: Color = allBlackSurface): Color {
        return when {
            AllBlackState.isAllBlack() -> dark
            else -> light
        }
    }

    /**
     * Blank or unrecognized audio text gets the same color as LEG, which is legendFallback, itself
     * seriesTint.
     */
    fun colorForAudio(raw: String?): Color = when (parseAudioKind(raw)) {
        AudioTrackType.DUB -> NativeBrand.color(dubTint)
        AudioTrackType.LEG -> NativeBrand.color(legendFallback)
        null -> NativeBrand.color(legendFallback)
    }

    /**
     * Matching is by substring on the trimmed, lowercased text, and dub is tested first. So
     * "Dub/Leg" gives DUB, " Legendado " becomes "legendado" and gives LEG, "SUB" gives LEG, and
     * null or whitespace gives null.
     */
    fun parseAudioKind(raw: String?): AudioTrackType? {
        val normalized = raw?.trim()?.lowercase().orEmpty()
        if (normalized.isBlank()) return null
        return when {
            normalized.contains("dub") -> AudioTrackType.DUB
            normalized.contains("leg") || normalized.contains("sub") -> AudioTrackType.LEG
            else -> null
        }
    }

    /**
     * Returns Portuguese labels for the two kinds, and null when parseAudioKind finds neither.
     */
    fun audioLabel(raw: String?): String? = when (parseAudioKind(raw)) {
        AudioTrackType.DUB -> "Dublado"
        AudioTrackType.LEG -> "Legendado"
        null -> null
    }

    /**
     * Each parsed type maps to one tint, and MOVIE, the fallback type, uses ratingColor.
     */
    fun colorForContentType(vararg raw: String): Color = when (parseContentType(*raw)) {
        ContentType.ANIME -> NativeBrand.color(animeTint)
        ContentType.DORAMA -> NativeBrand.color(doramaTint)
        ContentType.NOVELA -> NativeBrand.color(novelaTint)
        ContentType.SERIES -> NativeBrand.color(seriesTint)
        ContentType.MOVIE -> NativeBrand.color(ratingColor)
    }

    /**
     * Arguments are joined with spaces and only the start of the joined string is tested, so the
     * first non-blank argument decides. For example, ("Série", "TV") becomes "SERIE TV" and gives
     * SERIES, ("", "Anime") trims to "ANIME", and no arguments give MOVIE.
     */
    fun parseContentType(vararg raw: String): ContentType {
        // Diacritics are stripped so that e.g. "SÉRIE" matches "SERI"
        val normalized = Normalizer
            .normalize(raw.joinToString(" "), Normalizer.Form.NFD)
            .replace("\\p{Mn}+".toRegex(), "")
            .trim()
            .uppercase()
        return when {
            normalized.startsWith("ANIME") -> ContentType.ANIME
            normalized.startsWith("DORAMA") -> ContentType.DORAMA
            normalized.startsWith("NOVELA") || normalized.startsWith("SOAP") -> ContentType.NOVELA
            // The "TV" and "SHOW" prefixes also count as series. Anything unmatched, such as
            // "FILME", lands on MOVIE.
            normalized.startsWith("SERI") || normalized.startsWith("TV") || normalized.startsWith("SHOW") -> ContentType.SERIES
            else -> ContentType.MOVIE
        }
    }

    /**
     * hybrid changes only the MOVIE label, turning FILME into SÉRIE; the other types ignore it.
     */
    fun contentTypeLabel(raw: Array<out String>, hybrid: Boolean = false): String = when (parseContentType(*raw)) {
        ContentType.ANIME -> "ANIME"
        ContentType.DORAMA -> "DORAMA"
        ContentType.NOVELA -> "NOVELA"
        ContentType.SERIES -> "SÉRIE"
        ContentType.MOVIE -> if (hybrid) "SÉRIE" else "FILME"
    }

    /**
     * These getters ignore the all-black flag and return the same color in both modes.
     */
    fun backgroundColor(): Color = NativeBrand.color(brandPrimary)

    fun surfaceColor(): Color = NativeBrand.color(brandSoft)

    fun cardColor(): Color = NativeBrand.color(brandSecondary)

    fun shadowColorValue(): Color = NativeBrand.color(allBlackSurface)

    fun accentColor(): Color = NativeBrand.color(allBlackCard)

    fun textPrimaryColor(): Color = NativeBrand.color(offWhite)

    fun textSecondaryColor(): Color = NativeBrand.color(nearBlack)

    fun textTertiaryColor(): Color = NativeBrand.color(deepRed)

    fun onSurfaceColor(): Color = NativeBrand.color(white)

    /**
     * From here through themeOutline, each getter swaps to a pure-black or all-black variant when
     * the flag is set. secondaryColor and tertiaryColor share allBlackCard in that mode but differ
     * otherwise.
     */
    fun primaryColor(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(allBlackSurface)
        else -> NativeBrand.color(surfaceBase)
    }

    fun secondaryColor(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(allBlackCard)
        else -> NativeBrand.color(cardBase)
    }

    fun tertiaryColor(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(allBlackCard)
        else -> NativeBrand.color(cardAltBase)
    }

    fun themeBackground(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(pureBlack)
        else -> NativeBrand.color(backgroundBase)
    }

    fun themeSurface(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(allBlackSurface)
        else -> NativeBrand.color(surfaceBase)
    }

    fun themeCard(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(allBlackCard)
        else -> NativeBrand.color(surfaceVariantBase)
    }

    fun themeOutline(): Color = when {
        AllBlackState.isAllBlack() -> NativeBrand.color(pureBlack)
        else -> NativeBrand.color(outlineBase)
    }

    /**
     * Like the getters above primaryColor, this does not depend on the flag.
     */
    fun ratingValue(): Color = NativeBrand.color(ratingBlue)

    fun seriesValue(): Color = NativeBrand.color(seriesYellow)

    fun movieValue(): Color = NativeBrand.color(movieOrange)
}
