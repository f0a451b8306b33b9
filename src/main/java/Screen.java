/*
 * Owns the window that output is shown in and turns its mouse input into events for the input
 * stream. Call makeFullScreen or makeSizedScreen first. Each sets mode, builds a new ScreenFrame,
 * attaches a three-buffer BufferStrategy that it gives to the output stream, and reports the
 * screen size to that stream. A double left click in the frame flips between the two modes through
 * changeMode, which saves the sized window's bounds so switching back restores them. ScreenFrame
 * forwards mouse events to the input stream after mapping them into 320x240 image coordinates.
 */
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Screen{
	
	private BufferStrategy bufStrategy;
	private ScreenFrame frame;	
	private GraphicsDevice device;
	private GraphicsConfiguration gc; 
	private int x,y,width,height;  // bounds of the sized frame
	private OutputStream ostream;
	private InputStream istream; 
	/**
	 * One of NONE, FULLSCREEN or SIZEDSCREEN. It is set before a frame is built, so
	 * setScreenBounds already sees the new mode while that frame is set up.
	 */
	private int mode;   

	private static final int BUFFER_SIZE = 3;

		public static final int NONE = 0;
		public static final int FULLSCREEN = 1;
		public static final int SIZEDSCREEN = 2;
		
		/**
		 * Leaves the streams, device and frame null and mode at NONE.
		 */
		public Screen() {
			
			}
		public Screen(InputStream istream, OutputStream ostream){
			this.istream = istream;
			this.ostream = ostream;
			mode = NONE;	
			x = y = 0;
			// Default sized bounds: if full screen is entered first and later left, the window
			// returns at 0,0 with a 10x10 size.
			width =height =10;
			
			device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			gc = device.getDefaultConfiguration();
		}
		// switches between full screen and sized screen
		public void changeMode(){
			if(mode==NONE){
				return;
			}else if(mode==FULLSCREEN){
		       	// Full-screen exclusive mode is released before the old frame is hidden and a new
		       	// sized frame is built from the saved bounds.
		       	device.setFullScreenWindow(null);
		       	frame.setVisible(false);
		       	frame.toBack();
				makeSizedScreen(x, y, width, height);	
			}else if(mode==SIZEDSCREEN){
				// Saves the current bounds, including any move or resize by the user, for the way
				// back.
				Rectangle r = frame.getBounds();
				x = (int)r.getX(); y = (int)r.getY();
				width = (int)r.getWidth(); height = (int)r.getHeight(); 
				frame.setVisible(false);
				makeFullScreen();
			}
		}
		public void makeFullScreen(){
			System.out.println("Screen : FullScreen @ makeFullScreen()");
			mode = FULLSCREEN;
			initFullScreen();
		}
		public void makeSizedScreen(int x, int y, int width, int height){
			System.out.println("Screen : SizedScreen @ makeSizedScreen()");
			mode = SIZEDSCREEN;
			initSizedScreen(x, y, width, height);
		}
		    private void initFullScreen() {
		       frame = new ScreenFrame(gc);
		       frame.setTitle("GAzooScreen");
		       frame.setName("FullScreen");
		       frame.setUndecorated(true);
		       frame.setVisible(true);
		       // The buffer strategy is created after setVisible because createBufferStrategy
		       // needs a displayable component.
		       initBufferStrategy();
		       Rectangle r = gc.getBounds();
		       // In FULLSCREEN mode this only reports the configuration's size to the output
		       // stream; setFullScreenWindow then takes over the frame's placement.
		       setScreenSize((int)r.getWidth(), (int)r.getHeight());
		       device.setFullScreenWindow(frame);
		       
		    }
		    
		    private void initSizedScreen(int x, int y, int width, int height) {
		       frame = new ScreenFrame();
		       frame.setTitle("GAzooScreen");
		       frame.setName("SizedScreen");
		       // Closing the sized window ends the whole program.
		       frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		       setScreenBounds(x, y, width, height);
		       frame.setVisible(true);
		       initBufferStrategy();
		       
		    }
		    
		    /**
		     * Either failure, a thrown exception or a null strategy, shows an error dialog and
		     * exits with status 1, so code after it can rely on bufStrategy being set.
		     */
		    private void initBufferStrategy(){
		       try {
		       frame.createBufferStrategy(BUFFER_SIZE);
		       bufStrategy = frame.getBufferStrategy();
		       }catch (Exception e) {
		    	   System.out.println(e);
		    	JOptionPane.showMessageDialog(null,
		    			"BufferStrategyの作成中にエラー", 
		           		"initBufferStrategy @ Screen",
		           		JOptionPane.ERROR_MESSAGE);
		  	    System.exit(1);
				
			}
		       
		       
		       if(bufStrategy==null) {
		    	   System.out.println("Screen : error : BufferStrategy is null @ initBufferStrategy()");
		    	   JOptionPane.showMessageDialog(null,
		               		"BufferStrategyがありません。", 
		               		"initBufferStrategy @ Screen",
		               		JOptionPane.ERROR_MESSAGE);
		    	    System.exit(1);
		       } 

		       ostream.setBufferStrategy(bufStrategy);
		    }
		    
		    /**
		     * Sets the frame bounds (sized screen only) and passes the size to the output stream.
		     */
		    public void setScreenBounds(int x, int y, int width, int height) {  
		       if (mode == SIZEDSCREEN) {  
		    	  this.x = x;
		    	  this.y = y;
		    	  this.width = width;
		    	  this.height = height;
		          frame.setBounds(x, y, this.width, this.height);
		       }
		      // Runs in every mode, so full-screen setup also reports its size through here.
		      ostream.setScreenSize(width,height);
		    }
		    
		    /**
		     * Keeps the stored position and changes only the size.
		     */
		    public void setScreenSize(int width, int height) {
		    	setScreenBounds(x, y, width, height);
		    }

		    public int getMode() {
		       return mode;
		    }
		    
		    public Rectangle getScreenBounds(){
		    	// Needs a frame built by makeFullScreen or makeSizedScreen.
		    	return frame.getBounds();
		    }
		    
		    /**
		     * Being an inner class, its listeners reach the enclosing Screen's streams and
		     * changeMode; each constructor registers the frame as its own mouse and motion
		     * listener.
		     */
		    public class ScreenFrame extends JFrame implements MouseListener, MouseMotionListener{
				private static final long serialVersionUID = 2L;
		    	public static final int NUM_MOUSEEVENTS=7;

				public ScreenFrame(GraphicsConfiguration gc) {
		    		super(gc);
		    		init();
		    	}
		    	public ScreenFrame(){
		    		init();
		    	}
				public ScreenFrame(String s) {
					super(s);
					init();
				}
				
				private void init(){
					addMouseListener(this);
			        addMouseMotionListener(this);
				}
		    		
		    	/**
		    	 * Reports the frame's current size to the output stream each time validate is
		    	 * called, and returns early while the enclosing Screen has no output stream.
		    	 */
		    	public void validate() {
		    		if(ostream==null) {
		    			return;
		    		}
		    		Rectangle r = ScreenFrame.this.getBounds();
		            Screen.this.ostream.setScreenSize((int)r.getWidth(), (int)r.getHeight());
		    	}

		    	@Override
				public void mouseClicked(MouseEvent e) {
		    		// The mode switch runs before the input-stream check, so double clicks work
		    		// even without an input stream; the click is still forwarded afterwards.
		    		if(e.getClickCount()==2 && SwingUtilities.isLeftMouseButton(e)) {
	        			changeMode();
	        		}
		    		if(istream==null) {
		    	    	return;
		    		}
		    		// Clicks outside the view rectangle map to null and are not forwarded; the
		    		// other handlers below drop such events the same way.
		    		MouseEvent me = myMouseEvent(e);
		    		if(me!=null) {
		    			istream.setMouseEvent(MouseEvent.MOUSE_CLICKED, me);
		    		}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					if(istream==null) {
		    			return;
		    		}
					MouseEvent me = myMouseEvent(e);
					if(me!=null) {
		    			istream.setMouseEvent(MouseEvent.MOUSE_ENTERED, me);
		    		}
			        
				}

				@Override
				public void mouseExited(MouseEvent e) {
					if(istream==null) {
		    			return;
		    		}
					MouseEvent me = myMouseEvent(e);
					if(me!=null) {
		    			istream.setMouseEvent(MouseEvent.MOUSE_EXITED, me);
		    		}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if(istream==null) {
		    			return;
		    		}
					MouseEvent me = myMouseEvent(e);
					if(me!=null) {
						istream.setMouseEvent(MouseEvent.MOUSE_PRESSED, me);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if(istream==null) {
		    			return;
		    		}
					MouseEvent me = myMouseEvent(e);
					if(me!=null) {
						istream.setMouseEvent(MouseEvent.MOUSE_RELEASED, me);
					}
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					if(istream==null) {
		    			return;
		    		}
					MouseEvent me = myMouseEvent(e);
					if(me!=null) {
						istream.setMouseEvent(MouseEvent.MOUSE_MOVED, me);
					}
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if(istream==null) {
		    			return;
		    		}
					MouseEvent me = myMouseEvent(e);
					if(me!=null) {
						istream.setMouseEvent(MouseEvent.MOUSE_DRAGGED, me);
					}
				}
				// maps the event into 320x240 image coordinates, or null outside the view
				private MouseEvent myMouseEvent(MouseEvent e) {
					// Example: with a view at (100, 50) sized 640x480, a point at (420, 290)
					// becomes (160, 120). The right and bottom edges are excluded, so results stay
					// below 320 and 240. The copy keeps the id, time, modifiers and click count,
					// and sets popupTrigger false.
					Rectangle r = Screen.this.ostream.getViewScreenSize();
					double x  = r.getX();
					double y  = r.getY();
					double rw = r.getWidth();
					double rh = r.getHeight();
					double ex = e.getX();
					double ey = e.getY();
					if(ex<x ||  ey<y || ex>=(x+rw) || ey>=(y+rh)) {
						return null;
					}else {
						int mex = (int)((ex-x)/rw*320);
						int mey = (int)((ey-y)/rh*240);
						MouseEvent me = new MouseEvent(e.getComponent(), 
		    					e.getID(), 
		    					e.getWhen(), 
		    					e.getModifiers(), 
		    					mex, 
		    					mey, 
		    					e.getClickCount(), 
		    					false);
						return me;
					}
				}   		
		    }
	    
}
