/*
 * Holds two icon lambdas for the community user profile screen. Each is created once, when the
 * class loads, through l_2.b, and its getter always returns that same instance. Each lambda calls
 * a private content function that draws one AppIcons icon tinted AppColors.getTextPrimary(). The
 * icons carry the Portuguese descriptions "Voltar" (back) and "Buscar" (search).
 */
package app.ui.community;

import g1.k2_2;

import icons.AppIcons;

import j1.r_2;
import j1.t_2;

import op.p_2;

import p2.d_2;

import theme.AppColors;

import v1.l_2;

import yo.m0_2;

public final class CommunityUserProfileSingletons {
   public static final CommunityUserProfileSingletons INSTANCE = new CommunityUserProfileSingletons();
   /**
    * The key given to l_2.b is the same number its content function passes to t_2.o; keep the two
    * in step when editing either one.
    */
   private static p_2 backIcon = l_2.b(-958996893, false, (p_2) (composer, changed) -> backIconContent((r_2) composer, (Integer) changed));
   private static p_2 searchIcon = l_2.b(-987175398, false, (p_2) (composer, changed) -> searchIconContent((r_2) composer, (Integer) changed));

   private static final m0_2 backIconContent(r_2 $composer, int $changed) {
      // The body runs unless ($changed & 3) == 2 with bit 1 clear; in that case only O() is
      // called.
      if ($composer.q(($changed & 3) != 2, $changed & 1)) {
         if (t_2.k()) {
            t_2.o(-958996893, $changed, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$CommunityUserProfileScreenKt.lambda$-958996893.<anonymous> (CommunityUserProfileScreen.kt:205)");
         }

         d_2 icon = AppIcons.INSTANCE.getArrowBack();
         long tint = AppColors.getTextPrimary();
         k2_2.e(icon, "Voltar", null, tint, $composer, 3120, 4);
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         $composer.O();
      }

      return m0_2.a;
   }

   private static final m0_2 searchIconContent(r_2 $composer, int $changed) {
      if ($composer.q(($changed & 3) != 2, $changed & 1)) {
         if (t_2.k()) {
            t_2.o(-987175398, $changed, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$CommunityUserProfileScreenKt.lambda$-987175398.<anonymous> (CommunityUserProfileScreen.kt:217)");
         }

         d_2 icon = AppIcons.INSTANCE.getSearch();
         long tint = AppColors.getTextPrimary();
         k2_2.e(icon, "Buscar", null, tint, $composer, 3120, 4);
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         $composer.O();
      }

      return m0_2.a;
   }

   public final p_2 getBackIcon() {
      return backIcon;
   }

   public final p_2 getSearchIcon() {
      return searchIcon;
   }
}
