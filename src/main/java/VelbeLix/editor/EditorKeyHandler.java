package VelbeLix.editor;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import VelbeLix.editor2.MathEditor;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.TextNode;
import VelbeLix.operators.AttributeTable;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.PropertyTable;

/**
 * Turns key presses into edits on the equation tree held by the controller, then refreshes the
 * view. handleKey and handleInput share one dispatch order: cursor keys, then '^' and '_', then
 * letters, digits and operators.
 */
public class EditorKeyHandler extends MenuState implements AttributeTable
    {

	private EditorView     view;

	private MathEditor     controller;


    private int     keyCode;
    private char    keyChar;
    private boolean shiftDown;

	private int lastX=-1, lastY=-1;
	private int lastRow=-1, lastCol=-1;

    /** Modes for what a typed space inserts */
    public static final int  // 0 gives the default mode, which is auto.
        MODE_AUTO  = 0,
        MODE_TIMES = 1,
        MODE_THIN  = 2,
        MODE_NONE  = 3;

    private int mode = MODE_AUTO;

    private boolean parenFlag = true;

    /**
     * Create a <code>EditorKeyHandler</code>.
     */
    public EditorKeyHandler( EditorView view, MathEditor controller )
    {
        super();

        this.view       = view;
        this.controller = controller;
    }

	public void onEnter() { view.updateUndoState(); }
	public void onExit() { view.resetUndoState(); }

    /**
     * Checks run in a fixed order, so a key that matches more than one test goes to the first. '^'
     * is tested before isOperatorKey, which also lists it, so it always opens a script box and
     * never becomes an operator.
     */
    public void handleKey( int keyCode, char keyChar, boolean shiftDown )
        {

        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.shiftDown = shiftDown;

		// Determine what type of key event has occurred, and call the
		// appropriate private handler method...

		if ( isCursorKey() )		// arrows, tab, delete, home, end
		    handleCursorKey();

		else if ( isSuperscriptKey() )	// sub- or super-script
		    handleSymbolKey();

		else if ( isLetterKey() )		// letter or space
		    handleCharKey();

		else if ( isDigitKey() )		// 0-9 or .
		    handleDigitKey();

		else if ( isOperatorKey() )	// +,-, (, {, >, =, |, : etc.
		    handleOperatorKey();
    }

    /**
     * Same dispatch as handleKey, read from an event. The cast assumes the event is a KeyEvent;
     * any other InputEvent throws ClassCastException.
     */
    public void handleInput( InputEvent event )
        {
    		keyCode = ((KeyEvent)event).getKeyCode();
			keyChar = ((KeyEvent)event).getKeyChar();
        	shiftDown = event.isShiftDown();
        	
        	if ( isCursorKey() )		// arrows, tab, delete, home, end
		    	handleCursorKey();

			else if ( isSuperscriptKey() )	// sub- or super-script
		    	handleSymbolKey();

		    else if ( isLetterKey() )		// letter or space
		    	handleCharKey();

		    else if ( isDigitKey() )		// 0-9 or .
		    	handleDigitKey();

		    else if ( isOperatorKey() )	// +,-, (, {, >, =, |, : etc.
		    	handleOperatorKey();
    }

    /**
     * Set the mode of text entry, which decides what a typed space inserts.
     * @param mode the mode
     */
    public void setMode( int mode )
        {
            this.mode = mode;
        }

    /**
     * Return the mode of text entry.
     */
    public int getMode() { return mode; }

    /**
     * Set the parenFlag
     * @param parenFlag a new parenFlag
     */
    public void setParenFlag( boolean parenFlag )
        {
            this.parenFlag = parenFlag;
        }

    /**
     * Return the parenFlag.
     */
    public boolean getParenFlag() { return parenFlag; }

	public void onReset() { view.updateStatusBar(); }
	public void setState(int state) { view.updateStatusBar(); }

   /**
     * Handle keys 'delete', 'backspace', and direction-keys.
     */
    private void handleCursorKey()
        {
        // Set but never read in this method.
        boolean pendingSelect = false;
        boolean handled = false;

        if (controller.getEquationCursor().getBox() instanceof MathTemplates)
            pendingSelect = true;

        // What direction is the user moving? Left, Right, or special
        // 'navigation' keys like Home or End.

        if      ( keyCode == KeyEvent.VK_LEFT )
            {
            if (shiftDown)
                controller.getEquationCursor().extendSelection(true);
            else
                controller.getEquationCursor().moveLeft();
            }
        else if ( keyCode == KeyEvent.VK_RIGHT )
            {
            if (shiftDown)
                controller.getEquationCursor().extendSelection(false);
            else
                controller.getEquationCursor().moveRight();
            }
        else if ( keyCode == KeyEvent.VK_DOWN )
            {
            // Shift with Up or Down does nothing, because only horizontal selection extension
            // exists.
            if (!shiftDown)
                controller.getEquationCursor().moveDown();
            }
        else if ( keyCode == KeyEvent.VK_UP )
            {
            if (!shiftDown)
                controller.getEquationCursor().moveUp();
            }
        else if ( keyCode == KeyEvent.VK_BACK_SPACE )
            {
            // The undo snapshot must come before the deletion so that undo restores the removed
            // content.
            controller.pushUndo();
            controller.getEquationCursor().backSpace();
            controller.setModified(true);
    	}
        else if ( keyCode == KeyEvent.VK_DELETE )
            {
            controller.pushUndo();
            controller.getEquationCursor().deleteForward();
            controller.setModified(true);
            }
        else if ( keyCode == KeyEvent.VK_TAB )
            {
            if (shiftDown)
                controller.movePlaceholder(true);
            else
                controller.movePlaceholder(false);
            }
	    else if ( keyCode == KeyEvent.VK_HOME )
            {
            controller.getEquationCursor().moveHome();
            }
        else if ( keyCode == KeyEvent.VK_END )
            {
            controller.getEquationCursor().moveEnd();
		    }


        // Every cursor key refreshes the view, including a key whose branch does nothing, such as
        // Shift+Up.
        view.refreshView();
    }

    /**
     * key handler for super and sub script
     */
    private void handleSymbolKey()
        {
        // Does nothing while an insert is pending, so a second script box cannot replace one that
        // has not been filled.
        if ( !controller.isPendingInsert() )
            {
            MathBox oldBox = controller.getEquationCursor().getBox();
            MathBox parent = oldBox.getParent();
            MathBox newNode = null;

            switch ( keyChar )
                {
                case '_' : newNode = (MathBox) MathTemplates.dualFrame(parent, controller);
                        break;
        		case '^' : newNode = (MathBox) MathTemplates.dualBlock(parent, controller);
                		break;
                // Unreachable through handleKey, because isSuperscriptKey only admits '^' and '_';
                // it falls back to the '_' form.
                default  : newNode = (MathBox) MathTemplates.dualFrame(parent, controller);
                        break;
                }

            // Now that we have the new 'superscript' or 'subscript' node, we
            // swap it with the current cursor, and highlight the new node.

            controller.getEquationCursor().selectNode(oldBox);
            ((OutputSink) view).insertContent(newNode, true);
            }
        }


    /**
     * Create a token for an alphabetic key, either upper or lower case.
     * This takes into account whether the current cursor location is
     * appropriate for the entry of a symbol box.
     */
    private void handleCharKey()
        {
		EquationCursor cursor = controller.getEquationCursor();
		MathBox parent = cursor.getParent();
		MathBox sibling = cursor.getBox();
		MathBox newNode = null;

		// If the cursor position has too many elements then do not
		// allow any new ones to be added...

        if ( parent != null && controller.getEditMode() != 2 )
            {
        	int kidCount = parent.children.size();
            int maxLimit = ((Integer)MathEditor.maxChildren.get( parent.getTypeName() )).intValue();

        	if ( kidCount >= maxLimit ) return;
	    	}

		// Undo is pushed before replace mode removes the box, so one undo step brings back both
		// the old box and the state before the keystroke.
		controller.pushUndo();

        if (controller.hitFound
                && !( keyCode == KeyEvent.VK_ENTER && !isValidNewLineLocation(parent) ))
            {
                cursor.backSpace();
                sibling = cursor.getBox();
            }

        if ( keyCode == KeyEvent.VK_ENTER)	   // This is returning the enter symbol
            {
            // A newline is allowed only directly in a display-mode root, or in argument nodes
            // nested under it; any other place beeps and leaves the tree unchanged.
            if (isValidNewLineLocation(parent))
                {
                newNode = new TextNode(parent);
                newNode.appendText("&NewLine;");

                // The sibling's attributes are copied to the new node only when splitTextNode
                // returns true.
                PropertyTable attrs = sibling.getAttributes();

                if (controller.splitTextNode())
                    newNode.setAttributes(attrs);

                controller.insertNode( newNode );
                onReset();
                }
            else
                {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("This is not a valid location for NewLine");
                return;
                }

            }
        else if ( keyCode == KeyEvent.VK_SPACE
                  && !( sibling instanceof TextNode
                        && ( (TextNode)sibling ).getWrapping() ) )
            {
            // Add an additional 'multiply' sign (operator) if this
            // box is not waiting for input. (has not just been created.)

		    switch (mode)
                {
                case MODE_AUTO:
                    // In auto mode a settled, non-initial box gets an invisible times operator; a
                    // fresh, cached or state-4 box, or the start of a row, gets a thin space.
                    if ( ! sibling.isEmbellishedOperator()
                        && ! sibling.isSpaceLike()
                        && ! cursor.isAtBegin()
                        && sibling.state != 4 )
                        {
                       	newNode = new MathOperator( parent );
                       	newNode.appendText( "&InvisibleTimes;" );
                        }
                    else
                        {
                        newNode = new TextNode( parent );
                        newNode.appendText( "&ThinSpace;" );
                        }
				    break;

                case MODE_TIMES:
                    if (sibling instanceof MathOperator && sibling.text.length()>0 && sibling.text.charAt(0) == '\u2062'){}
                    else
                    {
                        newNode = new MathOperator( parent );
                        newNode.appendText( "&InvisibleTimes;" );
                    }

                    break;

                case MODE_THIN:
                    newNode = new TextNode( parent );
                    newNode.appendText( "&ThinSpace;" );
                    break;

                default: break; // no space
                }

            if( newNode != null ) {

                  PropertyTable attrs = sibling.getAttributes();

                  if ( controller.splitTextNode() )
                    newNode.setAttributes(attrs);

                  controller.insertNode( newNode );
                  onReset();
            }

            else
                Toolkit.getDefaultToolkit().beep();

            }

		else if ( sibling.state != 1
                  && sibling.state != 7
                  || sibling instanceof TextNode
                     && sibling.getChildIndex() == 0
                     && sibling.markup.length() > 0
                     && cursor.isAtBegin()
                  || sibling instanceof TextNode
                     && ! ( (TextNode)sibling ).getWrapping() )
			{
			// Create a new token here instead of adding the letter to
			// the current box.

            MathBox thing;

            // If we are typing a series of letters take this to mean
            // that they should be part of the same identifier. In this
            // context, it is likely that the unicode value of the letter
            // may vary, but it should be seen as part of the same identifier.

            if ( AtomUtil.isEmptyTarget(sibling) )
                {
                MathBox after = sibling;

                // Walks past the whole run of atoms that follows, so the node kind depends on what
                // comes after the run, not on the next box alone.
                while ( after != null && AtomUtil.isEmptyTarget(after) )
                    after = (MathBox)after.o();

                // If the first box after this run of atoms is an editable
                // text node, create a text node, otherwise an identifier.

                if ( after != null && after instanceof TextNode
                       && ( (TextNode)after ).getWrapping() )
                    thing = new TextNode( parent );
                else
                    thing = new IdentifierNode( parent );
                }
            else
        		thing = new IdentifierNode( parent );

	    	thing.appendText( new Character( keyChar ).toString() );

			PropertyTable attrs = sibling.getAttributes();

			if ( controller.splitTextNode() )
				thing.setAttributes( attrs );

			controller.insertNode( thing );
            // Merging after the insert lets letters typed in a row join one identifier instead of
            // one node per letter.
            controller.mergeAdjacent();
			}

        // Otherwise put the new char into the current node at the
        // cursor position; a space after a space becomes &nbsp;.

		else if ( keyCode == KeyEvent.VK_SPACE && cursor.getInBox() != 0 &&
                        (sibling.text.charAt(cursor.getInBox()-1)==0xa0
                            || sibling.text.charAt(cursor.getInBox()-1)==32)
                    )
            {
            // The cursor advances by the length insertText returns, so an entity that expands to a
            // different length still leaves the caret after it.
            cursor.setInBox(cursor.getInBox() + sibling.insertText("&nbsp;", cursor.getInBox()));
            }
		else
            cursor.setInBox(cursor.getInBox() + sibling.insertText( new Character(keyChar).toString(), cursor.getInBox() ));

    	view.refreshView();
        controller.setModified(true);
	}

    /**
     * Handle digits and periods
     */
    private void handleDigitKey()
        {
		EquationCursor cursor = controller.getEquationCursor();
		MathBox parent = cursor.getParent();

		// If the cursor position has too many elements then do not
		// allow any new ones to be added...

		if ( parent != null && controller.getEditMode() != 2 )
		    {
            int kidCount = parent.children.size();
    		int maxLimit = ((Integer)MathEditor.maxChildren.get( parent.getTypeName() )).intValue();

		    if ( kidCount >= maxLimit ) return;
	    	}

		controller.pushUndo();

        if (controller.hitFound)
            controller.getEquationCursor().backSpace();

		MathBox thing, sibling = cursor.getBox();

		// If we are currently creating a text node, append the new
		// letter to the end of the text.

		if ( sibling instanceof TextNode
				&& ( (TextNode)sibling ).getWrapping() )
            cursor.setInBox(cursor.getInBox() + sibling.insertText( new Character(keyChar).toString(), cursor.getInBox() ));

		// We really want to create a new NumberNode

		else if ( sibling.state != 2 )
            {
            thing = new NumberNode( parent );
            thing.appendText( new Character(keyChar).toString() );

            PropertyTable attrs = sibling.getAttributes();

			if ( controller.splitTextNode() )
				thing.setAttributes( attrs );

            controller.insertNode( thing );
            controller.mergeAdjacent();
            }
		else
            cursor.setInBox(cursor.getInBox() + sibling.insertText( new Character(keyChar).toString(), cursor.getInBox() ));

        view.refreshView();
        controller.setModified(true);
    	}

    /**
     * Handle operators including '+', '-', '=', and so on.
     */
    private void handleOperatorKey()
        {
		EquationCursor cursor = controller.getEquationCursor();
		MathBox parent = cursor.getParent();

		// If the cursor position has too many elements then do not
		// allow any new ones to be added...

		if ( parent != null && controller.getEditMode() != 2 )
		    {
            int kidCount = parent.children.size();
    		int maxLimit = ((Integer)MathEditor.maxChildren.get( parent.getTypeName() )).intValue();

		    if ( kidCount >= maxLimit ) return;
	    	}

		controller.pushUndo();

        if (controller.hitFound)
            controller.getEquationCursor().backSpace();

		MathBox thing, sibling = cursor.getBox();

		// If we are currently creating a text node, append the new
		// letter to the end of the text.

		if ( sibling instanceof TextNode
				&& ( (TextNode)sibling ).getWrapping() )
            cursor.setInBox(cursor.getInBox() + sibling.insertText( new Character(keyChar).toString(), cursor.getInBox() ));

		// Create a new operator node.

		else
            {
            // At the top level there is no parent, so the root box owns the operator.
            if (parent == null)
                thing = new MathOperator( controller.root );
            else
                thing = new MathOperator( parent );

            // Markup characters are stored as entities so the text stays valid markup; an
            // apostrophe becomes a prime.
            if (keyChar == '<')
                {
				thing.appendText("&lt;");
                }
            else if (keyChar == '>')
                {
				thing.appendText("&gt;");
                }
            else if (keyChar == '&')
                {
				thing.appendText("&amp;");
                }
            else if (keyChar == '\'')
                {
				thing.appendText("&prime;");
                }
            else
				thing.appendText( new Character(keyChar).toString() );

			// If you type a parenthesis, the fence property is set
			// to true.  Turn it off when parenFlag is false.
			if((keyChar == '(' || keyChar == ')') && parenFlag == false)
			    thing.setAttributeValue( (short) 7, "false" );

			// Read after the replace-mode backspace, so it takes the attributes of the box now at
			// the cursor.
			PropertyTable attrs = cursor.getBox().getAttributes();

			if ( controller.splitTextNode() )
				thing.setAttributes( attrs );

            controller.insertNode( thing );
            }

        view.refreshView();
        controller.setModified(true);

        }

    /**
     * Return true if this is a cursor or editing key: arrows, Tab,
     * Backspace, Delete, Home or End.
     */
    private boolean isCursorKey() {
return keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_TAB || keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END;
}

    /**
     *Return true if this is a keystroke representing a superscript or
     * subscript request.
     */
    private boolean isSuperscriptKey() { return keyChar == '^' || keyChar == '_'; }

    /**
     * Return true if this is a keystroke representing a letter or space.
     */
    private boolean isLetterKey()
        {
        return Character.isLowerCase(keyChar) ||
               Character.isUpperCase(keyChar) ||
               Character.isSpaceChar(keyChar) ||
               keyCode == KeyEvent.VK_ENTER ||
                    keyChar == 0x0060 ||		// `
                    keyChar == 0x0040 ||		// @
                    keyChar == 0x0023 ||		// #
                    keyChar == 0x0024 ||		// $
                    ! Character.isISOControl(keyChar) && Character.isDefined(keyChar)
                        && ! isDigitKey() && ! isOperatorKey();
    	}

    /**
     * Return true if this is a keystroke representing a digit or period.
     */
    private boolean isDigitKey()
        { return Character.isDigit(keyChar) || keyChar == '.'; }

	/**
     * Return true if this is a keystroke representing an operator or punctuation character.
     */
    private boolean isOperatorKey() {
        return
        	keyChar == '+' || keyChar == '-' ||
                    keyChar == '*' || keyChar == '/' ||
                    keyChar == '(' || keyChar == ')' ||
                    keyChar == '[' || keyChar == ']' ||
                    keyChar == '{' || keyChar == '}' ||
                    keyChar == '=' || keyChar == '>' ||
                    keyChar == '<' || keyChar == '!' ||
                    keyChar == '~' || keyChar == ':' ||
                    keyChar == ';' || keyChar == '^' ||
                    keyChar == '|' || keyChar == ',' ||
                    keyChar == '?' || keyChar == '%' ||
			        keyChar == '&' || keyChar == '\'' ||
			        keyChar == '\\' || keyChar == '"';
    }

	private  boolean isValidNewLineLocation(MathBox parent)
    {
        // Climbs through argument nodes until it reaches a non-argument ancestor; the answer
        // depends only on that ancestor.
        if (parent instanceof ArgumentNode && parent.getParent()!=null)
            return isValidNewLineLocation(parent.getParent());
        else if (parent==controller.root && view.isStyleFlagSet())
            {
            return true;
            }
        else
            return false;
    }

}
