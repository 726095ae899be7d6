package VelbeLix.editor;

import VelbeLix.SystemInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

// -----------------------------------
public class PalettePopup extends Window implements MouseListener {
/* -----------------------------------
 *
 * A Popup Palette containing MenuButton items.
 *
 */
	private OutputSink controller = null;;
	/**
	 * Window the popup was created under, passed on to every MenuButton added here so nested items
	 * share the same parent.
	 */
	private Window  parentWindow = null;
	private ExpressionPanel host = null;;
	/**
	 * The button that opens this palette; pack reads its spacing, and mouse positions are taken
	 * relative to it (offset by its height and a 2 pixel border).
	 */
	private MenuButton anchor = null;
	private Vector items;			// MenuButton items in palette
	private int itemCount=0;		// count of items in the palette
	/**
	 * Index of the item under the pointer on the current move, or -1 when the pointer is over no
	 * item.
	 */
	private int pendingIndex;
	/**
	 * Index of the item currently shown as entered; -1 means none, so the first hit always differs
	 * and gets mouseEntered.
	 */
	private int selectedIndex = -1;
	private boolean firstShow = true;
	/**
	 * Set once at construction; checked on every later show, not on the first one.
	 */
	private boolean needsFrontRaise = false;
	/**
	 * Item hovered in this palette; its own popup, if any, receives forwarded release and drag
	 * events.
	 */
	private MenuButton hoveredItem = null;
	/**
	 * Palette that registered itself as the child of this one; the next setHoveredItem call is
	 * forwarded to it once and then the link is dropped.
	 */
	private PalettePopup childPalette = null;

// ------------------------------------------
	public PalettePopup( OutputSink mainController, Frame popupParent, ExpressionPanel editor,
              MenuButton owner ) {
// ------------------------------------
//  Constructor.
		super ( popupParent );

		initialize( mainController, popupParent, editor, owner );
	}
	public PalettePopup( OutputSink mainController, Window popupParent, ExpressionPanel editor,
              MenuButton owner ) {
// ------------------------------------
//  Constructor.
		super ( popupParent );

		initialize( mainController, popupParent, editor, owner );
	}
	private void initialize( OutputSink mainController , Window popupParent, ExpressionPanel editor,
              MenuButton owner ) {
// -----------------------------------
//  Shared constructor setup.

		// Old Mac OS versions need the popup raised explicitly when shown
		if ( ( SystemInfo.osName.startsWith("mac" ) ) && ( SystemInfo.osMajorNumber < 10 ) ) {
			needsFrontRaise = true;
		}

		parentWindow = popupParent;
		controller = mainController;
		host = editor;

		anchor = owner;
		items = new Vector();

		addMouseListener( this );
	}
	public void setVisible( boolean visible ) {
// -----------------------------------
// On the first show, lay out the items and adjust the height
// for the window insets.

		if ( firstShow && visible ) {

			// Items must be laid out before reading the size, since getSize gives the size set by
			// pack.
			showAllItems();					// traverse all items and have them lay themselves out

			Dimension palettePrefSize = getSize();			// get prefered size
			show();
			// Only one inset is added: top if present, else bottom, so a window with both gets
			// just the top one.
			int palettePrefHeight = palettePrefSize.height;	// add in the insets heights
			if ( getInsets().top>0 ) { palettePrefHeight += getInsets().top; }
			else if ( getInsets().bottom>0 ) {palettePrefHeight += getInsets().bottom; }

			// override sizing only on first show
			setSize( palettePrefSize.width, palettePrefHeight );
			firstShow = false;
		}
		else if ( visible ) {
			show();
			if ( needsFrontRaise ) toFront();
		}
		else {
			hide();
		}
	}
	// -----------------------------------
	// Painting Methods
	// -----------------------------------
	public void paint( Graphics g ) {
	// -----------------------------------
	//
		int popupWidth = getSize().width;
		int popupHeight = getSize().height;

		g.setColor( MenuButton.highlightColor );
		g.drawLine( 0, 0, popupWidth, 0 );
		g.drawLine( 1, 1, popupWidth-1, 1 );
		g.drawLine( 0, 0, 0, popupHeight );
		g.drawLine( 1, 1, 1, popupHeight-1 );

		g.setColor( MenuButton.shadowColor );
		g.drawLine( 0, popupHeight, popupWidth, popupHeight );
		g.drawLine( 1, popupHeight-1, popupWidth-1, popupHeight-1 );
		g.drawLine( popupWidth, 0, popupWidth, popupHeight );
		g.drawLine( popupWidth-1, 1, popupWidth-1, popupHeight-1);

	}
	/**
	 * Must be called after all items are added: with no items, elementAt(0) throws, and a zero
	 * spacing with items present divides by zero.
	 */
	public void pack() {
// ------------------------------------
// Calculate the size that the popup will be, then set layout
// so that the popup window is the right size when it is shown.
		int columnItemCount = itemCount>=anchor.getSpacing()    ? anchor.getSpacing()  :
								itemCount;
		// Columns are capped at the anchor's spacing; for example 7 items with spacing 3 give 3
		// columns and 3 rows, and 2 items give 2 columns and 1 row.
		setLayout( new GridPaletteLayout( this, columnItemCount ) );
		MenuButton someItem = (MenuButton) items.elementAt( 0 );		// get an item to get item size

		// now calculate the size of the popup menu, based on item size and number
		int uncompletedRow = itemCount/columnItemCount;
		// Round up so a partly filled last row still gets its height.
		if ( itemCount % columnItemCount != 0 ) { uncompletedRow++; }
		// The extra 2 pixels hold the one-pixel bevel drawn on each side by paint.
		setSize( columnItemCount*someItem.canvasWidth+2, uncompletedRow*someItem.canvasHeight+2 );

		// tell the items in this palette to set their sizes
		for ( int item=0; item<itemCount ; item++ ) {
			MenuButton someMenuButton
					= (MenuButton) items.elementAt( item );
			someMenuButton.packPopup ();
		}
	}

