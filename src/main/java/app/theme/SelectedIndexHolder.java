/*
 * Singleton exposing one integer index, starting at 0, backed by Compose snapshot state, so
 * composables that read getSelectedIndex recompose when setSelectedIndex changes it.
 */
package app.theme;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

public final class SelectedIndexHolder {
   public static final SelectedIndexHolder INSTANCE = new SelectedIndexHolder();
   private static final MutableIntState selectedIndexState;

   private SelectedIndexHolder() {
   }

   public final int getSelectedIndex() {
      return selectedIndexState.getIntValue();
   }

   public final void setSelectedIndex(int value) {
      selectedIndexState.setIntValue(value);
   }

   static {
      selectedIndexState = SnapshotIntStateKt.mutableIntStateOf(0);
   }
}
