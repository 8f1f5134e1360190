/*
 * Holds one close-icon lambda, created once when the class loads through l_2.b and returned as the
 * same instance by getCloseIcon. Its content draws the AppIcons close icon, described as "Fechar"
 * and tinted AppColors.getTextPrimary().
 */
package app.ui.community;

import c2.m_2;

import f0.y3_2;

import g1.k2_2;

import icons.AppIcons;

import j1.r_2;
import j1.t_2;

import op.p_2;

import p2.d_2;

import theme.AppColors;

import v1.l_2;

import yo.m0_2;

public final class CreatorPrizeDialogSingletons {
   public static final CreatorPrizeDialogSingletons INSTANCE = new CreatorPrizeDialogSingletons();
   private static p_2 closeIcon = l_2.b(1981929957, false, (p_2) (composer, changed) -> closeIconContent((r_2) composer, (Integer) changed));

   private static final m0_2 closeIconContent(r_2 $composer, int $changed) {
      if ($composer.q(($changed & 3) != 2, $changed & 1)) {
         if (t_2.k()) {
            t_2.o(1981929957, $changed, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$CreatorPrizeDialogKt.lambda$1981929957.<anonymous> (CreatorPrizeDialog.kt:93)");
         }

         d_2 icon = AppIcons.INSTANCE.getClose();
         long tint = AppColors.getTextPrimary();
         // Unlike the profile screen's icons, this one passes a y3_2.p modifier with 22 where
         // those pass null.
         k2_2.e(icon, "Fechar", y3_2.p(m_2.a_5, y3.h_2.g(22)), tint, $composer, 3504, 0);
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         $composer.O();
      }

      return m0_2.a;
   }

   public final p_2 getCloseIcon() {
      return closeIcon;
   }
}
