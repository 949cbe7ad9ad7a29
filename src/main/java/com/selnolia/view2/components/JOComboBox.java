/*
 * Turns a JComboBox into a type-ahead selector. The combo is always put in Swing's editable mode,
 * so a BasicComboBoxEditor text field receives the keystrokes. The key listener cuts the field at
 * the caret, selects the first item whose text starts with that prefix ignoring case, and lets
 * setSelectedIndex fill in and highlight the rest. Losing focus, or pressing Enter, Tab or Escape,
 * runs seleciona to settle the field onto a real item. Mouse and focus listeners open and close
 * the popup according to three flags, and getSize widens the combo to its preferred width outside
 * layout. The listeners rely on txEditor, which setEditor assigns when the editor component is a
 * JTextField.
 */
package com.selnolia.view2.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.JTextComponent;

public class JOComboBox<T> extends JComboBox<T> {

    /**
     * Length of the typed prefix; setSelectedIndex keeps the text after this position selected as
     * the auto-completed tail.
     */
    int caretPos = 0;
    JTextField txEditor = null;
    Point ultimoPonto;
    boolean mostraPopUpComMouse = false;
    boolean mostraPopUpOnFocus = true;
    boolean aceitaNull = true;
    /**
     * Set by the overridden setEditable, which never changes Swing's editable mode; true keeps
     * text that matches no item and completes only the untyped tail.
     */
    boolean editavel = false;
    /**
     * Editor text captured at the start of each setSelectedIndex call; Enter, Tab and Escape put
     * it back before seleciona runs.
     */
    String text = null;


    public JOComboBox(T[] items) {
        super(items);
        init();
    }

    public JOComboBox() {
        init();
    }
    private void init(){
        // Goes through super because the class's own setEditable only changes editavel, and the
        // text editor must stay active for typing.
        super.setEditable(true);
        ComboBoxEditor comboEditor = new BasicComboBoxEditor();
        comboEditor.getEditorComponent().addMouseListener(mouseListener);
        comboEditor.getEditorComponent().addMouseMotionListener(mouseMotionListener);
        this.setEditor(comboEditor);
        ((JComponent) comboEditor.getEditorComponent()).setBorder(UIManager.getBorder("TextField.border") );

    }

    public boolean isMostraPopUpComMouse() {
        return mostraPopUpComMouse;
    }

    public void setMostraPopUpComMouse(boolean mostraPopUpComMouse) {
        this.mostraPopUpComMouse = mostraPopUpComMouse;
    }

    /**
     * Ao receber o foco, mostra o popup do combo.
     */
    public void setMostraPopUpComFocus(boolean b) {
        mostraPopUpOnFocus = b;
    }

    public void setAceitaNull(boolean accept) {
        this.aceitaNull = accept;
    }

    @SuppressWarnings("unchecked")
    public void popula(Collection col) {
        this.setEnabled(false);
        DefaultComboBoxModel novoModel = new DefaultComboBoxModel(col.toArray());
        setModel(novoModel);
        this.setEnabled(true);
    }

    /**
     * Settles the editor onto an item. With no index selected, it first copies getSelectedItem
     * into the field when there is one; with aceitaNull false and nothing chosen, that falls back
     * to item 0. It then selects the first item whose text starts with the field text ignoring
     * case and puts caretPos at its end; e.g. field "ca" with items "Bola", "Casa" selects index 1
     * and shows "Casa". With a selection, it rewrites the field from that item.
     */
    void seleciona() {

        if (this.getSelectedIndex() <= -1) {
            int n = getItemCount();
            if (getSelectedItem() != null && n > 0) {
                txEditor.setText(getSelectedItem() + "");
            }
            for (int i = 0; i < n; i++) {
                int ind = getItemAt(i).toString().toUpperCase().indexOf(txEditor.getText().toUpperCase());
                if (ind == 0) {
                    txEditor.setText(getItemAt(i).toString());
                    caretPos = txEditor.getText().length();
                    setSelectedIndex(i);

                    break;
                }
            }
        } else {
            txEditor.setText(getSelectedItem() + "");
            // Calls the superclass directly, so the completion and highlighting of the override do
            // not run here.
            super.setSelectedIndex(getSelectedIndex());
            txEditor.setCaretPosition(txEditor.getText().length());
        }

    }

    @Override
    public void addFocusListener(FocusListener f) {
        super.addFocusListener(f);
        if (txEditor != null) {
            txEditor.addFocusListener(f);
        }
    }

    @Override
    public void setEditor(ComboBoxEditor anEditor) {
        super.setEditor(anEditor);
        if (anEditor.getEditorComponent() instanceof JTextField) {
            txEditor = (JTextField) anEditor.getEditorComponent();
            txEditor.addKeyListener(keyListener);
            txEditor.addFocusListener(focusListener);
        }
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        // The null check covers calls made before any editor is set.
        if (this.getEditor() != null) {
            getEditor().getEditorComponent().setBackground(c);
        }
    }

    public void firePropertyChange(
            String propertyName,
            Object key,
            Object value) {
        super.firePropertyChange(propertyName, key, value);
        // A "regraConteudo" change is also copied onto the editor text component as a client
        // property under the same name, so code reading the text field's client properties sees
        // it.
        if (propertyName.equals("regraConteudo")) {
            if (getEditor().getEditorComponent() instanceof JTextComponent) {
                ((JTextComponent) getEditor()
                        .getEditorComponent())
                        .putClientProperty(propertyName,
                                value);
            }
        }
    }

