/*
 * Builds a fixed profile page for the community AI bot, plus a separate AiBotAvatar for showing
 * the bot elsewhere. The page has a top bar whose icon calls onBackClick, a header card, three
 * bullet-list cards from InfoCard, a button wired to onOpenAssistant and a size-11 caption.
 * AiBotProfileScreen, InfoCard and AiBotAvatar each fold $changed and $default into a $dirty bit
 * set. Each runs its body only when composer.q returns true, otherwise calls composer.O(), and
 * afterwards registers a restart lambda on composer.m() that calls it again with the same
 * arguments. Layout nodes are opened, filled through l6_2 updater calls and closed by composer.z()
 * in strict nesting order. The title, header, back icon and button content come from
 * AiBotProfileSingletons.
 */
package app.ui.community;

import a3.p0_2;

import c2.c_2;
import c2.m_2;

import com.syrilia.NativeApi;

import components.AppGlyphs;

import f0.g3_2;
import f0.i0_2;
import f0.i_2;
import f0.s3_2;
import f0.w3_2;
import f0.x_2;
import f0.y3_2;

import g1.db_2;
import g1.g2_2;
import g1.o9_2;
import g1.y_2;
import g1.yb_2;

import j1.c5_2;
import j1.f4_2;
import j1.l6_2;
import j1.r_2;
import j1.t_2;

import java.util.List;

import k2.u1_2;

import n0.f_2;
import n0.g_2;

import op.a_2;
import op.p_2;

import q3.b0_2;

import theme.AppColors;
import theme.BrandColors;

import v1.l_2;

import y3.w_2;

import yo.m0_2;

import z.b3_2;
import z.j_2;

import zo.u_2;

