package app.apk;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Names to locate and highlight after the next load of a panel.
 */
public final class NameList extends ArrayList<String>
{
	public final void addAll(String[] names)
	{
		Collections.addAll(this, names);
	}
}
