/*
 * Adapts the CliSiTef library to the application's TEF interface: init reads connection settings
 * and calls setup, and the pay, cancel and adm methods run doTransaction. While startTransaction
 * runs, the library calls clisitefEvent, which stores result fields, forwards messages to the
 * TefListener and answers prompts through Swing dialogs, standard input or preset cancellation
 * values. After a zero status, finishOK builds an approval TefResponse from the stored fields and
 * hands it to the listener on another thread, then the transaction is confirmed with
 * finishTransaction(true). The flags inCancel, abort, isAborting and isInput link the public calls
 * to the callback; clear resets them before payment and admin transactions, and abort makes the
 * next callback return -1.
 */
package com.selnolia.integrations.tef.sitef;

import br.com.softwareexpress.sitef.CliSiTef;
import br.com.softwareexpress.sitef.ICliSiTefListener;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.integrations.tef.RadioGroupPanel;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;
import com.selnolia.integrations.tef.paygo.ui.InputTextPanel;
import com.selnolia.view2.components.JOMessageDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SiTEF implements ICliSiTefListener, TEF {

    /**
     * Key of the extra option requestSelection appends; when chosen, the menu command returns 1
     * instead of writing an answer.
     */
    private static final String BACK_MENU = "backMenu";

    /**
     * Field identifiers used as keys of fieldsReceived and fieldsToCancel; getValue gives the int
     * key.
     */
    private static enum TipoCampo {
        RECEIPT_CUSTOMER (121),
        RECEIPT_STORE (122),
        NSU (133),
        NSU_AUTHORIZER (134),
        AUTH_CODE (135),
        PAYMENT_METHOD (100),
        DATETIME (105),
        ADM_CODE (500),
        TRANSACTION_VALUE (146),
        TRANSACTION_DATE (515),
        DOCUMENT_NUMBER_TO_CANCEL_OR_PRINT (516),
        CARD_CCV (514);

        private final int value;

        private TipoCampo(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Logger log = Logger.getLogger(getClass().getName());

    /**
     * Two fixed decimals, e.g. 12.5 becomes "12.50"; the decimal separator follows the default
     * locale.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private CliSiTef clisitef;

    /**
     * The result fields of the current transaction, cleared when a transaction starts.
     */
    private Hashtable<Integer, String> fieldsReceived;

    /**
     * Preset answers keyed by field id, built by cancel; consulted by the menu and field commands
     * only while inCancel is true, and null until the first cancel.
     */
    private Map<Integer, String> fieldsToCancel;

    private BufferedReader in;

    private TefListener listener;

    /**
     * Limits the preset answers to prompts raised during cancel's transaction.
     */
    private boolean inCancel;

    /**
     * Set by abort and consumed by the next callback, whatever its command.
     */
    private boolean abort;

    /**
     * Title from command 4, used by the next dialog; requestSelection resets it so later dialogs
     * fall back to "OPDV".
     */
    private String menuTitle;

    /**
     * Set once a field answer has been supplied; afterwards command 22 sends its text to the
     * listener and returns 1 instead of showing a dialog and stopping.
     */
    private boolean isInput;

    /**
     * Set when a pending abort is consumed, so the following confirmation command is answered with
     * "0" automatically.
     */
    private boolean isAborting;

    /**
     * True only while doTransaction runs; verifyActiveTransaction reads it to decide whether to
     * abort.
     */
    private boolean isActiveTransaction;

    public SiTEF(final TefListener listener) {
        this.listener = listener;
        in = new BufferedReader(new InputStreamReader(System.in));
        clisitef = new CliSiTef(this);
        fieldsReceived = new Hashtable<Integer, String>();
    }

    /**
     * The store CNPJ goes into a bracketed parameter string; a non-zero configure result is logged
     * and returned before the version and pinpad steps, whose exceptions are printed and ignored.
     */
    private int setup(final String ipSiTef, final String storeID, final String terminalID, final String storeCNPJ) {
        int result = clisitef.configure(
                ipSiTef, storeID, terminalID, "[ParmsClient=1=" + storeCNPJ + ";2=00000000000000]");
        if (result != 0) {
            log.error("Error during setup (" + ipSiTef + ") = " + result);
            return result;
        }

        try {
            listener.onMessage(new TefResponse("Version: " + clisitef.getVersion()));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        try {
            if (clisitef.pinpad.isPresent()) {
                listener.onMessage(new TefResponse("PinPad found"));
                clisitef.pinpad.setDisplayMessage("  Sistema OPDV  ", true);
            } else {
                System.out.println("PinPad not found");
            }
        } catch ( final Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    @Override
    public int clisitefEvent(final int command, final int fieldId, final int minLength,
            final int maxLength, final byte[] input, final StringBuffer output) {
        int result = 0;

        log.info(" clisitefEvent Cmd = " + command + "; TipoCampo = " + fieldId + "; min = "
                + minLength + "; max = " + maxLength + "; input = [" + new String(input) + "]");

        log.info(" map cancel " + fieldsToCancel);

        // The abort takes effect at whichever callback comes next: -1 is returned and isAborting
        // makes the following confirmation answer itself.
        if (abort) {
            log.info("TRANSACAO ABORTADA PELO OPERADOR, vai confirmar para o Sitef e sair da iteração!!!!");
            abort = false;
            isAborting = true;
            return -1;
        }

        switch (command) {
            case 0:
                // A later value for the same field id replaces the earlier one.
                fieldsReceived.put(fieldId, new String(input));
                break;

            case 3:
                // Only this message, matched ignoring case, and only after field 101 was received,
                // is flagged as card removal after approval; every other message is forwarded
                // plain.
                if (new String(input).equalsIgnoreCase("Retire o cartao da leitora")
                        && fieldsReceived.get(101) != null) {
                    listener.onMessage(
                            new TefResponse(new String(input),
                                    TefResponse.Type.OPERATION_APPROVED_REMOVE_CARD));
                } else {
                    listener.onMessage(new TefResponse(new String(input)));
                }

                break;

            case 4:
                menuTitle = formatOption(new String(input));
                break;

            case 19:
            case 20:
                // The dialog answer becomes "0" for yes and "1" for no; while aborting, or when
                // the text contains "Operacao Cancelada?", "0" is sent without asking and
                // isAborting is cleared.
                if (!isAborting && !new String(input).contains("Operacao Cancelada?")) {
                    output.append(requestConfirmation(new String(input)));
                } else {
                    log.info("O operador enviou um comando para abortar. O sitef envia um confirmação, confirmando o cancelamento enviando 0....");
                    output.append("0");
                    isAborting = false;
                }
                break;

            // A preset answer for fieldId wins during cancel; otherwise the parsed options are
            // shown. Closing the dialog returns -1, the back entry returns 1, and any other choice
            // writes its option key.
            case 21:
                System.out.println("SiTEF.clisitefEvent() CMD_GET_MENU_OPTION fieldId: " + fieldId);
                String n = null;
                if (inCancel) {
                    n = fieldsToCancel.get(fieldId);
                }
                System.out.println("SiTEF.clisitefEvent() R? " + n);
                if (n == null) {
                    n = requestSelection(formatOptions(new String(input)));
                }

                if (n == null) {
                    return -1;
                }

                if (n == "backMenu") {
                    return 1;
                }

                output.append(n);
                break;

            // After a field was entered the text only goes to the listener and the library
            // continues with 1; otherwise the text is shown and the transaction stops with -1.
            case 22:
                if (isInput) {
                    listener.onMessage(new TefResponse(new String(input)));
                    return 1;
                }

                informationDialog(new String(input));
                return -1;

            case 29:
            case 30:
            case 34:
                // Uses the preset answer during cancel, else a dialog in password mode when
                // fieldId is the ADM_CODE key (500). A too-short value shows the error and returns
                // 1, as does cancelling the dialog; a preset null, such as an unset supervisor
                // code, falls through to the dialog.
                System.out.println("SiTEF.clisitefEvent() CMD_GET_FIELD fieldId: " + fieldId);
                String r = null;
                if (inCancel) {
                    r = fieldsToCancel.get(fieldId);
                }

                if (r == null) {
                    try {
                        r = requestParam(formatOption(new String(input)),
                                fieldId == TipoCampo.ADM_CODE.getValue(), minLength, maxLength);
                    } catch (Exception e) {
                        JOMessageDialog.showMessage(e.getMessage());
                        return 1;
                    }
                }

                System.out.println("SiTEF.clisitefEvent() R : " + r);
                if (r == null) {
                    return 1;
                }
                isInput = true;
                output.append(r);
                break;

            case 31:
            case 32:
            case 33:
            case 35:
                // These commands are answered from standard input: end of input or "-1" gives -1,
                // any other line is appended.
                try {
                    String option = in.readLine();

                    if (option == null || option.equals("-1")) {
                        result = -1;
                    } else {
                        output.append(option);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                }
                break;
        }
        return result;
    }

    private String getMenuTitle() {
        return menuTitle != null ? menuTitle : "OPDV";
    }

    /**
     * Amount must already be formatted text; date and time come from the clock, e.g. 14:05:09
     * becomes "140509", and the coupon number is random.
     */
    private void doTransaction(final int functionID, final boolean needSettlement, final String value) {
        log.info(">>>>>>> doTransaction functionID:" + functionID + "  value: " + value);

        try {
            String stDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String stHour = new SimpleDateFormat("HHmmss").format(new Date());

            isActiveTransaction = true;
            fieldsReceived.clear();

            int sts = clisitef.startTransaction(functionID, value, String
                    .valueOf(generateRandomCupom()), stDate, stHour, "Cashier 1", null);

            log.info("Status startTransaction: " + sts);

            // On success the approval is sent to the listener before finishTransaction confirms
            // it.
            if (sts == 0) {
                finishOK();
                log.info("Status finishTransaction ANTES: " + sts);

                try {
                    // Confirm transaction.
                    sts = clisitef.finishTransaction(true);

                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    e.printStackTrace();
                }

                log.info("Status finishTransaction DEPOIS: " + sts);
            } else {
                // Only -1 and -2 produce listener messages; other non-zero statuses are only
                // logged.
                if (sts == -1) {
                    listener.onMessage(new TefResponse(
                            "TEF inicializando, tente novamente em alguns minutos..."));
                } else if (sts == -2) {
                    listener.onMessage(new TefResponse("Operação cancelada ", TefResponse.Type.OPERATION_CANCEL_BY_USER));
                }
                log.info(" RETORNO DIFERNETE DE OK: " + sts);
            }
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
        }

        // Reached after success, failure and caught exceptions alike, so the flag never stays set
        // after the call.
        isActiveTransaction = false;
    }

    @Override
    public void payDebit(final int value) {
        log.info("SiTEF.payDebit NEW() ");

        // para garantir que não tenha nada...
        verifyActiveTransaction();
        // Confirms any transaction still open before the flags are reset and the new one starts.
        finishLastTransaction();
        clear();
        doTransaction(2, true, df.format(DoubleUtil
                .toDouble(value)));
    }

    /**
     * Prints the conversion of 650 with and without the two-decimal format.
     */
    public static void main(final String[] args) {
        System.out.println(DoubleUtil.toDouble(650));

        System.out.println(new DecimalFormat("0.00").format(DoubleUtil.toDouble(650)));

    }

    @Override
    public void payCredit(final int value) {
        log.info("SiTEF.payCredit() NEW " + value);

        // para garantir que não tenha nada...
        verifyActiveTransaction();
        finishLastTransaction();

        clear();

        doTransaction(3, true, df.format(DoubleUtil.toDouble(value)));
    }

    @Override
    public void payVoucher(final int value) {
        log.info("SiTEF.payVoucher() NEW " + value + " functionId: " + 5);

        // para garantir que não tenha nada...
        verifyActiveTransaction();
        finishLastTransaction();
        clear();

        doTransaction(5, true, df.format(DoubleUtil
                .toDouble(value)));
    }

    /**
     * Unlike debit, credit and voucher, this path skips the abort and confirm steps and only
     * resets flags.
     */
    @Override
    public void payOthers(final int value) {
        clear();
        doTransaction(0, true, df.format(DoubleUtil.toDouble(value)));
    }

    @Override
    public void payCreditManual(final int value) {
        clear();
        doTransaction(
                100
                , true, df.format(DoubleUtil.toDouble(value)));
    }

    /**
     * Exceptions are printed; the finishTransaction status is discarded.
     */
    @Override
    public void confirmLastPendingTransaction() {
        try {
            clisitef.finishTransaction(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adm() {
        clear();
        // The amount is the literal "0,00" rather than one formatted by df.
        doTransaction(110, false, "0,00");
    }

    private int generateRandomCupom() {
        Random r = new Random();
        // nextInt(900000) gives 0 to 899999, so the number lies in 100000 to 999999 and always has
        // six digits.
        return 100000 + r.nextInt(900000);
    }

    @Override
    public void test() {}

    /**
     * fieldsToCancel and menuTitle are left as they are.
     */
    private void clear() {
        inCancel = false;
        abort = false;
        isAborting = false;
        isInput = false;
    }

    /**
     * [ACQ_GetCard = Introduza o cartao;CNPJ;TK0100;01234]
     */
    private List<String[]> formatOptions(final String string) {
        // All brackets are removed, then entries split on ";" and each on ":", e.g. "[A:x;B:y]"
        // gives {"A","x"} and {"B","y"}; an entry without ":" becomes a one-element array.
        String[] stOptions = string.replace("[", "").replace("]", "").split(";");
        List<String[]> options = new ArrayList<>();
        for (String string2 : stOptions) {
            options.add(string2.split(":"));
        }
        return options;
    }

    /**
     * [ACQ_GetCard = Introduza o cartao;CNPJ;TK0100;01234]
     */

    private String formatOption(final String string) {
        // Removes every bracket anywhere in the text, e.g. "[Valor]" becomes "Valor".
        return string.replace("[", "").replace("]", "");
    }

    /**
     * Field 121 feeds both the client message and the short receipt; a date that fails to parse as
     * yyyyMMddHHmmss leaves the date unset, and an absent payment method leaves it unset too.
     */
    private void finishOK() {
        log.info(">>>>>>>>>>>>>>>> finishOK COM NOVA THREAD <<<<<<<<<<<<<<<<<<<<<");

        log.info("params cache: " + fieldsReceived);

        final TefResponse response = new TefResponse();
        response.setType(TefResponse.Type.OPERATION_APPROVED);
        response.setMessageStore(fieldsReceived.get(TipoCampo.RECEIPT_STORE.getValue()));
        response.setMessageClient(fieldsReceived.get(TipoCampo.RECEIPT_CUSTOMER.getValue()));
        response.setReceiptShort(fieldsReceived.get(TipoCampo.RECEIPT_CUSTOMER.getValue()));

        if (fieldsReceived.get(TipoCampo.PAYMENT_METHOD.getValue()) != null) {
            response.setMethodPayment(getPaymentMethodKey(fieldsReceived.get(TipoCampo.PAYMENT_METHOD
                    .getValue()).trim()));
        }

        response.setControlNumber(fieldsReceived.get(TipoCampo.DOCUMENT_NUMBER_TO_CANCEL_OR_PRINT
                .getValue()));
        response.setNsu(fieldsReceived.get(TipoCampo.NSU_AUTHORIZER.getValue()));
        try {
            if (fieldsReceived.get(TipoCampo.DATETIME.getValue()) != null) {
                response.setDateTime(new SimpleDateFormat("yyyyMMddHHmmss")
                        .parse(fieldsReceived.get(TipoCampo.DATETIME.getValue())));
            }

        } catch (final ParseException e) {
            e.printStackTrace();
        }

        // Delivered on a new single-thread executor that is shut down after the task, so the
        // approval reaches the listener asynchronously while finishTransaction carries on.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                log.info("listener.onMessage(response); NEW THREAD");
                listener.onMessage(response);
            }
        });
        executor.shutdown();
    }

    @Override
    public void init() {
        log.info("SiTEF.init()");

        // Settings come from the application singleton; the listener learns only whether setup
        // returned 0.
        SettingsLocalController local = Pdv.getInstance().getSettingsLocalController();

        log.info(" IP: " + local.getTefSitefIp());
        log.info(" getTefSitefStoreCode: " + local.getTefSitefStoreCode());
        log.info(" getTefSitefTerminal: " + local.getTefSitefTerminal());
        log.info(" getTefSitefCnpj: " + local.getTefSitefCnpj());

        if (setup(local.getTefSitefIp(), local.getTefSitefStoreCode(), local.getTefSitefTerminal(),
                local.getTefSitefCnpj()) == 0) {
            log.info("SETUP OK");
            listener.onMessage(new TefResponse("SETUP OK"));
        } else {
            listener.onMessage(new TefResponse("Problema de configuracoes"));
        }
    }

    @Override
    public void cancel(final OrderPayment payment) {
        log.info(" CANCEL !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // cancel does not call clear, so flags left by an earlier transaction stay as they were.
        inCancel = true;
        fieldsToCancel = new HashMap<Integer, String>();
        // These preset values answer the SiTef prompts during cancellation so the operator is not
        // asked for the value, date or NSU. The supervisor code comes from the local settings; when
        // none is set, the operator is asked for it.
        fieldsToCancel.put(TipoCampo.ADM_CODE.getValue(),
                Pdv.getInstance().getSettingsLocalController().getTefSitefAdmCode());
        fieldsToCancel.put(TipoCampo.TRANSACTION_VALUE.getValue(), df.format(DoubleUtil
                .toDouble(payment.getValue())));// valor
        // The date uses day-month-year order, e.g. 31 Jan becomes "3101" followed by the year.
        fieldsToCancel.put(TipoCampo.TRANSACTION_DATE.getValue(), new SimpleDateFormat("ddMMyyyy")
                .format(payment.getTefDate())); // data
        fieldsToCancel.put(TipoCampo.DOCUMENT_NUMBER_TO_CANCEL_OR_PRINT.getValue(), payment
                .getTefNSU()); // NSU
                               // que
                               // voc
                               // quer
                               // cancelar
        doTransaction(200, true, "0");
        // doTransaction swallows its exceptions, so this reset is always reached.
        inCancel = false;
    }

    @Override
    public void abort() {
        log.info(">>>>>>>>>>> abort() <<<<<<<<<<<<<<<");
        abort = true;
    }

    /**
     * Forma de pagamento
     * <p>
     * 
     * <ul>
     * <li>0100/0300: Débito.
     * <li>0200 e demais códigos: Crédito.
     * </ul>
     * 
     * @param name código da forma de pagamento
     * @return "debito" ou "credito"
     */
    public String getPaymentMethodKey(final String name) {
        // Codes outside the map, such as "0400", fall to "credito".
        Map<String, String> map = new HashMap<String, String>();
        map.put("0100", "debito");
        map.put("0200", "credito");
        map.put("0300", "debito");

        String value = map.get(name);
        if (value == null) {
            return "credito";
        }
        return value;
    }

    @Override
    public void setListener(final TefListener listener) {
        this.listener = listener;
    }

    /**
     * OK with fewer than min characters throws with a message, OK otherwise returns the text, and
     * any other close returns null.
     */
    public String requestParam(final String label, final boolean password, final int min,
            final int maxLength) throws Exception {
        log.info("requestParam  arg 1 " + label);

        InputTextPanel inputPanel = new InputTextPanel(label, password, maxLength);
        final int code = JOptionPane.showConfirmDialog(null, inputPanel, getMenuTitle(),
                JOptionPane.OK_CANCEL_OPTION);
        if (code == JOptionPane.OK_OPTION) {
            if (inputPanel.getValue().length() < min) {
                throw new Exception("Valor mínimo é " + min + " para essa informação.");
            }

            return inputPanel.getValue();
        }

        return null;
    }

    /**
     * The back entry is added to the caller's list itself; the title is reset whatever the
     * outcome, and null is returned unless OK was pressed.
     */
    public String requestSelection(final List<String[]> options) {
        log.info("requestSelection()");

        options.add(new String[] { BACK_MENU, "Voltar" });
        RadioGroupPanel radioGroupPanel = new RadioGroupPanel(options);
        final int code = JOptionPane.showConfirmDialog(null, radioGroupPanel, getMenuTitle(),
                JOptionPane.DEFAULT_OPTION);
        menuTitle = null;
        if (code == JOptionPane.OK_OPTION) {
            log.info("requestSelection() RESULT: " + radioGroupPanel.getSelectedOption());
            return radioGroupPanel.getSelectedOption();
        }

        return null;
    }

    /**
     * Yes gives 0, anything else 1; the callback appends the number as text.
     */
    public int requestConfirmation(final String title) {
        log.info("requestSelection()");

        return JOMessageDialog.showMessageQuestion(title) ? 0
                : 1;
    }

    public void informationDialog(final String title) {
        log.info("requestSelection()");
        JOMessageDialog.showMessage(title);

    }

    @Override
    public void verifyAndConfirmPendingTransactions() {
        log.info(">>>>>>> verifyAndConfirmPendingTransactions() <<<<<<<<< ");
        try {
            int pending = clisitef.getQttPendingTransactions();
            log.info(" pending trabsactions: " + pending);

            log.info(" antes de enviar as mensagens pendentes... ");
            int result = clisitef.submitPendingMessages();
            log.info(" resultado do envion de msg pendentes: " + result);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
        }

        log.info(">>>>>>> verifyAndConfirmPendingTransactions() FIM <<<<<<<<< ");
    }

    private void finishLastTransaction() {
        try {
            log.info("finishLastTransaction >>> vai finalizar alguma transação corrente antes.....");

            // Called whether or not a transaction is open; the status is only logged.
            int sts = clisitef.finishTransaction(true);

            log.info("finish transactionretorno " + sts);
        } catch (final Exception e) {
            e.printStackTrace();
            log.error(e);
        }
    }

    /**
     * Se houver uma transação em atividade, aborta-a antes de começar uma nova.
     */
    private void verifyActiveTransaction() {
        log.info("##### verifyActiveTransaction isActiveTransaction? " + isActiveTransaction);
        // A running transaction only gets the abort flag, which the next callback acts on.
        if (isActiveTransaction) {
            log.info(">>>>>>>>>>>>>> TRANSACAO EM ATIVIDADE NÃO DEVERIA COMECAR UMA NOVA...vai abortar a antiga para começar a nova!!!! "
                    + isActiveTransaction);
            abort();
            return;
        }
    }
}