public abstract class AiBotProfileScreenKt {
   /**
    * In $default, bit 1 marks onBackClick as omitted and bit 2 marks onOpenAssistant as omitted.
    * Any omitted callback is replaced by a stored lambda that does nothing before it is used.
    */
   public static final void AiBotProfileScreen(a_2 onBackClick, a_2 onOpenAssistant, r_2 $composer, final int $changed, final int $default) {
      r_2 composer = $composer.i(-1882945852);
      int $dirty = $changed;
      // Each argument owns a bit pair: 6 for onBackClick and 48 for onOpenAssistant. An omitted
      // argument gets the whole pair. Otherwise, when the caller left the pair at zero, composer.I
      // chooses 4 or 2 (32 or 16 for the second pair).
      if (($default & 1) != 0) {
         $dirty = $changed | 6;
      } else if (($changed & 6) == 0) {
         $dirty = $changed | (composer.I(onBackClick) ? 4 : 2);
      }

      if (($default & 2) != 0) {
         $dirty |= 48;
      } else if (($changed & 48) == 0) {
         $dirty |= composer.I(onOpenAssistant) ? 32 : 16;
      }

      // The first argument is false only when the masked bits are exactly 18. For example, if both
      // composer.I calls return false, $dirty is 2|16 = 18 and 18 & 19 = 18, so the body is
      // bypassed and only composer.O() runs. If onBackClick gives 4 instead, 4|16 & 19 = 16 and
      // the body runs.
      if (composer.q(($dirty & 19) != 18, $dirty & 1)) {
         if (($default & 1) != 0) {
            // The lambda is built only when composer.G() returns the r_2.a.a() marker, and is then
            // stored with composer.w. Later passes reuse whatever G() returns instead of building
            // a new default.
            Object cached = composer.G();
            if (cached == r_2.a.a()) {
               cached = (a_2) () -> defaultBackClick();
               composer.w(cached);
            }

            onBackClick = (a_2) cached;
         }

         if (($default & 2) != 0) {
            Object cached = composer.G();
            if (cached == r_2.a.a()) {
               cached = (a_2) () -> defaultOpenAssistant();
               composer.w(cached);
            }

            onOpenAssistant = (a_2) cached;
         }

         // t_2.o here and t_2.n at the end sit behind the same t_2.k() check and must stay paired
         // around the body.
         if (t_2.k()) {
            t_2.o(-1882945852, $dirty, -1, "com.miritro.app.ui.screens.community.AiBotProfileScreen (AiBotProfileScreen.kt:53)");
         }

         m_2.a_2 modifierCompanion = m_2.a_5;
         m_2 rootModifier = j_2.d(y3_2.f(modifierCompanion, 0.0F, 1, null), AppColors.getBackground(), null, 2, null);
         i_2 arrangement = i_2.a;
         i_2.n_2 topArrangement = arrangement.j();
         c_2.a_2 alignment = c_2.a;
         p0_2 rootPolicy = f0.e0_2.a(topArrangement, alignment.k(), composer, 0);
         int rootKeyHash = Long.hashCode(j1.m_2.b(composer, 0));
         j1.e0_2 rootLocals = composer.u();
         m_2 rootMaterialized = c2.j_2.e(composer, rootModifier);
         c3.g_2.a_2 node = c3.g_2.a9;
         a_2 rootFactory = node.b();
         // Every layout in this file is opened with the same sequence. First j1.m_2.d() runs when
         // composer.l() is null, then M(). Next, B(factory) runs when f() is true, otherwise v().
         // Finally the l6_2 calls write policy, locals, key hash and materialized modifier, in
         // that order. A matching composer.z() later closes the node.
         if (composer.l() == null) {
            j1.m_2.d();
         }

         composer.M();
         if (composer.f()) {
            composer.B(rootFactory);
         } else {
            composer.v();
         }

         r_2 rootUpdater = l6_2.b(composer);
         l6_2.f(rootUpdater, rootPolicy, node.d());
         l6_2.f(rootUpdater, rootLocals, node.f());
         l6_2.f(rootUpdater, rootKeyHash, node.c());
         l6_2.d(rootUpdater, node.a());
         l6_2.f(rootUpdater, rootMaterialized, node.e());
         i0_2 columnScope = i0_2.a;
         AiBotProfileSingletons singletons = AiBotProfileSingletons.INSTANCE;
         p_2 title = singletons.getTopBarTitle();
         // The callback is copied into a new local because onBackClick may be reassigned above,
         // and a Java lambda can capture only an effectively final variable.
         a_2 navigationClick = onBackClick;
         y_2.q(
            title,
            null,
            l_2.d(-1654907340, true,
               (p_2) (iconComposer, iconChanged) -> topBarNavigationIcon(navigationClick, (r_2) iconComposer, (Integer) iconChanged), composer, 54),
            null,
            0.0F,
            null,
            yb_2.a.e(AppColors.getBackground(), 0L, 0L, 0L, 0L, 0L, composer, yb_2.k << 18, 62),
            null,
            composer,
            390,
            186
         );
         m_2 contentModifier = g3_2.o(
            b3_2.i(y3_2.f(modifierCompanion, 0.0F, 1, null), b3_2.d(0, composer, 0, 1), false, null, false, 14, null),
            y3.h_2.g(16),
            y3.h_2.g(8)
         );
         // The same 14 sets the gap between the content column's children and is also the value
         // passed for buttonShape, so changing it alters both.
         float spacing = 14;
         p0_2 contentPolicy = f0.e0_2.a(arrangement.q(y3.h_2.g(spacing)), alignment.k(), composer, 6);
         int contentKeyHash = Long.hashCode(j1.m_2.b(composer, 0));
         j1.e0_2 contentLocals = composer.u();
         m_2 contentMaterialized = c2.j_2.e(composer, contentModifier);
         a_2 contentFactory = node.b();
         if (composer.l() == null) {
            j1.m_2.d();
         }

         composer.M();
         if (composer.f()) {
            composer.B(contentFactory);
         } else {
            composer.v();
         }

         r_2 contentUpdater = l6_2.b(composer);
         l6_2.f(contentUpdater, contentPolicy, node.d());
         l6_2.f(contentUpdater, contentLocals, node.f());
         l6_2.f(contentUpdater, contentKeyHash, node.c());
         l6_2.d(contentUpdater, node.a());
         l6_2.f(contentUpdater, contentMaterialized, node.e());
         f_2 headerShape = g_2.c(y3.h_2.g(22));
         long headerColor = AppColors.getSurface();
         float borderWidth = y3.h_2.g(1);
         BrandColors brand = BrandColors.INSTANCE;
         // The header border has width 1 and uses the brand accent passed through u1_2.l with
         // 0.22. InfoCard instead uses 0.06 on u1_2.b.g().
         z.x_2 headerBorder = z.y_2.a(borderWidth, u1_2.l(brand.getAccent(), 0.22F, 0.0F, 0.0F, 0.0F, 14, null));
         o9_2.c(y3_2.h(modifierCompanion, 0.0F, 1, null), headerShape, headerColor, 0L, 0.0F, 0.0F, headerBorder, singletons.getHeaderContent(), composer, 12582918, 56);
         // The card texts are fixed Portuguese strings: what the bot does, what it is not, and how
         // to mention it. Each string becomes one bullet row, in array order.
         List whatIDo = u_2.q(
            new String[]{
               "Compartilho novidades do catálogo",
               "Respondo quando alguém marca @miritro_ai",
               "Comento posts com perguntas amigáveis (sem spoiler)",
               "Sugiro filmes e séries com base no contexto do post"
            }
         );
         InfoCard("O que eu faço", whatIDo, composer, 54);
         List whatIAmNot = u_2.q(
            new String[]{
               "Não sou um usuário humano da comunidade",
               "Não aceito seguidores, chat ou amizades",
               "Não faço parte do ranking VIP / XP de criadores",
               "Não acesso dados privados da sua conta"
            }
         );
         InfoCard("O que eu não sou", whatIAmNot, composer, 54);
         List howToCall = u_2.q(
            new String[]{
               "Escreva em um post ou comentário: @miritro_ai sua pergunta",
               "Ex.: @miritro_ai qual filme de viagem no tempo sem spoiler?",
               "Marque um título no post quando quiser contexto do catálogo"
            }
         );
         InfoCard("Como me chamar", howToCall, composer, 54);
         f_2 buttonShape = g_2.c(y3.h_2.g(spacing));
         long buttonColor = brand.getPrimary();
         // $dirty >> 3 & 14 moves onOpenAssistant's bit pair (16 and 32) down to 2 and 4 for the
         // first argument. For example, $dirty 32 gives 32 >> 3 = 4, and 16 gives 2; then 48 is
         // added.
         o9_2.d(onOpenAssistant, y3_2.h(modifierCompanion, 0.0F, 1, null), false, buttonShape, buttonColor, 0L, 0.0F, 0.0F, null, null, singletons.getAssistantButtonContent(), composer, $dirty >> 3 & 14 | 48, 6, 996);
         long captionColor = AppColors.getTextSecondary();
         long captionSize = w_2.f(11);
         m_2 captionModifier = g3_2.r(modifierCompanion, 0.0F, 0.0F, 0.0F, y3.h_2.g(24), 7, null);
         // Only this caption goes through NativeApi.text before display; the card strings are
         // passed as plain literals.
         db_2.j(NativeApi.text("Identificação clara: conteúdo gerado por modelo de IA do MiriTro."), captionModifier, captionColor, null, captionSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 25014, 0, 262120);
         // The first close ends the content column and the second ends the root column. Dropping
         // or reordering either leaves the nesting unbalanced.
         composer.z();
         composer.z();
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         composer.O();
      }

      // composer.m() may return null, and then no restart is registered.
      c5_2 scope = composer.m();
      if (scope != null) {
         // These locals hold the callbacks after any default replacement. $default is forwarded
         // unchanged, so an omitted callback is resolved again from the stored value on the next
         // run.
         a_2 restartBackClick = onBackClick;
         a_2 restartOpenAssistant = onOpenAssistant;
         scope.a((restartComposer, force) -> restartAiBotProfileScreen(restartBackClick, restartOpenAssistant, $changed, $default, (r_2) restartComposer, (Integer) force));
      }
   }

