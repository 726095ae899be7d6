package VelbeLix.render;

import VelbeLix.editor2.MathDocument;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements a repainting thread which uses a vector of Highlight entries and
 * periodically updates the MathBox's style in order to make a visible flashing effect.
 * <p/>
 * A Highlight gives its MathBox a STYLE_YELLOW_HIGHLIGHT or STYLE_RED_HIGHLIGHT style
 * (and an active flag) and is added to the vector. Periodically, a flag is switched so
 * that each node is alternately displayed in one of two styles, giving the appearance
 * of a 'flashing' effect.
 * <p/>
 * This class is used in the User Interface.
 */

public class RepaintThread extends Thread
{
    private Vector entries;
    private volatile boolean running = false;
    public MathDocument viewer;

    public RepaintThread(MathDocument viewer)
    {
        this.viewer = viewer;
        entries = new Vector();
    }

    public synchronized void shutdown()
    {
        if (getState() == Thread.State.NEW)
        {
            startRunning();
        }
        running = false;
        notify();
    }

    public void addEntry(Highlight entry)
    {
        // The entry is also registered with the mouse handler, so its text shows in the status bar
        // on hover.
        entries.addElement(entry);
        viewer.highlighter.addOverlay(entry);
    }

    public void startRunning()
    {
        if (!running)
        {
            running = true;
            start();
        }
    }

    public void run()
    {
        Object current = null;
        Object target = null;
        Object previous = null;
        int count = 0;

        while (running)
        {
            Enumeration elements = entries.elements();

            boolean changed = false;
            while (elements.hasMoreElements())
            {
                Highlight highlight = (Highlight) elements.nextElement();
                ElementStyle style = highlight.node.getStyleInfo();
                // Only active styles toggle flashing, but colours are recomputed for every entry
                // so inactive ones return to their base colours.
                if (style.active)
                {
                    changed = true;
                    if (style.flashing)
                    {
                        style.flashing = false;
                    }
                    else
                    {
                        style.flashing = true;
                    }
                }

                style.updateColors();
            }

            // Layout and repaint run only when some style actually changed, so the roughly
            // one-second tick is cheap when everything is idle.
            if (changed)
            {
                viewer.refresh();
                viewer.repaint();
                viewer.getHost().repaint();
            }

            synchronized (this)
            {
                try
                {
                    // Waits 1000 ms per half-cycle, so one full on/off flash takes about 2
                    // seconds.
                    wait(1000L);
                }
                catch (InterruptedException e)
                {
                    ;
                }
            }
        }

    }

    public boolean hasEntries()
    {
        return !entries.isEmpty();
    }

    public int getEntryCount()
    {
        return entries.size();
    }
}
