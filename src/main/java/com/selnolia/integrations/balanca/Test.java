/*
 * Manual run that attaches a printing listener to the Toledo Prix 3 driver, then starts the Urano
 * driver on COM1 through BalancaController and attaches a second printing listener, printing any
 * exception.
 */
package com.selnolia.integrations.balanca;

import com.selnolia.integrations.balanca.Driver.DriverEnum;

public class Test {
	public Test() {
		Driver balanca = Factory.getInstance(DriverEnum.TOLEDO_PRIX_3);
		Config c = new Config();
		c.setPortName("COMM3");
		balanca.setListener(new Listener() {
			
			public void read(double valor) {
				System.out.println("Test.Test().new BalancaListener() {...}.leitura() " + valor);
				
			}

			public void event(String evento) {
				System.out.println("Test.Test().new BalancaListener() {...}.evento() " + evento);
			}
		});
		
		try {
			// test starts the timer before the listener below is set; the Urano timer writes
			// nothing while its listener is null, so polling begins once setListener runs.
			BalancaController.getInstance().test(DriverEnum.URANOUS20POP,"COM1");
			BalancaController.getInstance().setListener(new Listener() {
				
				public void read(double valor) {
					System.out.println("Test.Test().new BalancaListener() {...}.leitura() " + valor);
					
				}

				public void event(String evento) {
					System.out.println("Test.Test().new BalancaListener() {...}.evento() " + evento);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]) {
		new Test();
	}
	
}
