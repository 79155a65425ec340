/*
 * Runs once removal is confirmed: a name ending in "/" goes to deletePackage, any other name to
 * deleteClass, both on the list reached through the enclosing listeners.
 */
package bin.editor;

import app.apk.Task;

final class RemoveConfirmCallback extends Task {
  final ItemMenuListener outer;
  private final String name;

  RemoveConfirmCallback(ItemMenuListener outer,
			String name) {
    super();
    this.outer = outer;
    this.name = name;
  }

  public final boolean isDone() {
    if (this.name.endsWith("/")) {
      ClassList.deletePackage(this.outer.outer.list, this.name);
    } else {
      ClassList.deleteClass(this.outer.outer.list, this.name);
    }

    return true;
  }

  public final void run() {
  }
}
