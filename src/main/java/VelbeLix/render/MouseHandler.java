/*
 * Collects action nodes and Highlight overlays, then on each mouse event picks at most one hit
 * node per action type and one overlay, and applies their effects through the document's host. The
 * choices for one event live in slots, hoveredNode and hoveredOverlay and are reset at the end of
 * handleMouse. activeNodes and activeOverlays persist between events, so attributes set on a node
 * can be removed once the pointer leaves it. A node is tested only after addNode has registered
 * it.
 */
package VelbeLix.render;

import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.MathBox;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.AttributeTable;

import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Handles the mouse activity over the rendered formulas.
 * <p/>
 * Registered ActionLayout nodes and Highlight overlays are hit-tested against the pointer
 * position passed to handleMouse. For each action type one hit node is chosen, and that
 * node decides the status text, highlight attributes, link navigation and toggling
 * performed for the event.
 */
public class MouseHandler implements AttributeTable
{
    /**
     * Must be given through the one-argument constructor before handleMouse runs, which uses it
     * for status text, navigation and repaints.
     */
    private MathDocument viewer = null;
    private ActionLayout[] nodes = new ActionLayout[4];
    /**
     * One slot per action type, indexed by actionType, so every registered node's actionType must
     * be in 0..6.
     */
    private ActionLayout[] slots = new ActionLayout[7];
    private Highlight[] overlays = new Highlight[4];
    private MathBox hoveredNode = null;
    private Highlight hoveredOverlay = null;
    private int nodeCount = 0;
    private int overlayCount = 0;
    /**
     * activeNodes lists nodes whose attribute 4 this handler has set, and activeOverlays those
     * whose attribute 17 it has set. Both hold layout nodes, not Highlight entries.
     */
    private Vector activeNodes = new Vector();
    private Vector activeOverlays = new Vector();

    public MouseHandler()
    {
    }

    public MouseHandler(MathDocument viewer)
    {
        this.viewer = viewer;
    }

    /**
     * Doubles the array when it is full, so capacity grows 4, 8, 16 while nodeCount marks the
     * first free entry.
     */
    public void addNode(ActionLayout node)
    {
        if (nodeCount >= nodes.length)
        {
            ActionLayout[] grown = new ActionLayout[nodes.length * 2];

            for (int i = 0; i < nodes.length; ++i)
            {
                grown[i] = nodes[i];
            }

            nodes = grown;
        }

        nodes[nodeCount] = node;
        ++nodeCount;
    }

    public void addOverlay(Highlight overlay)
    {
        if (overlayCount >= overlays.length)
        {
            Highlight[] grown = new Highlight[overlays.length * 2];

            for (int i = 0; i < overlays.length; ++i)
            {
                grown[i] = overlays[i];
            }

            overlays = grown;
        }

        overlays[overlayCount] = overlay;
        ++overlayCount;
    }

    /**
     * Drops every registered node and overlay but keeps the array capacity and both active sets.
     * Attributes already applied stay until a registered node is tested and found outside the
     * pointer.
     */
    public void clear()
    {
        for (int i = 0; i < nodeCount; ++i)
        {
            nodes[i] = null;
        }

        for (int i = 0; i < overlayCount; ++i)
        {
            overlays[i] = null;
        }

        overlayCount = 0;
        nodeCount = 0;
    }

