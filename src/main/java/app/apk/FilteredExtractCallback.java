/*
 * Turns the answer to the overwrite prompt into settings on a FilteredUncompressTask and then
 * releases its blocked worker.
 */
package app.apk;

final class FilteredExtractCallback implements ChoiceListener {
   final ZipOverwritePromptHandler handler;

   FilteredExtractCallback(ZipOverwritePromptHandler handler) {
      this.handler = handler;
   }

   /**
    * Choices 0 and 1 overwrite, 2 and 3 skip; 1 and 3 also stop later prompts. The volatile
    * waiting write comes last, so the worker sees the new settings when it wakes.
    */
   public final void onChoice(int which) {
      switch (which) {
         case 0:
            this.handler.owner.skipExisting = false;
            break;
         case 1:
            this.handler.owner.skipExisting = false;
            this.handler.owner.reportNames = false;
            break;
         case 2:
            this.handler.owner.skipExisting = true;
            break;
         case 3:
            this.handler.owner.skipExisting = true;
            this.handler.owner.reportNames = false;
      }

      this.handler.owner.waiting = false;
   }

   /**
    * canceled is set before the release, so the woken worker sees it and ends with code 2.
    */
   public final void onCancel() {
      this.handler.owner.progressDialog.canceled = true;
      this.handler.owner.waiting = false;
   }
}
