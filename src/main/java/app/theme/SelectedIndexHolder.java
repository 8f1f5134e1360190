package app.theme;

import j1.l5_2;
import j1.x2_2;

public final class SelectedIndexHolder {
   public static final SelectedIndexHolder INSTANCE = new SelectedIndexHolder();
   private static final x2_2 selectedIndexState;

   private SelectedIndexHolder() {
   }

   public final int getSelectedIndex() {
      return selectedIndexState.d();
   }

   public final void setSelectedIndex(int value) {
      selectedIndexState.f(value);
   }

   static {
      // One shared index for the whole process, starting at 0.
      selectedIndexState = l5_2.a(0);
   }
}
