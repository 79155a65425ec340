package bin.editor;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.*;

public class MainTest extends AppTest {

	@Test
	public void startListsFoldersFirstWithCounts() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "b.txt"), "x");
		new File(dir, "zdir").mkdir();
		start(dir);
		assertEquals(dir.getCanonicalPath() + "/", Main.leftPanel.path);
		assertTrue(row(Main.leftPanel, "zdir") < row(Main.leftPanel, "b.txt"));
		tap(Main.leftPanel, row(Main.leftPanel, "zdir"));
		waitUntil(() -> Main.leftPanel.path.endsWith("/zdir/"));
	}
}
