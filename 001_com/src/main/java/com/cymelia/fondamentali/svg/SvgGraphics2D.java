package com.cymelia.fondamentali.svg;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Element;

/**
 * Graphics that draws into an SVG document, with named groups: what is drawn between
 * {@link #startGroup(String)} and {@link #endGroup()} goes into one {@code <g>} element.
 */
public class SvgGraphics2D extends SVGGraphics2D {

    private final Deque<Element> parents = new ArrayDeque<>();
    private final Deque<String> ids = new ArrayDeque<>();

    public SvgGraphics2D() {
        super(GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null));
    }

    /** Starts a group without a name. */
    public void startGroup() {
        startGroup(null);
    }

    /** Starts a group; what is drawn until {@link #endGroup()} goes into it. */
    public void startGroup(String id) {
        // Saves the group drawn so far as the parent of the new one.
        parents.push(getTopLevelGroup());
        ids.push(id == null ? "" : id);
    }

    /** Closes the group last started and puts it inside the group around it. */
    public void endGroup() {
        // An endGroup with no matching startGroup does nothing.
        if (parents.isEmpty()) {
            return;
        }
        Element group = getTopLevelGroup();
        // Ids and parents are always pushed together, so they pop in step.
        String id = ids.pop();
        if (!id.isEmpty()) {
            // An unnamed group gets no id attribute.
            group.setAttributeNS(null, "id", id);
        }
        Element parent = parents.pop();
        parent.appendChild(group);
        setTopLevelGroup(parent);
    }
}