	public void showAllItems () {
// ------------------------------------
	  	// Set item location and size.

		for ( int nextItem = 0; nextItem < itemCount; nextItem ++ ) {
			( (MenuButton) items.elementAt( nextItem )).computeLayout();
		}
	}
	public MenuButton addItem( String menuItem ) {
// ------------------------------------------
// Add item to popup  panel and to vector.

		++itemCount;
		MenuButton  newItem = new  MenuButton( controller, parentWindow, host, anchor, menuItem );
		items.addElement( newItem );
		add( newItem );
		return newItem;
	}
	public boolean contains( MenuButton item ) {
		return items.contains( item );
	}
	public MenuButton getAnchor() {
// --------------------------
		return anchor;
	}
	public void clearHover() {
// -----------------------------------
// Clear hovering palettes to just this one.
// This palette is the one containing the anchor button

		setHoveredItem( null );
	}
	/**
	 * Returns true if hoverButton is one of this palette's items or is anywhere under the popups
	 * below them. Each sibling's popup that does not hold it is hidden, so only the hovered branch
	 * stays open.
	 */
	public boolean propagateHover( MenuButton hoverButton ) {
// ----------------------
// If user is hovering over a menu button or it's popup
// then ensure that button is highlighted, and other siblings
// are not.
		boolean hovering = false;
		int i=0;
		while ( i < itemCount ) {
			MenuButton b = (MenuButton) items.elementAt( i );
			if ( b != hoverButton ) {
				if ( b.getPopup() != null ) {
					boolean childHovering = b.getPopup().propagateHover( hoverButton );
					hovering |= childHovering;
					if ( ! childHovering ) {
						b.hidePopup();
					}
				}
			}
			else {
				if ( b.getPopup() != null ) {
					b.getPopup().clearHover();
				}
				hovering = true;
			}
			i++;
		}
		return hovering;
	}
	/**
	 * p is changed in place when the search goes down to the hovered item, so callers should not
	 * reuse it afterwards.
	 */
	public boolean containsInHierarchy( java.awt.Point p ) {
// -------------------
// Convert point to screen coords, test if it is in child
// or grandchild ( etc ) hovered items

		if ( contains( p ) ) return true;
		if ( hoveredItem != null ) {
			java.awt.Point palOrigin = getLocationOnScreen();
			java.awt.Point cellOrigin = hoveredItem.getLocationOnScreen();
			// Rebases p from this palette's coordinates to the hovered cell's coordinates before
			// handing it down.
			p.translate( palOrigin.x - cellOrigin.x, palOrigin.y - cellOrigin.y );
			return hoveredItem.containsPoint( p );
		}
		return false;
	}
	public void setHoveredItem( MenuButton item ) {
// --------------------------
// If item is the anchor, then do nothing.
// Otherwise, if we have a child palette, pass the request
// down to it and forget it; else hover the item here and
// register this palette as the child of the item's popup.

		if ( item != getAnchor() ) {
			if ( childPalette == null ) {
				hoveredItem = item;
				if ( item != null && item.getPopup() != null ) {
					item.getPopup().setChildPalette( this );
				}
			}
			else {
				childPalette.setHoveredItem( item );
				// The forward happens only once; the link and this palette's own hover are both
				// cleared.
				childPalette = null;
				hoveredItem = null;
			}
		}
	}
	public void clearHovered() {
// -----------------------------------
// Clear just the hovered button on this palette

		hoveredItem = null;
	}
	public void setChildPalette( PalettePopup p ) {
// ----------------------------
		childPalette = p;
	}
	/**
	 * Release goes down the hovered chain until it reaches a leaf cell. With nothing hovered, the
	 * item under the pointer runs its command and the host ends the selection.
	 */
	public void handleRelease( MouseEvent evt ) {
// -----------------------------
		if ( hoveredItem != null ) {
			// Offsets are taken from the anchor, not from this palette, because event coordinates
			// are relative to the anchor.
			java.awt.Point palOrigin = anchor.getLocationOnScreen();
			java.awt.Point cellOrigin = hoveredItem.getLocationOnScreen();
			int dx = palOrigin.x - cellOrigin.x;
			int dy = palOrigin.y - cellOrigin.y;
			MouseEvent cellEvt = new MouseEvent( evt.getComponent(), evt.getID(), evt.getWhen(),
												evt.getModifiers(), evt.getX()+dx, evt.getY()+dy,
												evt.getClickCount(), evt.isPopupTrigger() );
			if ( hoveredItem.getPopup() != null ) {
				hoveredItem.getPopup().handleRelease( cellEvt );
			}
			else {
				hoveredItem.mouseReleased( cellEvt );
			}
			clearHovered();
		}
		else {
			java.awt.Point p = new java.awt.Point( evt.getX(), evt.getY() );
			// Turns anchor coordinates into palette coordinates: the palette sits one anchor
			// height below the anchor and has a 2 pixel border.
			p.translate( -2, -anchor.getSize().height );
			for ( Enumeration e = items.elements(); e.hasMoreElements(); ) {
				MenuButton item = (MenuButton ) e.nextElement();
				// More than one hit would dispatch more than once, since the loop does not stop at
				// the first match.
				if ( item.contains ( p.x - item.getBounds().x, p.y - item.getBounds().y ) ) {
					controller.dispatchCommand ( item.getCommand (), item.getDisplayText() );
					host.setSelecting( false );
				}
			}
			host.clearSelection();
		}
	}
	/**
	 * Drags go to a hovered item that has its own popup. Otherwise the pointer is hit-tested first
	 * against the sibling buttons that could open another palette, then against this palette's
	 * items.
	 */
	public void handleMouseMove( MouseEvent evt ) {
// -----------------------
		if ( ( hoveredItem != null ) && ( hoveredItem.getPopup() != null ) ) {
			java.awt.Point palOrigin = anchor.getLocationOnScreen();
			java.awt.Point cellOrigin = hoveredItem.getLocationOnScreen();
			int dx = palOrigin.x - cellOrigin.x;
			int dy = palOrigin.y - cellOrigin.y;
			MouseEvent cellEvt = new MouseEvent( evt.getComponent(), evt.getID(), evt.getWhen(),
												evt.getModifiers(), evt.getX()+dx, evt.getY()+dy,
												evt.getClickCount(), evt.isPopupTrigger() );
			hoveredItem.mouseDragged( cellEvt );
		}
		else {
			java.awt.Point rectCoord;
			java.awt.Point p = new java.awt.Point( evt.getX(), evt.getY() );
			java.awt.Point screenP = new java.awt.Point( evt.getX()-2, evt.getY() - anchor.getSize().height );
			Vector itemsToSearch = new Vector();
			boolean checkAnchoredPalettes = false;
			if ( anchor.getParentButton() != null ) {
				PalettePopup parentPalette = anchor.getParentButton().getPopup();
				if ( parentPalette != null ) {
					// Pointer has left the anchor but is still within the parent palette: hover
					// moves back up to the parent button.
					if ( anchor.containsPoint( p ) ) {
						itemsToSearch = parentPalette.items;
					}
					else {
						parentPalette.clearHovered();
						host.selectCell( anchor.getParentButton() );
						return;
					}
				}
			}
			else {
				// At the top level the candidates are the host's root buttons, counted only if
				// they lie at or above the host's top edge.
				itemsToSearch = host.rows;
				checkAnchoredPalettes = true;
			}
			java.awt.Point palOrigin = anchor.getLocationOnScreen();
			int sx = palOrigin.x+evt.getX();
			int sy = palOrigin.y+evt.getY();
			boolean foundTarget = false;
			int item=0;
			while ( item < itemsToSearch.size() ) {
				MenuButton b = (MenuButton) itemsToSearch.elementAt( item );
				if ( b != anchor ) {
					boolean hitTest = !checkAnchoredPalettes;
					if ( checkAnchoredPalettes ) {
						hitTest = ( b.getLocationOnScreen().y <= host.getLocationOnScreen().y );
					}
					if ( hitTest ) {
						java.awt.Point boundsOrigin = b.getLocationOnScreen();
						rectCoord = new java.awt.Point(sx-boundsOrigin.x,sy-boundsOrigin.y);
						if ( b.containsPoint( rectCoord ) ) {
							if ( b.getPopup() != null ) {
								// Hovering a button whose open palette already has this anchor
								// hovered would create a cycle, so that hover is cleared.
								if ( b.getPopup().hoveredItem != anchor ) {
									setHoveredItem( b );
								}
								else b.getPopup().clearHovered();
							}
							else setHoveredItem( b );
							foundTarget = true;
							break;
						}
					}
				}
				++item;
			}
			// A matching sibling button takes priority over any item of this palette.
			if ( foundTarget ) return;;

			pendingIndex = -1;
			for ( int i=0; i<itemCount ; i++ ) {
				Component popupItem = ((MenuButton) items.elementAt( i ));
				// Items are checked in order and the last hit wins.
				if ( popupItem.contains ( screenP.x - popupItem.getBounds().x, screenP.y - popupItem.getBounds().y ) ) {
					pendingIndex = i;
				}
			}
			if  ( pendingIndex != selectedIndex ) {
				// Change the click state of newly selected and deselected items.
				for ( int i=0; i<itemCount ; i++ ) {
					MenuButton  selectionItem = (MenuButton) items.elementAt( i );
					if  ( pendingIndex == i ) {
						selectionItem.mouseEntered( evt );
						setHoveredItem( selectionItem );
					}
					if ( selectedIndex == i ) {
						selectionItem.mouseExited( evt );
					}
				}
				selectedIndex = pendingIndex;
			}
		}
	}
	// -----------------------------------
	// Mouse event methods
	// -----------------------------------
	public void mousePressed( MouseEvent evt ) {
// --------------------------
		toFront();
	}
	public void mouseReleased( MouseEvent evt ) {
// --------------------------
	}
	public void mouseClicked( MouseEvent evt ) {
// --------------------------
	}
	public void mouseEntered( MouseEvent evt ) {
// --------------------------
		host.selectCell( anchor );
	}
	public void mouseExited( MouseEvent evt ) {
// --------------------------
			java.awt.Point p = new java.awt.Point( evt.getX(), evt.getY() );
			// AWT may report an exit while the pointer is still inside, for example when it moves
			// over a child component.
			if ( contains( p ) ) { return; }	// Mouse is still over the palette, so ignore exit

			// Moves the point back into anchor coordinates, the reverse of the shift in
			// handleRelease.
			p.translate (2, anchor.getSize().height );	// Check if mouse went over menu button
			if ( anchor.contains( p ) ) { return; }

			if ( host.isSelecting() ) return;
			else if ( anchor == null ) {
				host.selectCell( null );
			}
			else {
				anchor.paintFrame();
				host.selectCell( anchor.getParentButton() );
			}
	}
	public void removeAllItems() {
// ----------------------
		for ( Enumeration e = items.elements(); e.hasMoreElements(); ) {
			remove( (MenuButton ) e.nextElement() );
		}
		// itemCount is reset here so it keeps matching the vector after this call.
		items.removeAllElements();
		itemCount = 0;
	}
	static class GridPaletteLayout extends GridLayout {
// -------------------------------------------------
//

