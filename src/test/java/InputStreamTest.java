/*
 * Checks InputStream on a camera folder that holds only the card. The player is never started
 * here, and one instance is shared by all the tests.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules InputStream rests on. */
public class InputStreamTest {
	static InputStream istream;

	@BeforeClass
	public static void open() throws Exception {
		File camera = Files.createTempDirectory("camera").toFile();
		ImageIO.write(EffectTestBase.card(), "png", new File(camera, "card.png"));
		System.setProperty("camera.dir", camera.getPath());
		// The shared instance is built while camera.dir points at the card folder.
		istream = new InputStream();
	}

	@Test
	public void noCameraMeansTheConstructorThrows() throws Exception {
		// Only new instances see this empty folder; the shared one was built before.
		System.setProperty("camera.dir", Files.createTempDirectory("empty").toString());
		assertThrows(Exception.class, InputStream::new);
	}

	@Test
	public void grabBeforeThePlayerStartsReturnsFalse() {
		// playerStart is never called in this class.
		assertFalse(istream.grab());
	}

	@Test
	public void mouseEventsAreKeptOnePerTypeAndTakenOnce() {
		MouseEvent click = new MouseEvent(EffectTestBase.SOURCE, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 2, 1, false);
		istream.setMouseEvent(MouseEvent.MOUSE_CLICKED, click);
		assertSame(click, istream.getRecentryMouseEvent());
		// Reading the most recent event does not take it away.
		assertSame(click, istream.getRecentryMouseEvent());
		assertSame(click, istream.getMouseEvent(MouseEvent.MOUSE_CLICKED));
		// Reading by type takes the event, so a second read gives null.
		assertNull(istream.getMouseEvent(MouseEvent.MOUSE_CLICKED));

		MouseEvent wheel = new MouseEvent(EffectTestBase.SOURCE, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 2, 0, false);
		istream.setMouseEvent(MouseEvent.MOUSE_WHEEL, wheel);
		// The wheel event lands in slot 0 of the array getMouseEvents returns, and it becomes the
		// most recent.
		assertSame(wheel, istream.getMouseEvents()[0]);
		assertSame(wheel, istream.getRecentryMouseEvent());
	}
}
