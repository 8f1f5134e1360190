package app.theme;

import gp.a_2;
import gp.b_2;

public enum AudioTrackType {
   DUB,
   LEG;

   /**
    * Built from values(), so it follows declaration order, which also fixes each ordinal.
    */
   private static final a_2 entries = b_2.a(values());
}
