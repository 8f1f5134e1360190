/*
 * Holds process-wide static settings: the application context and cache directory given to init, a
 * public debug flag, a log level that starts at 1, and a vh_2 object that is built lazily unless
 * setConfig supplies one. getCacheDir needs init to have set a context before it can fall back to
 * a ttad_dir folder under the files directory.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.sf.pcc.vh_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class AppConfig {
   private static int logLevel = 1;
   private static Context appContext;
   private static String cacheDirPath;
   public static boolean debugMode;
   private static vh_2 config;

   public static vh_2 getConfig() {
      if (config == null) {
         // Built once, on the first call that finds no value, with 10000 ms passed to each of the
         // three builder calls; a value passed to setConfig is returned unchanged.
         config = (new vh_2.pcc("v_config")).pcc(10000L, TimeUnit.MILLISECONDS).sf(10000L, TimeUnit.MILLISECONDS).gm(10000L, TimeUnit.MILLISECONDS).pcc();
      }

      return config;
   }

   public static boolean isDebugMode() {
      return debugMode;
   }

   public static Context getAppContext() {
      return appContext;
   }

   public static int getLogLevel() {
      return logLevel;
   }

   public static void setLogLevel(int logLevel) {
      AppConfig.logLevel = logLevel;
   }

   public static void init(Context context, String cacheDir) {
      appContext = context;
      cacheDirPath = cacheDir;
   }

   public static void setConfig(vh_2 vcfg) {
      config = vcfg;
   }

   public static String getCacheDir() {
      // A null or empty path triggers the fallback. Any failure, such as a null context before
      // init, is swallowed, and the path is returned as it was.
      if (TextUtils.isEmpty(cacheDirPath)) {
         try {
            File cacheDir = new File(getAppContext().getFilesDir(), "ttad_dir");
            if (!cacheDir.exists()) {
               cacheDir.mkdirs();
            }

            cacheDirPath = cacheDir.getAbsolutePath();
         } catch (Throwable ignored) {
         }
      }

      return cacheDirPath;
   }
}
