package VelbeLix.color;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;
import VelbeLix.symbols.PackedData;

/**
 *	BasePanel is a window showing an image built from a symbol sequence.
 *	It is hidden with Escape or Enter and keeps the focus while it is showing.
 */
public abstract class BasePanel extends Window {

	/**
	 *	The owner of this window.
	 */
	protected Window owner = null;

	/**
	 *	The canvas on which the image representing the symbol sequence is drawn.
	 */
	protected Canvas canvas = null;

	/**
	 *	An integer array representing the symbols as they will be displayed.
	 */
	protected int[] pixels;

	/**
	 *	The image built from the symbol sequence.
	 */
	private Image image;

	/**
	 *	Passed along with the symbol array when the image is built.
	 */
	protected int pixelWidth;

	/**
	 *	Creates and initializes a BasePanel associated with the specified Frame.
	 *	@param owner	The Frame that is associated with this panel.
	 */
	public BasePanel(Frame owner) {
		super(owner);
		this.owner = owner;
		layoutComponents();
	}

	/**
	 *	Creates and initializes a BasePanel associated with the specified dialog.
	 *	@param owner	The dialog that is associated with this panel.
	 */

	public BasePanel(Dialog owner) {
		super(owner);
		this.owner = owner;
		layoutComponents();
	}

	/**
	 *	Inserts the components of the visual display into this component and
	 *	adds the key and focus listeners.
	 */
	public void layoutComponents() {
		add(new Button(), BorderLayout.CENTER);
		// The canvas constructor calls initData, which must leave image set. It runs inside this
		// superclass constructor, before any subclass field initializers or constructor bodies, so
		// initData cannot depend on them.
		canvas = new ImageCanvas(this);
		add(canvas, BorderLayout.CENTER);

		this.addKeyListener(new HideOnEscapeOrEnter(this));

		this.addFocusListener(new FocusKeeper(this));

		// The pack comes after the canvas is sized from the image, so the window fits the image.
		pack();
	}


	/**
	 *	Paints over the image after it has been drawn. The default
	 *	implementation does nothing.
	 */
	protected void paintNotice(Graphics g) {

	}

	/**
	 *	Builds the image representing the symbol sequence and waits until
	 *	it is loaded.
	 */
	protected void buildImage() {
		PackedData noticeImg = new PackedData();
		noticeImg.setWords(pixels, pixelWidth);
		image = noticeImg.getImage();
		try {
			// Waiting for the load makes the image width and height known to the canvas sizing. If
			// the wait is interrupted, it is abandoned and the image may still be incomplete.
			MediaTracker imageTracker = new MediaTracker(this);
			imageTracker.addImage(image, 0);
			imageTracker.waitForID(0);
		} catch (InterruptedException ie) {}
	}

	/**
	 *	Goes to the list of symbols and manages the process of building
	 *	an Image from them.
	 */
	protected abstract void initData();

	/**
	 * Extension of Canvas that draws the image of the BasePanel.
	 */

	private class ImageCanvas extends Canvas {

					public void paint(Graphics g) {
						// The image is built lazily if it is still absent when painting starts.
						if (image == null) {
							initData();
						}
						g.drawImage(image, 0, 0, this);
						// This runs after drawImage, so anything a subclass paints lies on top of
						// the image.
						paintNotice(g);
					}



		/**
		 *	Adds a mouse listener to the canvas that hides the canvas when
		 *	it is pressed.
		 */
		private void addClickListener() {
			this.addMouseListener(new HideOnPress(this));
		}

		/**
		 *	Initializes this canvas with a size appropriate to hold the image
		 *	generated from a symbol sequence.
		 */
		ImageCanvas(BasePanel owner) {
			if (image == null) {
				initData();
			}
			// This depends on initData having set image. A null image fails here.
			setSize(image.getWidth(this), image.getHeight(this));
			this.addClickListener();
		}
	}

}