    @Override
    public void setSelectedIndex(int ind) {
        // Saves the field text before selecting; an index of -1 only clears the selection and
        // leaves the field as typed.
        text = txEditor.getText();
        super.setSelectedIndex(ind);
        if (ind >= 0) {
            String item = getItemAt(ind).toString();

            if (editavel) {
                // When editable, only the untyped tail of the item is appended, e.g. typed "ca"
                // and item "casa" gives "ca" + "sa"; an item not starting with the text replaces it.
                if (item.toUpperCase().startsWith(text.toUpperCase())) {
                    if (item.length() > text.length()) {
                        txEditor.setText(text + item.substring(text.length()));
                    }
                } else {
                    txEditor.setText(item);
                }
            } else {
                txEditor.setText(getItemAt(ind).toString());
            }
            // Selection end is the text length plus caretPos and is clamped to the text end, then
            // the caret moves back to caretPos, so the completed part after the typed prefix is
            // highlighted and the next keystroke replaces it; e.g. typed "car" and item "Carro"
            // leaves "ro" selected.
            txEditor.setSelectionEnd(caretPos + txEditor.getText().length());
            if (caretPos < txEditor.getText().length()) {
                txEditor.moveCaretPosition(caretPos);
            }
        }
    }

    @Override
    public Object getSelectedItem() {
        Object item = super.getSelectedItem();
        // With aceitaNull false and nothing selected, the first item is returned instead of null;
        // with the default model an empty list still yields null.
        if (!aceitaNull && item == null) {
            return getItemAt(0);
        }
        return item;
    }

    @Override
    public void setEditable(boolean b) {
        this.editavel = b;
    }

    /**
     * Records the last pointer position over the editor so mouseExited can tell which way the
     * pointer left.
     */
    private final MouseMotionListener mouseMotionListener = new MouseMotionListener() {
        @Override
        public void mouseMoved(MouseEvent e) {
            ultimoPonto = e.getPoint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {}
    };
    private final MouseListener mouseListener = new MouseAdapter() {

        @Override
        public void mouseEntered(MouseEvent e) {
            if (isEnabled() && mostraPopUpComMouse
                    && getSelectedIndex() == -1) {
                showPopup();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Hides the popup only if the last seen point was more than 3 pixels above the bottom
            // edge, so leaving downward toward the popup keeps it open; e.g. with height 25, a
            // last y of 10 hides it and 23 does not.
            if (ultimoPonto != null && mostraPopUpComMouse && ultimoPonto.getY() < (getHeight() - 3)) {
                hidePopup();
                ultimoPonto = null;
            }
        }
    };
    private final FocusListener focusListener = new FocusAdapter() {

        @Override
        public void focusGained(FocusEvent e) {
            if (mostraPopUpOnFocus) {
                showPopup();
                // Selects all existing text so typing replaces it.
                if (txEditor.getText().length() > 0) {
                    txEditor.moveCaretPosition(0);
                    txEditor.setSelectionEnd(txEditor.getText().length());
                }
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            // An empty field skips seleciona, so clearing the text and leaving does not pull an
            // item back in.
            if (txEditor.getText().length() > 0) {
                seleciona();
                hidePopup();
            }
        }
    };
    private final KeyListener keyListener = new KeyAdapter() {

        // Text that was selected when the key went down; non-null means some text was selected
        // before the keystroke.
        String selected = null;

        @Override
        public void keyPressed(KeyEvent ev) {
            selected = txEditor.getSelectedText();
        }

        @Override
        public void keyReleased(KeyEvent ev) {
            int keyCode = ev.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB || keyCode == KeyEvent.VK_ESCAPE) {

                // Matching then runs against the text saved by the last setSelectedIndex rather
                // than the completed item.
                if (text != null && text.length() > 0) {

                    txEditor.setText(text);
                }

                seleciona();
                hidePopup();

            } else {
                showPopup();
            }
            char key = ev.getKeyChar();

            // Only keys that change the prefix (letters, digits, spaces, Backspace, Delete) rerun
            // the matching; other keys just open the popup above.
            if (Character.isLetterOrDigit(key) || Character.isSpaceChar(key) || keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE) {

                caretPos = txEditor.getCaretPosition();

                if ((keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE) && caretPos == 0 && aceitaNull) {
                    setSelectedIndex(-1);
                } else {

                    // With text selected, Backspace removed only that selection, so caretPos moves
                    // back one more to drop a typed character too; e.g. "car" plus selected "ro"
                    // becomes prefix "ca".
                    if (keyCode == KeyEvent.VK_BACK_SPACE && caretPos > 0) {
                        if (selected != null) {
                            caretPos--;
                        }
                    }

                    String textTmp = "";
                    try {
                        // Cuts the field to the prefix before the caret; matching uses only that
                        // prefix.
                        textTmp = txEditor.getText(0, caretPos);
                        txEditor.setText(textTmp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    int n = getItemCount();
                    // The first item whose uppercase text begins with the prefix wins; an empty
                    // prefix matches item 0 because indexOf of an empty string is 0.
                    for (int i = 0; i < n; i++) {
                        int ind = getItemAt(i).toString().toUpperCase().indexOf(textTmp.toUpperCase());
                        if (ind == 0) {
                            setSelectedIndex(i);
                            return;
                        }
                    }
                    // No match: a non-editable combo puts back the text saved by the last
                    // setSelectedIndex, so the keystroke is rejected, while an editable one keeps
                    // the typed prefix.
                    if (!editavel) {
                        txEditor.setText(text);
                    }
                }
            }
        }
    };
    /**
     * True only while doLayout runs, so getSize gives the layout the real size.
     */
    private boolean layingOut;

    @Override
    public void doLayout() {
        try {
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize() {
        Dimension dim = super.getSize();
        if (!layingOut) {
            dim.width = Math.max(dim.width, getPreferredSize().width);
            dim.width = Math.min(dim.width, Toolkit.getDefaultToolkit().getScreenSize().width);
        }
        return dim;
    }

}