	final private PalettePopup palette;
	private int columns;

	public void layoutContainer( Container target ) {
	// -----------------------
	//	place the items in a grid with the given number of columns
	//
		int xOffset=0, yOffset=0;
		int top = palette.getInsets().top;
		for ( int i=0; i < palette.itemCount; i++ ) {
			MenuButton anItem = ( MenuButton ) palette.items.elementAt( i );
			// Row is i/columns. For example, with 3 columns item 4 goes to row 1, column 1. The +1
			// skips the bevel.
			yOffset = top + ( (i/columns) * anItem.canvasHeight );
			anItem.setLocation(
				( i - ( (i/columns) * columns ) ) * anItem.canvasWidth+1, yOffset+1 );

		}
	}
	public Dimension minimumLayoutSize( Container target ) {
// -----------------------
		MenuButton someItem = (MenuButton) palette.items.elementAt( 0 );
		int compWidth = columns*someItem.canvasWidth+2;
		// Rounds down, unlike pack, so a partly filled last row is not counted here.
		int compHeight = (palette.itemCount/columns)*someItem.canvasHeight+2;
		return new Dimension( compWidth, compHeight );
	}
	public Dimension preferredLayoutSize( Container target ) {
// -----------------------
		return minimumLayoutSize( target );
	}
	public GridPaletteLayout( PalettePopup parentPalette, int size ) {
// -----------------------
//

		super( 0, size );
		palette = parentPalette;
		columns = size;
	}
}
}
