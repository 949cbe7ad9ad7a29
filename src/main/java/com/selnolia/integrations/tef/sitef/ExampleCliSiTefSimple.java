/*
 * A console demo that configures a CliSiTef client with the IP given as the first argument,
 * reports the library version and whether a pinpad is present, then loops on a text menu that
 * starts transactions by function code. While startTransaction runs, the library calls back
 * clisitefEvent, which stores command 0 fields in fieldsReceived and answers prompt commands with
 * lines read from standard input. After a zero status, printReceipt prints field 121, and for
 * transactions that need settlement finishTransaction is called with true only when that field
 * arrived. The field map and the stdin reader are shared by the menu loop and the callback, and
 * the map is cleared when each transaction starts.
 */
package com.selnolia.integrations.tef.sitef;

import br.com.softwareexpress.sitef.CliSiTef;
import br.com.softwareexpress.sitef.ICliSiTefListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Example to integrate with CliSiTef
 */
public class ExampleCliSiTefSimple implements ICliSiTefListener{

    /**
     * Built in the constructor with this object as its listener, so every event the library raises
     * arrives in clisitefEvent.
     */
    CliSiTef clisitef;
    /**
     * Filled by command 0 events during a transaction and cleared when the next transaction
     * starts.
     */
    Hashtable<Integer,String> fieldsReceived;
    /**
     * One reader serves both the menu loop and the callback prompts, so a line typed during a
     * transaction answers whichever prompt the library raised.
     */
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    
    public ExampleCliSiTefSimple(){
        clisitef = new CliSiTef(this);
        fieldsReceived = new Hashtable<Integer,String>();
    }
    
    /**
     * Returns 0 to let the library continue or -1 to stop it, and writes any answer into output;
     * commands outside the switch are only printed and get 0.
     */
    public int clisitefEvent(int command, int fieldId, int minLength, int maxLength, byte[] input, StringBuffer output) {
        
        int result = 0;
        
        // The input bytes are decoded with the platform default charset, here and when fields are
        // stored.
        System.out.println("Cmd = "+command + "; TipoCampo = " + fieldId  + "; min = " + minLength + "; max = " + maxLength + "; input = [" + new String(input) + "]" );
        
        switch( command ){
            
            case 0:
                // Store the field value sent by CliSiTef
                fieldsReceived.put(fieldId, new String(input));
                break;
            
            case 19:
            case 20:
            case 21:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                // One line is the answer: end of input, the text "-1" or an IOException stop the
                // transaction with -1; any other line is appended as typed, without checking it
                // against minLength or maxLength.
                try {
                    String option = in.readLine();
                    
                    if (option == null || option.equals("-1")) {
                        result = -1;
                    } else {
                        output.append(option);
                    }
                    
                } catch (IOException e) {
                    result = -1;
                }
                break;
                
            // Waits for a line and discards its content; only a read error changes the result.
            case 22:
                System.out.println( "<press any key>" );
                try {
                    in.readLine();
                } catch (IOException e) {
                    result = -1;
                }
                break;
        
        }
        return result;
    }

    /**
     * Without an IP argument the process exits with status 1; setup also exits on a configure
     * error, so run is reached only after a successful configure.
     */
    public static void main(String[] args) {
        if( args.length < 1 ){
            System.out.println("Usage: java ExampleCliSiTef <IP SiTef>");
            System.exit(1);
        }
        ExampleCliSiTefSimple example = new ExampleCliSiTefSimple();
        
        if( example.setup( args[0] , "00000000" , "JAVA0001" ) == 0 ){
            example.run();
        }
    }
    
