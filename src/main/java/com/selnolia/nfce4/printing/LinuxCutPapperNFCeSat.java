/*
 * Sends a paper-cut job to a printer after a receipt has printed, but only when the JVM reports a
 * Linux OS name and the cut setting is on. The job is a short text made of a padded bold line,
 * four newlines and the cut command. It goes out as its own one-copy text print job named
 * "cutopdv".
 */
package com.selnolia.nfce4.printing;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.PrinterException;
import com.selnolia.core.printing.new2.LayoutPrintUtil;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.printer.TextPrinter;

import javax.print.PrintService;

public class LinuxCutPapperNFCeSat {

	/**
	 * CASO FOR LINUX E O CORTE DE PAPEL ESTIVER CONFIGURADO, ENVIA UM COMANDO DE CORTE APOS A IMPRESSAO
	 */
	public static void verifyAndCutAfterPrint(PrintService printer){
		
		// os.name can be null, and in that case nothing is sent and no cut happens.
		String systemName = System.getProperty("os.name");
		 if (systemName!=null){
				if( systemName.indexOf("Linux")>-1 && Pdv.getInstance().getSettingsController().isConfigPrintPapperCut()){
			
				    try {
				    	// Waits 200 ms before sending the cut job. If the thread is interrupted,
				    	// the interrupt is only printed and the cut still goes ahead.
				    	Thread.sleep(200);
				    } catch(InterruptedException e) {
				        e.printStackTrace();
				    }
			         System.out.println("DEPOIS DE NOVO SEGUNDO MANDA CORTAR");
				
					System.out.println(">>>>> LINUX NEW 6 vai cortar o papel apos a NFCe <<<<<<");
					
					try {
						
						StringBuilder st = new StringBuilder();
						st.append(LayoutPrintUtil.TEXTO_NEGRITO);
						st.append(StringsUtil.fillCenter("", 40," "));
						st.append(LayoutPrintUtil.TEXTO_NORMAL);
					
						// The padded line and these newlines come before the cut command, so the
						// cut lands below them.
						st.append("\n");
						st.append("\n");
						st.append("\n");
						st.append("\n");
						st.append( LayoutPrintUtil.CUT_PAPPER);
						
						  TextPrinter textPrinter = new TextPrinter(printer.getName());
	                	  
	                	  textPrinter.setPrintingName("cutopdv");
	                	  textPrinter.setText(st.toString());
	                	  // The text already ends with the cut command, so the printer object's
	                	  // own cut-after option is turned off.
	                	  textPrinter.setCutAfterPrinting(false);
	                	  textPrinter.setCopies(1);
	                	  textPrinter.print();
						
					} catch (PrinterException e) {
						e.printStackTrace();
					}
				}
		 }
		
		
	}
	
	
}