   /**
    * This is the body of the stored default for an omitted onBackClick: it returns m0_2.a and does
    * nothing else.
    */
   private static final m0_2 defaultBackClick() {
      return m0_2.a;
   }

   /**
    * This is the same kind of default for an omitted onOpenAssistant.
    */
   private static final m0_2 defaultOpenAssistant() {
      return m0_2.a;
   }

   /**
    * The mask 3 covers only this lambda's own bits. ($changed & 3) == 2 with bit 1 clear is the
    * one case that bypasses g2_2.c and calls O(). Otherwise onBackClick goes straight to g2_2.c
    * together with the back icon from AiBotProfileSingletons.
    */
   private static final m0_2 topBarNavigationIcon(a_2 onBackClick, r_2 $composer, int $changed) {
      if ($composer.q(($changed & 3) != 2, $changed & 1)) {
         if (t_2.k()) {
            t_2.o(-1654907340, $changed, -1, "com.miritro.app.ui.screens.community.AiBotProfileScreen.<anonymous>.<anonymous> (AiBotProfileScreen.kt:64)");
         }

         g2_2.c(onBackClick, null, false, null, null, null, AiBotProfileSingletons.INSTANCE.getBackIcon(), $composer, 1572864, 62);
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         $composer.O();
      }

      return m0_2.a;
   }

