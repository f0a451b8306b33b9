/*
 * Starts the whole program through GAzoo.main on a camera folder that holds only the card. It
 * reads GAzoo's static fields by reflection and finds Swing components by walking the visible
 * frames. The tests run in name order, and each one builds on what the one before left running:
 * the default effect, a switch of effect, a screenshot, then mouse mapping and full screen. The
 * program's streams are copied into EffectTestBase's static fields so that its await and
 * screenshot helpers read this program's output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** GAzoo as a user starts it, on the camera stand-in showing the test card. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GAzooTest {
	static final BufferedImage CARD = EffectTestBase.card();

	@BeforeClass
	public static void start() throws Exception {
		File camera = Files.createTempDirectory("camera").toFile();
		ImageIO.write(CARD, "png", new File(camera, "card.png"));
		// camera.dir must be set before main builds its InputStream.
		System.setProperty("camera.dir", camera.getPath());
		GAzoo.main(new String[0]);
		EffectTestBase.istream = (InputStream) field("istream");
		// This class does not extend EffectTestBase, so its BeforeClass never runs here; ctrl
		// stays unset, and only the static helpers are used.
		EffectTestBase.ostream = (OutputStream) field("ostream");
	}

	static Object field(String name) throws Exception {
		Field f = GAzoo.class.getDeclaredField(name);
		f.setAccessible(true);
		// get(null) reads a static field and would fail on an instance field.
		return f.get(null);
	}

	static Frame frame(String title) {
		for (Frame f : Frame.getFrames()) {
			// The first visible frame with that exact title wins, and the result is null when
			// there is none.
			if (f.isVisible() && f.getTitle().equals(title)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Depth first, and a match that is itself a Container is searched too.
	 */
	static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	static AbstractButton button(String text) {
		for (AbstractButton b : find(frame("GAzoo"), AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static JComboBox<String> combo(String name) {
		// The raw JComboBox class goes into find, so the element type is cast unchecked on return.
		for (JComboBox<?> c : find(frame("GAzoo"), JComboBox.class, new ArrayList<JComboBox>())) {
			if (name.equals(c.getName())) {
				return (JComboBox<String>) c;
			}
		}
		return null;
	}

	@Test
	public void a_startShowsTheCameraThroughNormal() throws Exception {
		// The output window opens at 100,200 with twice the picture size.
		assertEquals(new Rectangle(100, 200, 640, 480), frame("GAzooScreen").getBounds());
		assertNotNull(button("スクリーンショット"));
		assertNotNull(button("印刷"));
		assertEquals("標準", combo("general").getSelectedItem());
		assertEquals("エンターテイメント", combo("entertainment").getSelectedItem());
		assertTrue(field("function") instanceof FNormal);
		EffectTestBase.await("the card unchanged", out -> {
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 320; x++) {
					// Pixels are compared with their alpha included, so the card must pass through
					// exactly.
					if (out.getRGB(x, y) != CARD.getRGB(x, y)) {
						return false;
					}
				}
			}
			return true;
		});
	}

	@Test
	public void b_choosingAnEffectStopsTheOldOneAndStartsIt() throws Exception {
		GAzooThread old = (GAzooThread) field("function");
		SwingUtilities.invokeAndWait(() -> combo("general").setSelectedItem("ネガポジ反転"));
		GAzooThread chosen = (GAzooThread) field("function");
		assertTrue(chosen instanceof FNegaPosi);
		assertTrue(chosen.getState());
		// Choosing the new effect must stop the old one.
		assertFalse(old.getState());
		EffectTestBase.await("inverted card", out -> EffectTestBase.rgb(out, 60, 100) == (0xffffff ^ EffectTestBase.SKIN));

		SwingUtilities.invokeAndWait(() -> combo("entertainment").setSelectedIndex(0));
		// Choosing index 0 of the entertainment combo must neither replace nor stop the running
		// effect.
		assertSame(chosen, field("function"));
		assertTrue(chosen.getState());
	}

	@Test
	public void c_screenshotButtonSavesThePictureAsPng() throws Exception {
		BufferedImage shot = EffectTestBase.screenshot(() -> button("スクリーンショット").doClick());
		// The saved file has the picture's width of 320, not the window's.
		assertEquals(320, shot.getWidth());
		assertTrue(EffectTestBase.ostream.getMessageLabel().getText().startsWith("pngとして保存されました。"));
	}

	static void mouse(Frame f, int id, int clicks, int x, int y) throws Exception {
		// The event is dispatched on the event thread with button 1 down, and its coordinates are
		// window coordinates.
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new MouseEvent(f, id, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void d_outputWindowHandsOnMouseInPictureCoordinatesAndDoubleClickTogglesFullScreen() throws Exception {
		InputStream istream = EffectTestBase.istream;
		Frame sized = frame("GAzooScreen");
		mouse(sized, MouseEvent.MOUSE_PRESSED, 1, 401, 301);
		MouseEvent inside = istream.getMouseEvent(MouseEvent.MOUSE_PRESSED);
		// The 640x480 window shows the picture at twice its size, so 401,301 halves to 200,150.
		assertEquals(200, inside.getX());
		assertEquals(150, inside.getY());

		mouse(sized, MouseEvent.MOUSE_CLICKED, 2, 401, 301);
		Frame full = frame("GAzooScreen");
		assertEquals(sized.getGraphicsConfiguration().getBounds(), full.getBounds());
		// 1280x1024 shows the picture 4 times over, 32 pixels down from the top
		assertEquals(new Rectangle(0, 32, 1280, 960), EffectTestBase.ostream.getViewScreenSize());
		mouse(full, MouseEvent.MOUSE_PRESSED, 1, 640, 10);
		// y 10 falls in the band above the picture, so no event is handed on.
		assertNull(istream.getMouseEvent(MouseEvent.MOUSE_PRESSED));
		mouse(full, MouseEvent.MOUSE_PRESSED, 1, 640, 40);
		// (40 - 32) / 4 = 2.
		assertEquals(2, istream.getMouseEvent(MouseEvent.MOUSE_PRESSED).getY());

		mouse(full, MouseEvent.MOUSE_CLICKED, 2, 640, 512);
		// A second double click returns the window to its first bounds.
		assertEquals(new Rectangle(100, 200, 640, 480), frame("GAzooScreen").getBounds());
	}
}
