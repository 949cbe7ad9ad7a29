/*
 * Loads the scale settings for this computer (enabled flag, driver type and COM port) into two
 * combo boxes and a status label. The button either stops the scale or tests the chosen driver and
 * port, and turns the scale on only after a successful test. confirm writes all three settings
 * back and saves them. The driver combo has a blank first item, so item i always maps to enum
 * values()[i-1], both when reading (update) and when writing (testBalanca, confirm).
 */
package com.selnolia.view2.configs;

import com.selnolia.application.Pdv;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.integrations.balanca.BalancaController;
import com.selnolia.integrations.balanca.Driver;
import com.selnolia.integrations.balanca.Listener;
import com.selnolia.view2.basic.VerticalLayout;
import com.selnolia.view2.components.JOMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ConfigBalancaPanel extends AbstractConfigPanel {

    /**
     * Used only to log failures inside the button handler.
     */
    private Logger log = Logger.getLogger(this.getClass().getName());

    private JPanel pnCenter;
    private SettingsLocalController localSettingsController;
    private JLabel lbTitleLocalConfigs;
    private JPanel pnSouth;
    private JButton btTestTef;
    private JComboBox<String> cbDriver;
    private JTextField txPdv;
    private JLabel lbStatusTef;
    /**
     * Tracks LOCAL_CONFIG_BALANCA_ENABLED: update reads it from settings, the button flips it, and
     * confirm stores it.
     */
    private boolean balancaEnabled = false;
    private JComboBox<String> cbPort;

    public ConfigBalancaPanel() {
        setPreferredSize(new Dimension(550, 480));
        setTitle("Configurações de Balança");
        localSettingsController = Pdv.getInstance().getSettingsLocalController();
        add(getPnCenter(), BorderLayout.CENTER);
        // The south panel must be built before update, because updateStatus reads the btTestTef
        // field directly and it would still be null otherwise.
        add(getPnSouth(), BorderLayout.SOUTH);
        update();
    }

    private void update() {

        // Boolean.valueOf gives true only for "true" in any case, so a missing or unknown value
        // leaves the scale disabled.
        balancaEnabled = Boolean
                .valueOf(localSettingsController.getSetting("LOCAL_CONFIG_BALANCA_ENABLED", "false"));
        updateStatus(balancaEnabled);

        String driver = localSettingsController.getSetting("LOCAL_CONFIG_BALANCA_TYPE", "");
        String comport = localSettingsController.getSetting("LOCAL_CONFIG_BALANCA_COMPORT", "");

        // The stored type is the enum name() that confirm writes. index ends at the position of
        // the matching enum, or at values.length when none matches, which selects the blank entry.
        int index = 0;
        Driver.DriverEnum[] values = Driver.DriverEnum.values();
        for (Driver.DriverEnum driverEnum : values) {
            if (driverEnum.name().equalsIgnoreCase(driver)) {
                break;
            }
            index++;
        }
        // The +1 skips the blank first item: a stored type equal to the second enum gives index 1,
        // which selects item 2.
        getCbDriver().setSelectedIndex(index < values.length ? index + 1 : 0);

        // A non-editable JComboBox ignores an item that is not in its list, so an empty or unknown
        // stored port leaves COM1 selected.
        getCbPort().setSelectedItem(comport);

        // Reopening with the scale enabled reruns the test, which also registers the weight
        // listener again. A failed test shows its message but leaves balancaEnabled true.
        if (balancaEnabled) {
            testBalanca();
        }
    }

    /**
     * Builds one row with the caption on the WEST side and the input on the EAST side of a
     * BorderLayout.
     */
    private JPanel createText(String label, JComponent tx) {
        JPanel pn = new JPanel(new BorderLayout());
        pn.add(new JLabel(label), BorderLayout.WEST);
        pn.add(tx, BorderLayout.EAST);
        return pn;
    }

    private JPanel getPnCenter() {
        if (pnCenter == null) {
            pnCenter = new JPanel();
            pnCenter.setLayout(new VerticalLayout());
            pnCenter.add(getLbTitleLocalConfigs());
            pnCenter.add(createText("Modelo balança: ", getCbDriver()));
            pnCenter.add(createText("Porta Com: ", getCbPort()));
            pnCenter.add(getLbStatusTEF());
        }
        return pnCenter;
    }

    private JComboBox<String> getCbDriver() {
        if (cbDriver == null) {
            cbDriver = new JComboBox<>();
            cbDriver.setPreferredSize(new Dimension(200, 24));
            Driver.DriverEnum[] values = Driver.DriverEnum.values();
            // The blank item at index 0 means no driver. The items after it follow values() order,
            // which keeps the index-minus-one mapping valid.
            cbDriver.addItem("");
            for (Driver.DriverEnum driverEnum : values) {
            	cbDriver.addItem(driverEnum.getDescription());
            }
        }
        return cbDriver;
    }

    private JComboBox<String> getCbPort() {
        if (cbPort == null) {
            cbPort = new JComboBox<>();
            cbPort.setPreferredSize(new Dimension(100, 24));
            cbPort.addItem("COM1");
            cbPort.addItem("COM2");
            cbPort.addItem("COM3");
            cbPort.addItem("COM4");
            cbPort.addItem("COM5");
            cbPort.addItem("COM6");
            cbPort.addItem("COM7");
            cbPort.addItem("COM8");
            cbPort.addItem("COM9");
            cbPort.addItem("COM10");
            cbPort.addItem("COM11");
            cbPort.addItem("COM12");
            cbPort.addItem("COM13");
            cbPort.addItem("COM14");
            cbPort.addItem("COM15");
            // Only COM1 to COM15 are offered, and COM1 is preselected, so getSelectedItem is never
            // null for this list.
            cbPort.setSelectedIndex(0);
        }
        return cbPort;
    }

    private JPanel getPnSouth() {
        if (pnSouth == null) {
            pnSouth = new JPanel();
            pnSouth.setLayout(new FlowLayout());
            pnSouth.add(getBtTefTest());
        }
        return pnSouth;
    }

    private JButton getBtTefTest() {

        if (btTestTef == null) {
            btTestTef = new JButton("Habilitar e testar balança");
            // The button acts as a toggle. While enabled, it stops the controller (errors are only
            // logged), stores false and redraws. Otherwise it enables only after testBalanca
            // succeeds.
            btTestTef.addActionListener(e -> {
                if (balancaEnabled) {
                    balancaEnabled = false;
                    try {
                        BalancaController.getInstance().stop();
                    } catch (Exception e1) {
                        log.error(e1);
                    }
                    localSettingsController.setSetting("LOCAL_CONFIG_BALANCA_ENABLED",
                            String.valueOf(balancaEnabled));
                    updateStatus(balancaEnabled);
                    return;
                }
                if (!testBalanca()) {
                    // testBalanca has already shown the reason, and the stored flag stays
                    // unchanged.
                    return;
                }
                balancaEnabled = true;
                localSettingsController.setSetting("LOCAL_CONFIG_BALANCA_ENABLED",
                        String.valueOf(balancaEnabled));
                try {
                    // If redrawing the status throws, the error is logged and shown, and the
                    // labels fall back to the disabled look.
                    updateStatus(balancaEnabled);
                } catch (Exception e1) {
                    log.error(e1);
                    JOMessageDialog.showMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
                    updateStatus(false);
                }
            });
        }
        return btTestTef;
    }

    /**
     * Maps the driver selection back to an enum and asks the controller to test it on the chosen
     * port. On success it installs a listener that writes each weight reading into the status
     * label. Any exception prints its stack trace, is shown as an information message and returns
     * false.
     */
    private boolean testBalanca() {
        Driver.DriverEnum[] values = Driver.DriverEnum.values();
        String driver = "";
        // Reads the cbDriver and cbPort fields directly, so getPnCenter must have built them
        // first. Selected item 3, for example, maps to values[2].
        if (cbDriver.getSelectedIndex() > 0)
            driver = values[cbDriver.getSelectedIndex() - 1].name();

        // The string stays empty only when the blank item is selected, so the test requires a real
        // driver choice.
        if (driver.equalsIgnoreCase("")) {
            JOMessageDialog.showMessage("Um driver deve ser selecionado.");
            return false;
        }
        
        try {
        	// valueOf round-trips because driver was taken from name() just above.
        	BalancaController.getInstance().test(Driver.DriverEnum.valueOf(driver), cbPort.getSelectedItem().toString());
        	
        	// The listener is installed only after test returns without throwing. Only weight
        	// readings update the view; other events are dropped.
        	BalancaController.getInstance().setListener(new Listener() {
				
				@Override
				public void read(double value) {
					getLbStatusTEF().setText("Balança configurada corretamente e em uso. Peso(Kg): "+value);
				}

				@Override
				public void event(String event) { }
			});
        	
            return true;
        } catch (Exception e2) {
        	e2.printStackTrace();
            JOMessageDialog.showMessage(e2.getMessage(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
    }

    /**
     * Sets the button caption and the status color for the given state. The enabled text ends with
     * "Peso: " until the first reading replaces it.
     */
    private void updateStatus(boolean enabled) {
        if (enabled) {
            btTestTef.setText("Desabilitar Balança");
            getLbStatusTEF().setText("Balança configurada corretamente e em uso. Peso: ");
            getLbStatusTEF().setBackground(Color.GREEN.brighter());
        } else {
            btTestTef.setText("Habilitar e testar balança.");
            getLbStatusTEF().setText("Balança não configurada. ");
            getLbStatusTEF().setBackground(Color.YELLOW.brighter());
        }
    }

    private JLabel getLbTitleLocalConfigs() {
        if (lbTitleLocalConfigs == null) {
            lbTitleLocalConfigs = new JLabel("<html><center>Informações para o uso de balança nesse computador</center></html>");
            lbTitleLocalConfigs.setBackground(Color.WHITE);
            lbTitleLocalConfigs.setOpaque(true);
            lbTitleLocalConfigs.setPreferredSize(new Dimension(0, 80));
        }
        return lbTitleLocalConfigs;
    }

    private JLabel getLbStatusTEF() {
        if (lbStatusTef == null) {
            lbStatusTef = new JLabel("");
            lbStatusTef.setBackground(Color.WHITE);
            lbStatusTef.setOpaque(true);
            lbStatusTef.setPreferredSize(new Dimension(0, 40));
        }
        return lbStatusTef;
    }

    @Override
    public void confirm() {
    	
        // Writes the driver as the enum name(), or as empty when the blank item is selected.
        // update reads this same form back.
        Driver.DriverEnum[] values = Driver.DriverEnum.values();
        String driver = "";
        if (cbDriver.getSelectedIndex() > 0)
            driver = values[cbDriver.getSelectedIndex() - 1].name();
        localSettingsController.setSetting("LOCAL_CONFIG_BALANCA_TYPE", driver);
        localSettingsController.setSetting("LOCAL_CONFIG_BALANCA_COMPORT", getCbPort().getSelectedItem().toString());
        
        // The flag is stored as the button last left it, with no retest of the current driver and
        // port.
        localSettingsController.setSetting("LOCAL_CONFIG_BALANCA_ENABLED", String.valueOf(balancaEnabled));
        
        try {
            // A failed save is shown and printed but not rethrown, so the caller cannot tell it
            // from success.
            localSettingsController.save();
        } catch (Exception e) {
            JOMessageDialog.showMessage(e.getMessage());
            e.printStackTrace();
        }
    }

}
