/*
 * Holds one composable lambda, created once as a static field, that draws the notice close icon.
 * The lambda forwards to noticeHostContent, which calls buildNoticeHost. That function either
 * skips its group when the composer reports that no work is needed, or passes the NoticeIcons
 * close icon, the ColorTokens on-surface colour, a modifier and a content description to IconKt.e.
 * When tracing is active, the drawing is wrapped in trace start and end calls.
 */
package app.ui.notices;

import c2.Modifier;

import f0.y3_2;

import g1.IconKt;

import j1.Composer;
import j1.ComposerKt;

import op.Function2;

import p2.ImageVector;

import v1.ComposableLambdaKt;

import y3.Dp;

import yo.Unit;

public final class NoticeHostComposables {

    /**
     * Created with key 93372835, the same key that is passed to traceEventStart; callers get it
     * through getNoticeHostComposable.
     */
    private static Function2 noticeHostComposable =
            ComposableLambdaKt.composableLambdaInstance(
                    93372835, false,
                    (Function2<Composer, Integer, Unit>) (composer, changed) ->
                            noticeHostContent(composer, changed)
            );

    public static final NoticeHostComposables INSTANCE = new NoticeHostComposables();

    private NoticeHostComposables() {
    }

    public static Unit noticeHostContent(Composer composer, int changed) {
        return buildNoticeHost(composer, changed);
    }

    private static final Unit buildNoticeHost(Composer composer, int changed) {
        // shouldExecute receives (changed & 3) != 2 and the low bit: changed 2 gives false and 0,
        // while changed 3 gives true and 1. When it returns false, skipToGroupEnd runs and the
        // icon code does not.
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(93372835, changed, -1,
                        "com.miritro.app.ui.notices.ComposableSingletons$NoticeHostKt.lambda$93372835.<anonymous> (NoticeHost.kt:165)");
            }
            ImageVector icon = NoticeIcons.INSTANCE.getNoticeClose();
            long color = ColorTokens.INSTANCE.getColorOnSurface();
            Modifier modifier = y3_2.p(Modifier.Companion, Dp.g(18));
            IconKt.e(icon, "Fechar aviso", modifier, color, composer, 3504, 0);
            // Checked again rather than reusing the first result, so traceEventEnd runs only when
            // tracing is active at this point.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public final Function2 getNoticeHostComposable() {
        return noticeHostComposable;
    }

}
