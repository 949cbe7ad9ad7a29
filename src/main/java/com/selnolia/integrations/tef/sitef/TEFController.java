/*
 * Routes payment-terminal operations from the application to one TEF object that this shared
 * controller holds. That object is built only inside init's background task, and only when the
 * local settings report SiTEF, so it may still be null after init returns. The payment methods and
 * the pending-transaction check each run on a new single-thread executor so the caller is not
 * blocked. test, confirm, cancel and adm run on the calling thread. Every method except abort and
 * verifyAndConfirmPendingTransactions needs init to have created the TEF first.
 */
package com.selnolia.integrations.tef.sitef;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.integrations.tef.TefListener;
import com.selnolia.integrations.tef.TefResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class TEFController {
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * Stays null until init's background task finds SiTEF enabled, and is assigned from that
     * executor's thread.
     */
    private TEF tef;
    private TefListener listener;

    private static TEFController instance;

    /**
     * Creates the controller on the first call and returns the same object on every later call.
     */
    public static TEFController getInstance(){
        if(instance == null)
            instance = new TEFController();
        return instance;
    }

    /**
     * If the TEF already exists it gets the new listener at once; otherwise init hands it over
     * through getListener when it builds the SiTEF.
     */
    public void setListener(TefListener listener) {
        this.listener = listener;
        if(tef != null)
            tef.setListener(listener);
    }

    public TefListener getListener() {
        // When no listener was set, a fallback that prints each response to standard output is
        // created and stored, so later calls reuse it and the SiTEF never receives null.
        return listener == null ?  listener = new TefListener() {
            @Override
            public void onMessage(TefResponse response) {
                System.out.println("TEFController.getListener().new TefListener() {...}.onMessage() " + response);
            }
        } : listener;
    }

    public void init(){
        // Roda a inicialização do SISTEF somente se a config local possui tipo de TEF = SITEF
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The task outlives this call, so a caller that uses the TEF right after init may find it
        // still null.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                log.info(">>>>>>>>>>>>>>>>> TEFController.init()<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                SettingsLocalController settingsLocalController = Pdv.getInstance().getSettingsLocalController();
                if (settingsLocalController.isTefSitef()) {
                    log.info(".... tefIntegration SISTEF.... ");
                    // getListener runs here, so a listener set before this point is the one the
                    // SiTEF gets.
                    tef = new SiTEF(getListener());
                    tef.init();
                }
            }
        });

    }

    public void test() {
        tef.test();
    }

    public void payDebit(final int ammount){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The amount goes to the TEF unchanged; its unit is whatever the TEF expects.
                tef.payDebit(ammount);
            }
        });
        // shutdown does not wait: the task already queued still runs, then the executor's thread
        // ends instead of staying idle.
        executor.shutdown();
    }

    public void payCredit(final int ammount){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                tef.payCredit(ammount);
            }
        });
        executor.shutdown();
    }

    public void payVoucher(final int ammount){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                tef.payVoucher(ammount);
            }
        });
        executor.shutdown();
    }

    public void payOthers(final int ammount){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                tef.payOthers(ammount);
            }
        });
        executor.shutdown();
    }

    public void payCreditManual(final int ammount){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                tef.payCreditManual(ammount);
            }
        });
        executor.shutdown();
    }

    public void confirmPendingTransaction(){
        this.tef.confirmLastPendingTransaction();
    }

    public void abort() {
        // Does nothing when no TEF was created, for example on a machine whose settings do not
        // select SiTEF.
        if(this.tef != null)
            this.tef.abort();
    }

    public void cancel(OrderPayment payment) {
        this.tef.cancel(payment);
    }

    public void adm() {
        this.tef.adm();
    }

    public void verifyAndConfirmPendingTransactions() {
        log.info("verifyAndConfirmPendingTransactions");
        if(this.tef != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // This executor is never shut down, unlike the ones in the payment methods.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    tef.verifyAndConfirmPendingTransactions();
                }
            });
        } else {
            log.info("Sem TEF habilitado nesse computador...");
        }
    }


}