   // Re-invokes the screen with the same arguments when recomposition is requested.
   private static final m0_2 restartAiBotProfileScreen(a_2 onBackClick, a_2 onOpenAssistant, int $changed, int $default, r_2 $composer, int force) {
      AiBotProfileScreen(onBackClick, onOpenAssistant, $composer, f4_2.a($changed | 1), $default);
      return m0_2.a;
   }

   /**
    * The bit pair 6 reflects title, checked with composer.W, and 48 reflects items, checked with
    * composer.I. The body hands both to InfoCardContent inside o9_2.c. There is no $default
    * parameter, so both arguments are always required.
    */
   private static final void InfoCard(String title, List<String> items, r_2 $composer, int $changed) {
      int $dirty = $changed;
      r_2 composer = $composer.i(-1231709721);
      if (($changed & 6) == 0) {
         $dirty = (composer.W(title) ? 4 : 2) | $changed;
      }

      if (($changed & 48) == 0) {
         $dirty |= composer.I(items) ? 32 : 16;
      }

      if (composer.q(($dirty & 19) != 18, $dirty & 1)) {
         if (t_2.k()) {
            t_2.o(-1231709721, $dirty, -1, "com.miritro.app.ui.screens.community.InfoCard (AiBotProfileScreen.kt:207)");
         }

         f_2 cardShape = g_2.c(y3.h_2.g(16));
         long cardColor = AppColors.getSurface();
         z.x_2 cardBorder = z.y_2.a(y3.h_2.g(1), u1_2.l(u1_2.b.g(), 0.06F, 0.0F, 0.0F, 0.0F, 14, null));
         o9_2.c(y3_2.h(m_2.a_5, 0.0F, 1, null), cardShape, cardColor, 0L, 0.0F, 0.0F, cardBorder,
            l_2.d(90504514, true,
               (p_2) (contentComposer, contentChanged) -> InfoCardContent(title, items, (r_2) contentComposer, (Integer) contentChanged), composer, 54),
            composer, 14155782, 56);
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         composer.O();
      }

      c5_2 scope = composer.m();
      if (scope != null) {
         scope.a((restartComposer, force) -> restartInfoCard(title, items, $changed, (r_2) restartComposer, (Integer) force));
      }
   }

