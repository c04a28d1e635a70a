/*
 * Renders the tree column: a ProcessTreeNode shows its getName, and any other value its
 * String.valueOf, so a null value shows the text null.
 */
package com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.renderer;

import com.github.sytero.aott.desktop.client.core.report.dashboard.proctree.component.ProcessTreeNode;

import org.jdesktop.swingx.renderer.DefaultTreeRenderer;
import org.jdesktop.swingx.renderer.StringValue;

/**
 * The tree column: the process or the window title.
 */
public class NameTreeTableCellRenderer extends DefaultTreeRenderer {

    public NameTreeTableCellRenderer() {
        super((StringValue) value -> value instanceof ProcessTreeNode ? ((ProcessTreeNode) value).getName() : String.valueOf(value));
    }
}
