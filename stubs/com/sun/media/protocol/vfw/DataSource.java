/*
 * STAND-IN for the Video-for-Windows camera (JMF locator vfw://0). The real class comes only with
 * JMF's Windows performance pack and drives a real webcam; this machine has neither. It pushes
 * 320x240 RGB int frames at about 15 a second, made from the image files in the folder named by
 * the system property camera.dir (default stubs/camera), in name order, looping, each scaled to
 * 320x240. Each file is read again when its turn comes, so replacing a file changes the scene. A
 * missing or empty folder means no camera: connect() throws.
 */
package com.sun.media.protocol.vfw;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource {
	static final int WIDTH = 320;
	static final int HEIGHT = 240;
	static final RGBFormat FORMAT = new RGBFormat(new Dimension(WIDTH, HEIGHT), WIDTH * HEIGHT,
			Format.intArray, 15f, 32, 0xff0000, 0xff00, 0xff);

	private final FrameStream stream = new FrameStream();

	public String getContentType() {
		return ContentDescriptor.RAW;
	}

	public void connect() throws IOException {
		File[] files = new File(System.getProperty("camera.dir", "stubs/camera")).listFiles(File::isFile);
		if (files == null || files.length == 0) {
			throw new IOException("no camera: no frames in camera.dir");
		}
		Arrays.sort(files);
		stream.files = files;
	}

	public void disconnect() {
		stream.running = false;
	}

	public void start() {
		if (!stream.running) {
			stream.running = true;
			Thread t = new Thread(stream, "camera stand-in");
			t.setDaemon(true);
			t.start();
		}
	}

	public void stop() {
		stream.running = false;
	}

	public PushBufferStream[] getStreams() {
		return new PushBufferStream[] { stream };
	}

	public Object getControl(String type) {
		return null;
	}

	public Object[] getControls() {
		return new Object[0];
	}

	public Time getDuration() {
		return DURATION_UNBOUNDED;
	}

	static class FrameStream implements PushBufferStream, Runnable {
		File[] files;
		volatile boolean running;
		private BufferTransferHandler handler;
		private int next;
		private long sequence;

		public void run() {
			while (running) {
				if (handler != null) {
					handler.transferData(this);
				}
				try {
					Thread.sleep(66);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public void read(Buffer buffer) throws IOException {
			BufferedImage picture = ImageIO.read(files[next]);
			next = (next + 1) % files.length;
			BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics g = frame.getGraphics();
			g.drawImage(picture, 0, 0, WIDTH, HEIGHT, null);
			g.dispose();
			buffer.setFormat(FORMAT);
			buffer.setData(frame.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH));
			buffer.setOffset(0);
			buffer.setLength(WIDTH * HEIGHT);
			buffer.setSequenceNumber(sequence++);
			buffer.setTimeStamp(System.nanoTime());
			buffer.setFlags(Buffer.FLAG_KEY_FRAME | Buffer.FLAG_NO_SYNC);
		}

		public Format getFormat() {
			return FORMAT;
		}

		public void setTransferHandler(BufferTransferHandler handler) {
			this.handler = handler;
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream() {
			return false;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}
	}
}
