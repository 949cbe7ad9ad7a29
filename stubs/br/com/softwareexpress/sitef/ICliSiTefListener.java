/*
 * Stand-in for SiTef's CliSiTef Java listener interface (the library is not served by any
 * registry), not the real one: written from SiTEF and ExampleCliSiTefSimple, which implement it.
 */
package br.com.softwareexpress.sitef;

/**
 * Receives each step of a CliSiTef transaction dialogue.
 */
public interface ICliSiTefListener {

	/**
	 * @param command what is asked or told (0 a result field, 3 a message, 4 a menu title, 20 a
	 *            yes/no question, 21 a menu, 30 and 34 a field to fill)
	 * @param fieldId the field the step is about
	 * @param minLength shortest accepted answer
	 * @param maxLength longest accepted answer
	 * @param input the text of the step
	 * @param output where the answer goes
	 * @return 0 to go on, 1 to go back one step, -1 to stop the transaction
	 */
	int clisitefEvent(int command, int fieldId, int minLength, int maxLength, byte[] input, StringBuffer output);
}
