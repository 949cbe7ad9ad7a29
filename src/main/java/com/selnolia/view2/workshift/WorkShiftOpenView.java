/*
 * Empty Swing panel with no components or behaviour of its own.
 */
package com.selnolia.view2.workshift;

import javax.swing.JPanel;

public class WorkShiftOpenView extends JPanel {
}
