/*
 * Declares a read-only view of a task's state (a progress value, a state code and six boolean
 * flags) and a nested listener whose callbacks each receive that view together with the event's
 * values.
 */
package app.config;

public interface ConfigFlags {
   int getProgress();

   boolean isValid();

   boolean isPaused();

   boolean isCancelled();

   boolean isRunning();

   boolean isFinished();

   boolean isEnabled();

   int getState();

   public interface TaskListener {
      void onStart(ConfigFlags flags);

      void onProgress(ConfigFlags flags, int progress);

      void onRangeChanged(ConfigFlags flags, int first, int second);

      void onUpdate(ConfigFlags flags, int first, int second, int third);

      void onBytes(ConfigFlags flags, long bytes);

      void onBytesRange(ConfigFlags flags, long first, long second);

      void onPause(ConfigFlags flags);

      void onCancel(ConfigFlags flags, boolean value);

      void onComplete(ConfigFlags flags);

      void onResume(ConfigFlags flags);

      void onStop(ConfigFlags flags);

      /**
       * Errors arrive as a b_2 object, not as a Throwable.
       */
      void onError(ConfigFlags flags, com.bykv.vk.openvk.pcc.pcc.pcc.gm.b_2 error);

      void onRetry(ConfigFlags flags, int count);
   }
}
