/*
 * Carries an account id and a destination table id as a serializable bean; the no-argument
 * constructor leaves both at zero until the setters fill them.
 */
package com.selnolia.core.order;

import java.io.Serializable;

public class OrderTransferAccountDTO implements Serializable {

    private int accountId;
    private int tableDestId;

    public OrderTransferAccountDTO() {
    }


    public int getAccountId() {
        return accountId;
    }


    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }


    public int getTableDestId() {
        return tableDestId;
    }


    public void setTableDestId(int tableDestId) {
        this.tableDestId = tableDestId;
    }

}