   // Title followed by one bullet row per item.
   private static final m0_2 InfoCardContent(String title, List<String> items, r_2 $composer, int $changed) {
      if ($composer.q(($changed & 3) != 2, $changed & 1)) {
         if (t_2.k()) {
            t_2.o(90504514, $changed, -1, "com.miritro.app.ui.screens.community.InfoCard.<anonymous> (AiBotProfileScreen.kt:214)");
         }

         m_2 columnModifier = g3_2.n(m_2.a_5, y3.h_2.g(14));
         i_2 arrangement = i_2.a;
         // This 8 is used twice: as the column gap between the title and the rows, and as
         // bulletEndPadding in each row.
         float spacing = 8;
         p0_2 columnPolicy = f0.e0_2.a(arrangement.q(y3.h_2.g(spacing)), c_2.a.k(), $composer, 6);
         int columnKeyHash = Long.hashCode(j1.m_2.b($composer, 0));
         j1.e0_2 columnLocals = $composer.u();
         m_2 columnMaterialized = c2.j_2.e($composer, columnModifier);
         c3.g_2.a_2 node = c3.g_2.a9;
         a_2 columnFactory = node.b();
         if ($composer.l() == null) {
            j1.m_2.d();
         }

         $composer.M();
         if ($composer.f()) {
            $composer.B(columnFactory);
         } else {
            $composer.v();
         }

         r_2 columnUpdater = l6_2.b($composer);
         l6_2.f(columnUpdater, columnPolicy, node.d());
         l6_2.f(columnUpdater, columnLocals, node.f());
         l6_2.f(columnUpdater, columnKeyHash, node.c());
         l6_2.d(columnUpdater, node.a());
         l6_2.f(columnUpdater, columnMaterialized, node.e());
         i0_2 columnScope = i0_2.a;
         long titleColor = AppColors.getTextPrimary();
         b0_2 titleWeight = b0_2.b.f();
         db_2.j(title, null, titleColor, null, w_2.f(15), null, titleWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 1597824, 0, 262058);
         // X(-1296221966) before the loop and R() after it bracket the variable number of rows.
         // They must stay paired, with every row opened and closed between them.
         $composer.X(-1296221966);
         // An empty list leaves only the title in the card. A null list throws
         // NullPointerException at this for-each. Each row is closed by the z() at the end of its
         // own iteration, before the next one opens.
         for (String item : items) {
            c_2.c_3 rowAlignment = c_2.a.l();
            m_2.a_2 modifierCompanion = m_2.a_5;
            p0_2 rowPolicy = s3_2.b(i_2.a.i(), rowAlignment, $composer, 48);
            int rowKeyHash = Long.hashCode(j1.m_2.b($composer, 0));
            j1.e0_2 rowLocals = $composer.u();
            m_2 rowMaterialized = c2.j_2.e($composer, modifierCompanion);
            c3.g_2.a_2 rowNode = c3.g_2.a9;
            a_2 rowFactory = rowNode.b();
            if ($composer.l() == null) {
               j1.m_2.d();
            }

            $composer.M();
            if ($composer.f()) {
               $composer.B(rowFactory);
            } else {
               $composer.v();
            }

            r_2 rowUpdater = l6_2.b($composer);
            l6_2.f(rowUpdater, rowPolicy, rowNode.d());
            l6_2.f(rowUpdater, rowLocals, rowNode.f());
            l6_2.f(rowUpdater, rowKeyHash, rowNode.c());
            l6_2.d(rowUpdater, rowNode.a());
            l6_2.f(rowUpdater, rowMaterialized, rowNode.e());
            w3_2 rowScope = w3_2.a;
            long bulletColor = BrandColors.INSTANCE.getSecondary();
            long bulletSize = w_2.f(13);
            float bulletEndPadding = y3.h_2.g(spacing);
            // Each row is a bullet followed by the item text, both at size 13 but in different
            // colours.
            db_2.j("\u2022", g3_2.r(modifierCompanion, 0.0F, y3.h_2.g(1), bulletEndPadding, 0.0F, 9, null), bulletColor, null, bulletSize, null, null, null, 0L,
               null, null, 0L, 0, false, 0, 0, null, null, $composer, 24582, 0, 262120);
            db_2.j(item, null, AppColors.getTextSecondary(), null, w_2.f(13), null, null, null, 0L, null, null, w_2.f(18), 0, false, 0, 0,
               null, null, $composer, 24960, 48, 260074);
            $composer.z();
         }

         $composer.R();
         $composer.z();
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         $composer.O();
      }

      return m0_2.a;
   }

