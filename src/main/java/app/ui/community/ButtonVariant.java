package app.ui.community;

import gp.a_2;
import gp.b_2;

/**
 * Constant order determines ordinal() and values() order.
 */
enum ButtonVariant {
   Primary,
   Secondary,
   Outlined;

   private static final a_2 entries = b_2.a(values());
}