    /**
     * Works in three stages: hit-test every node and overlay, act on the chosen holders in a fixed
     * order, then reset the choices. Status messages are shown for link, toggle, status, hover and
     * overlay in that order, so a later one replaces an earlier one. When an overlay is chosen,
     * its text is the one left showing.
     */
    public void handleMouse(MouseEvent event)
    {
        Object previous = null;

        for (int i = 0; i < nodeCount; ++i)
        {
            ActionLayout node = nodes[i];
            int top = node.lastY;
            int bottom = top + node.getHeight();
            int left = node.lastX;
            int right = left + node.getWidth();
            // pointToPosition maps the event's coordinates into the node's layout coordinates. The
            // edges are inclusive, so a node with lastX 10 and width 20 is hit for x from 10 to
            // 30.
            int[] point = node.document.pointToPosition(event.getX(), event.getY());
            if (point[0] >= left && point[0] <= right && point[1] >= top && point[1] <= bottom)
            {
                // The first hit node claims its action type's slot. A later hit replaces it only
                // when both its lastX and lastY are at least the holder's, so a holder at (10, 5)
                // gives way to a node at (12, 8) but not to one at (12, 3).
                if (slots[node.actionType] == null)
                {
                    slots[node.actionType] = node;
                }
                else if (node.lastX >= slots[node.actionType].lastX && node.lastY >= slots[node.actionType].lastY)
                {
                    // Before being replaced, the earlier slot holders get their hover attributes
                    // applied as well. slots[node.actionType], slots[4] and slots[5] are read here
                    // without a null check, so this relies on those slots already being filled for
                    // the matching type.
                    ActionLayout hoverTarget = slots[node.actionType];
                    if (node.actionType == 6 || node.actionType == 0)
                    {
                        // Attribute 68 is copied into attribute 4 only once while the pointer
                        // stays inside. activeNodes records the copy, and an empty attribute 68
                        // leaves the node untouched.
                        if (!activeNodes.contains(hoverTarget) && hoverTarget.getFormattedAttribute((short) 68).length() > 0)
                        {
                            hoverTarget.setAttributeAndRefresh((short) 4, hoverTarget.getFormattedAttribute((short) 68));
                            activeNodes.addElement(hoverTarget);
                        }

                        if (!activeOverlays.contains(hoverTarget) && hoverTarget.getFormattedAttribute((short) 69).length() > 0)
                        {
                            hoverTarget.setAttributeAndRefresh((short) 17, hoverTarget.getFormattedAttribute((short) 69));
                            activeOverlays.addElement(hoverTarget);
                        }
                    }

                    ActionLayout colorTarget = slots[4];
                    if (node.actionType == 4 && !activeNodes.contains(colorTarget))
                    {
                        colorTarget.setAttributeAndRefresh((short) 4, colorTarget.getFormattedAttribute((short) 45));
                        activeNodes.addElement(slots[4]);
                    }

                    ActionLayout backgroundTarget = slots[5];
                    if (node.actionType == 5 && !activeOverlays.contains(backgroundTarget))
                    {
                        backgroundTarget.setAttributeAndRefresh((short) 17, backgroundTarget.getFormattedAttribute((short) 45));
                        activeOverlays.addElement(backgroundTarget);
                    }

                    // The new node takes the slot only after the old holder's attributes are
                    // applied. The old holder stays in the active sets until a later event finds
                    // the pointer outside it.
                    slots[node.actionType] = node;
                }
            }
            else
            {
                // A node outside the pointer loses attribute 4 or 17 only if the active sets show
                // this handler set it, so values set by other code are left alone.
                if (node.actionType == 6 || node.actionType == 0)
                {
                    if (activeNodes.contains(node))
                    {
                        node.clearAttributeAndRefresh((short) 4);
                        activeNodes.removeElement(node);
                    }

                    if (activeOverlays.contains(node))
                    {
                        node.clearAttributeAndRefresh((short) 17);
                        activeOverlays.removeElement(node);
                    }
                }

                if (node.actionType == 4 && activeNodes.contains(node))
                {
                    node.clearAttributeAndRefresh((short) 4);
                    activeNodes.removeElement(node);
                }

                if (node.actionType == 5 && activeOverlays.contains(node))
                {
                    node.clearAttributeAndRefresh((short) 17);
                    activeOverlays.removeElement(node);
                }
            }
        }

        for (int i = 0; i < overlayCount; ++i)
        {
            MathBox box = overlays[i].node;
            int top = box.lastY;
            int bottom = top + box.getHeight();
            int left = box.lastX;
            int right = left + box.getWidth();
            int[] point = box.document.pointToPosition(event.getX(), event.getY());
            if (point[0] >= left && point[0] <= right && point[1] >= top && point[1] <= bottom)
            {
                // Among hit overlays the slot rule applies: a later overlay wins only when its
                // box's lastX and lastY are both at least those of the current choice.
                if (hoveredOverlay == null)
                {
                    hoveredOverlay = overlays[i];
                    hoveredNode = box;
                }
                else if (box.lastX >= hoveredNode.lastX && box.lastY >= hoveredNode.lastY)
                {
                    hoveredOverlay = overlays[i];
                    hoveredNode = box;
                }
            }
        }

        // With no overlay under the pointer, the last added overlay is chosen anyway. So whenever
        // any overlay is registered, its text ends up on the status line and the refreshStatus
        // call below is skipped.
        if (hoveredOverlay == null && overlayCount > 0)
        {
            hoveredOverlay = overlays[overlayCount - 1];
            hoveredNode = overlays[overlayCount - 1].node;
        }

        if (slots[0] == null && slots[1] == null && slots[2] == null && slots[3] == null && slots[4] == null && slots[5] == null && slots[6] == null && hoveredNode == null)
        {
            viewer.getHost().refreshStatus();
        }

        ActionLayout link = slots[0];
        if (link != null)
        {
            // Shows attribute 70 when it is non-empty, else attribute 45; slot 1 below uses the
            // same fallback.
            if (link.getFormattedAttribute((short) 70).length() > 0)
            {
                viewer.getHost().showStatus(link.getFormattedAttribute((short) 70));
            }
            else
            {
                viewer.getHost().showStatus(link.getFormattedAttribute((short) 45));
            }

            if (!activeNodes.contains(link) && link.getFormattedAttribute((short) 68).length() > 0)
            {
                link.setAttributeAndRefresh((short) 4, link.getFormattedAttribute((short) 68));
                activeNodes.addElement(link);
            }

            if (!activeOverlays.contains(link) && link.getFormattedAttribute((short) 69).length() > 0)
            {
                link.setAttributeAndRefresh((short) 17, link.getFormattedAttribute((short) 69));
                activeOverlays.addElement(link);
            }

            // 500 is MouseEvent.MOUSE_CLICKED, so navigation happens only on a click. The target
            // is attribute 72, or attribute 45 when that is empty, resolved against the host's
            // document base.
            if (event.getID() == 500)
            {
                try
                {
                    String target;
                    if (link.getFormattedAttribute((short) 72).length() > 0)
                    {
                        target = link.getFormattedAttribute((short) 72);
                    }
                    else
                    {
                        target = link.getFormattedAttribute((short) 45);
                    }

                    URL url = new URL(viewer.getHost().getDocumentBase(), target);
                    viewer.getHost().showDocument(url);
                }
                catch (MalformedURLException e)
                {
                    // A target that cannot form a URL is printed to standard output; the event's
                    // other effects still take place.
                    System.out.println("invalid URL" + e);
                }
            }
        }

        ActionLayout toggle = slots[2];
        if (toggle != null)
        {
            viewer.getHost().showStatus(LocaleStrings.localizeLabel("Click to toggle expression"));
            viewer.getHost().showStatus(toggle.statusText);
            if (event.getID() == 500)
            {
                toggle.cycleSelection();
                viewer.refresh();
                viewer.getHost().repaint();
            }
        }

        MathBox statusNode = slots[1];
        String status;
        if (statusNode != null)
        {
            if (statusNode.getFormattedAttribute((short) 70).length() > 0)
            {
                status = statusNode.getFormattedAttribute((short) 70);
            }
            else
            {
                status = statusNode.getFormattedAttribute((short) 45);
            }

            viewer.getHost().showStatus(status);
        }

        // Slot 6 gets the same attribute 68 and 69 handling as a link, but shows attribute 70 only
        // when it is non-empty and never navigates.
        ActionLayout hover = slots[6];
        if (hover != null)
        {
            if (!activeNodes.contains(hover) && hover.getFormattedAttribute((short) 68).length() > 0)
            {
                hover.setAttributeAndRefresh((short) 4, hover.getFormattedAttribute((short) 68));
                activeNodes.addElement(hover);
            }

            if (!activeOverlays.contains(hover) && hover.getFormattedAttribute((short) 69).length() > 0)
            {
                hover.setAttributeAndRefresh((short) 17, hover.getFormattedAttribute((short) 69));
                activeOverlays.addElement(hover);
            }

            if (hover.getFormattedAttribute((short) 70).length() > 0)
            {
                viewer.getHost().showStatus(hover.getFormattedAttribute((short) 70));
            }
        }

        // Slot 4 copies attribute 45 into attribute 4 once, with no emptiness check; slot 5 does
        // the same into attribute 17.
        ActionLayout colorNode = slots[4];
        if (colorNode != null && !activeNodes.contains(colorNode))
        {
            colorNode.setAttributeAndRefresh((short) 4, colorNode.getFormattedAttribute((short) 45));
            activeNodes.addElement(colorNode);
        }

        ActionLayout backgroundNode = slots[5];
        if (backgroundNode != null && !activeOverlays.contains(backgroundNode))
        {
            backgroundNode.setAttributeAndRefresh((short) 17, backgroundNode.getFormattedAttribute((short) 45));
            activeOverlays.addElement(backgroundNode);
        }

        if (hoveredNode != null)
        {
            status = hoveredOverlay.text;
            viewer.getHost().showStatus(status);
        }

        // Every call starts from empty slots, so a node stays chosen only while each new event
        // keeps hitting it.
        slots[0] = null;
        slots[1] = null;
        slots[2] = null;
        slots[3] = null;
        slots[4] = null;
        slots[5] = null;
        slots[6] = null;
        hoveredNode = null;
        hoveredOverlay = null;
    }

    /**
     * Empties and drops the arrays and active sets without clearing attributes already applied to
     * nodes. No other method may be called afterwards, since they read these fields.
     */
    public void dispose()
    {
        nodes = null;
        slots = null;
        overlays = null;
        if (!activeNodes.isEmpty())
        {
            activeNodes.removeAllElements();
        }

        if (!activeOverlays.isEmpty())
        {
            activeOverlays.removeAllElements();
        }

        activeNodes = null;
        activeOverlays = null;
    }
}
