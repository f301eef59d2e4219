/*
 * Exception for an EMV step that broke off the transaction, carrying a processing code beside the
 * message, and inheriting error code -107 from EmvTransferException.
 */
package com.newland.me11.mtype.module.common.emv;

public class ProcessEmvStepException extends EmvTransferException {
    private static final long serialVersionUID = -8435963120933288513L;
    
    /**
     * 交易中断原因
     **/
    private int processingCode = 0;

	/**
	 * @param processingCode 交易中断原因
	 */
	public ProcessEmvStepException(int processingCode, String msg) {
	    super(msg);
		this.processingCode = processingCode;
	}

	public int getProcessingCode() {
		return processingCode;
	}

}