   /**
    * Calls InfoCard again with the same title and items, setting bit 1 of $changed before passing
    * it through f4_2.a.
    */
   private static final m0_2 restartInfoCard(String title, List<String> items, int $changed, r_2 $composer, int force) {
      InfoCard(title, items, $composer, f4_2.a($changed | 1));
      return m0_2.a;
   }

   /**
    * $default bit 1 means size was omitted, and 42 is used instead. When the caller gave no bits
    * for size, composer.c(size) chooses 4 or 2 for its pair.
    */
   public static final void AiBotAvatar(int size, r_2 $composer, int $changed, int $default) {
      int avatarSize = size;
      r_2 composer = $composer.i(-299565005);
      int $dirty = $changed;
      if (($default & 1) != 0) {
         $dirty = $changed | 6;
      } else if (($changed & 6) == 0) {
         $dirty = (composer.c(size) ? 4 : 2) | $changed;
      }

      if (composer.q(($dirty & 3) != 2, $dirty & 1)) {
         if (($default & 1) != 0) {
            // The default is applied only inside the accepted branch. When the body is bypassed,
            // avatarSize keeps the caller's value.
            avatarSize = 42;
         }

         if (t_2.k()) {
            t_2.o(-299565005, $dirty, -1, "com.miritro.app.ui.screens.community.AiBotAvatar (AiBotProfileScreen.kt:185)");
         }

         m_2.a_2 modifierCompanion = m_2.a_5;
         float sizeValue = (float) avatarSize;
         // The size call is innermost. It is wrapped in two layers that each take g_2.f() and
         // AppColors.getAccent(), and g3_2.n puts 2 between them.
         m_2 avatarModifier = j_2.d(
            h2.h_2.a(
               g3_2.n(
                  j_2.d(h2.h_2.a(y3_2.p(modifierCompanion, y3.h_2.g(sizeValue)), g_2.f()), AppColors.getAccent(), null, 2, null),
                  y3.h_2.g(2)
               ),
               g_2.f()
            ),
            AppColors.getAccent(),
            null,
            2,
            null
         );
         p0_2 boxPolicy = f0.r_2.i(c_2.a.e(), false);
         int boxKeyHash = Long.hashCode(j1.m_2.b(composer, 0));
         j1.e0_2 boxLocals = composer.u();
         m_2 boxMaterialized = c2.j_2.e(composer, avatarModifier);
         c3.g_2.a_2 node = c3.g_2.a9;
         a_2 boxFactory = node.b();
         if (composer.l() == null) {
            j1.m_2.d();
         }

         composer.M();
         if (composer.f()) {
            composer.B(boxFactory);
         } else {
            composer.v();
         }

         r_2 boxUpdater = l6_2.b(composer);
         l6_2.f(boxUpdater, boxPolicy, node.d());
         l6_2.f(boxUpdater, boxLocals, node.f());
         l6_2.f(boxUpdater, boxKeyHash, node.c());
         l6_2.d(boxUpdater, node.a());
         l6_2.f(boxUpdater, boxMaterialized, node.e());
         x_2 boxScope = x_2.a;
         // The glyph is 82% of the size: the default 42 gives 42 × 0.82 = 34.44.
         AppGlyphs.BotGlyph(null, y3.h_2.g(sizeValue * 0.82F), AppColors.getAccent(), composer, 0, 1);
         composer.z();
         if (t_2.k()) {
            t_2.n();
         }
      } else {
         composer.O();
      }

      c5_2 scope = composer.m();
      if (scope != null) {
         // The size is captured in a separate local because avatarSize may be reassigned. $default
         // is forwarded unchanged, so an omitted size becomes 42 again on restart.
         int restartSize = avatarSize;
         scope.a((restartComposer, force) -> restartAiBotAvatar(restartSize, $changed, $default, (r_2) restartComposer, (Integer) force));
      }
   }

   private static final m0_2 restartAiBotAvatar(int size, int $changed, int $default, r_2 $composer, int force) {
      AiBotAvatar(size, $composer, f4_2.a($changed | 1), $default);
      return m0_2.a;
   }
}