    /**
     * The returned value is the configure result, which is 0 whenever the method returns because a
     * non-zero result ends the process; the version and pinpad steps print any exception and carry
     * on.
     */
    private int setup(String ipSiTef, String storeID, String terminalID){
        int result = clisitef.configure(ipSiTef, storeID, terminalID);
        if( result != 0 ){
            System.out.println( "Error during setup (" + ipSiTef + ") = " + result );
            System.exit(1);            
        }
        try {
            System.out.println("Version: " + clisitef.getVersion());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        try {
            if (clisitef.pinpad.isPresent()) {
                System.out.println("PinPad found");
                clisitef.pinpad.setDisplayMessage("  Sistema OPDV      ", true);
            } else {
                System.out.println("PinPad not found");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }
    
    /**
     * The amount goes to the library as the decimal text of the int, e.g. 1500 becomes "1500".
     */
    public void payDebit(int value ){
        doTransaction(2, true, value);
    }
    
    public void payCredit(int value ){
        doTransaction(3, true, value);
    }
    
    public void payVoucher(int value ){
        doTransaction(200, true, value);
    }
    
    /**
     * Runs the same function code as menu option 6, with no settlement.
     */
    public void test(){
        doTransaction(111, false);
    }
    
    /**
     * Unknown options just redisplay the menu; at end of input readLine gives null, and the
     * exception raised by equals is caught below, which ends the loop.
     */
    private void run(){
        try{
            while( true ){
                System.out.println("\n----------- Example CliSiTef -----------");
                System.out.println("1. Credit Sale");
                System.out.println("2. Debit Sale");
                System.out.println("3. Refund");
                System.out.println("4. Reprint Receipt");
                System.out.println("5. Management Menu");
                System.out.println("6. Communication Test");
                System.out.println("7. PinPad Functions");
                System.out.println("8. Cancel");
                System.out.println("0. Exit");
                String option = in.readLine();
                
                if( option.equals("0")){
                    
                    return;
                    
                }else if( option.equals("1")){
                    // Credit sale
                    doTransaction( 3, true );
                    
                }else if( option.equals("2")){
                    // Debit sale
                    doTransaction( 2, true );
                    
                }else if( option.equals("3")){
                    // Voucher sale
                    doTransaction( 200, true );
                    
                }else if( option.equals("4")){
                    // Reprint receipt
                    doTransaction( 112, false );
                    
                }else if( option.equals("5")){
                    // Administrative menu
                    doTransaction( 110, false );
                    
                }else if( option.equals("6")){
                    // Communication test
                    doTransaction( 111, false );
                    
                }else if( option.equals("7")){
                    // PinPad Functions
                    pinpadMenu();
                    
                }else if( option.equals("8")){
                    // Cancel
                    doTransaction( 200, false );                    
                    
                }
            }
        }catch( Exception e ){
            System.out.println(e.getMessage());
        }
        
    }
    
    /**
     * Menu transactions use a fixed amount of 10, sent as "10".
     */
    private void doTransaction( int functionID, boolean needSettlement ){
        doTransaction(functionID, needSettlement, 10);
    }
    
    /**
     * Clearing first makes printReceipt see only fields from this transaction; a non-zero start
     * status is printed and nothing else happens, and any exception is printed and swallowed.
     */
    private void doTransaction( int functionID, boolean needSettlement, int value ){
        try{
            fieldsReceived.clear();
            int sts = clisitef.startTransaction( functionID, String.valueOf(value), "123456", "20160131", "120000", "Cashier 1", "[1;];");
            System.out.println("Status startTransaction: " + sts);
            
            if( sts == 0 ){
                
                // Printing happens for every zero status, even when no settlement follows.
                boolean printResult = printReceipt();
                
                if( needSettlement ){
                    if( printResult ){
                        // Confirm transaction.
                        sts = clisitef.finishTransaction(true);
                        
                    }else{
                        // There was a printing problem.
                        sts = clisitef.finishTransaction(false);
                    }
                    System.out.println("Status finishTransaction: " + sts);
                }
            }
        }catch(Exception e){
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Returns true only when field 121 was received during the transaction, printing it first.
     */
    private boolean printReceipt(){
        // 121: customer receipt
        String customerReceipt = fieldsReceived.get(121);
        
        if( customerReceipt != null ){
            System.out.println( customerReceipt );
            return true;
        }
        return false;
    }
    
    /**
     * Reads lines until one equals "0"; no other input has an effect, and end of input ends the
     * loop through the catch.
     */
    private void pinpadMenu(){
        try {
            String option;
                
            do {
                System.out.println("\n------ Pinpad Menu ------");
                System.out.println("0. Back");
                option = in.readLine();

            } while (!option.equals("0"));

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
