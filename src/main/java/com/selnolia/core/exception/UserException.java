package com.selnolia.core.exception;

/**
 * Representa uma exceção que deve ser apresentada ao usuário de uma forma agradável
 */
public class UserException extends DefaultException {

    /**
     * Off by default; callers turn it on to also offer support contact.
     */
    private boolean showSuport = false;

    public UserException(String message) {
        super(message);
    }

    public boolean isShowSuport() {
	return showSuport;
    }

    public void setShowSuport(boolean showSuport) {
	this.showSuport = showSuport;
    }

}
