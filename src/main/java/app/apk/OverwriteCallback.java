/*
 * Applies the answer from the overwrite prompt to an UncompressDialog and then lets its waiting
 * worker continue through resume.
 */
package app.apk;

final class OverwriteCallback implements ChoiceListener {
   final UncompressOverwritePromptHandler handler;

   OverwriteCallback(UncompressOverwritePromptHandler handler) {
      this.handler = handler;
   }

   /**
    * Choices 0 and 1 overwrite; 2 and 3 skip existing files. Choices 1 and 3 also call
    * stopAsking.
    */
   public final void onChoice(int which) {
      switch (which) {
         case 0:
            this.handler.owner.skipExisting = false;
            break;
         case 1:
            this.handler.owner.skipExisting = false;
            UncompressDialog.stopAsking(this.handler.owner);
            break;
         case 2:
            this.handler.owner.skipExisting = true;
            break;
         case 3:
            this.handler.owner.skipExisting = true;
            UncompressDialog.stopAsking(this.handler.owner);
      }

      // resume comes after the settings are stored, so the worker reads the new answer when it
      // wakes.
      UncompressDialog.resume(this.handler.owner);
   }

   public final void onCancel() {
      // canceled is set before resume, so the woken worker sees it and ends with code 2.
      this.handler.owner.progressDialog.canceled = true;
      UncompressDialog.resume(this.handler.owner);
   }
}
