/*
 * Holds the fixed Portuguese text pieces of the webcast pairing screen as composable lambdas. Each
 * lambda wraps a private composable that calls j with a literal string, a palette color and
 * optional size and weight settings. Explanatory lines and the cancel label take the progress
 * color, while the bold labels take the content color.
 */
package app.ui.webcast

import androidx.compose.runtime.Composable
import app.theme.AppPalette
import c2.m_2
import f0.o
import f0.r
import f0.v3_2
import g1.j
import h2.a
import k2.w1_2
import n0.g_2
import q3.b0_2
import y3.h_2
import y3.w_2
import z.d

object WebcastComposables {
    /**
     * As vals of an object, these lambdas are created once, so every caller receives the same
     * instance. The two button labels carry a v3_2 receiver and can only be invoked where one is
     * in scope.
     */
    val instructionsLambda: @Composable () -> Unit = { tvInstructions() }
    val sameNetworkLambda: @Composable () -> Unit = { sameNetworkNote() }
    val videoNoteLambda: @Composable () -> Unit = { videoNoteText() }
    val connectButtonLambda: @Composable v3_2.() -> Unit = { connectButtonLabel() }
    val cancelButtonLambda: @Composable v3_2.() -> Unit = { cancelButtonLabel() }
    val tvCodeLambda: @Composable () -> Unit = { tvCodeLabel() }
    val pairingCodeLambda: @Composable () -> Unit = { pairingCodeText() }

    @Composable
    private fun pairingCodeText() {
        j(
            text = "K7P-2QX",
            color = AppPalette.progressColorValue(),
        )
    }

    @Composable
    private fun sameNetworkNote() {
        // The three explanatory notes share the 13 and 19 size settings so they render alike, and
        // changing one alone would make them differ.
        j(
            text = "Este celular e a TV/computador precisam estar na mesma rede.",
            color = AppPalette.progressColorValue(),
            fontSize = w_2.f(13),
            lineHeight = w_2.f(19),
        )
    }

    @Composable
    private fun tvCodeLabel() {
        j(
            text = "Código da TV",
            color = AppPalette.contentColorValue(),
            fontWeight = b0_2.b.b(),
        )
    }

    @Composable
    private fun tvInstructions() {
        j(
            text = "Na TV (Chrome, Samsung Internet, navegador da LG) ou no computador, digite:",
            color = AppPalette.progressColorValue(),
            fontSize = w_2.f(13),
            lineHeight = w_2.f(19),
        )

        // The address is a second call right after the instruction text, so both are emitted in
        // sequence by one invocation, the address in a larger 19 size and bold.
        j(
            text = "tvlink.example",
            color = ACCENT_COLOR,
            fontSize = w_2.f(19),
            fontWeight = b0_2.b.b(),
            modifier = m_2.a_5.r(top = h_2(6f))
                .a(g_2.c(h_2(12f)))
                .d(w1_2.d(0xFFF8F8FAL))
                .o(horizontal = h_2(14f), vertical = h_2(9f)),
        )
    }

    @Composable
    private fun cancelButtonLabel() {
        j(
            text = "Cancelar",
            color = AppPalette.progressColorValue(),
        )
    }

    @Composable
    private fun connectButtonLabel() {
        j(
            text = "Conectar",
            color = AppPalette.contentColorValue(),
            fontWeight = b0_2.b.b(),
        )
    }

    @Composable
    private fun videoNoteText() {
        j(
            text = "O vídeo começa na TV e este celular vira o controle.",
            color = AppPalette.progressColorValue(),
            fontSize = w_2.f(13),
            lineHeight = w_2.f(19),
        )
    }
}
