/*
 * Declares the operations a TEF payment backend offers: init, debit, credit, voucher, other and
 * manual-credit payments taking an int amount, cancel, abort, adm, test, listener setup and
 * pending-transaction confirmation.
 */
package com.selnolia.integrations.tef.sitef;

import com.selnolia.core.order.OrderPayment;
import com.selnolia.integrations.tef.TefListener;

public interface TEF {
    void init();
    void payDebit(int ammount);
    void payCredit(int ammount);
    void payVoucher(int ammount);
    void payOthers(int ammount);
    void payCreditManual(int ammount);

    void cancel(OrderPayment payment);
    void abort();
    void adm();

    void test();

    void setListener(TefListener listener);

    void confirmLastPendingTransaction();

    void verifyAndConfirmPendingTransactions();
}
