/*
 * Wraps a native SAT library loaded through JNA, sharing one instance obtained from getInstance.
 * The constructor chooses the library name by operating system and binds SATLibMap to it. Each
 * public method forwards to one native function and returns that function's text result. Most
 * calls generate a fresh random session number, which is recorded in lastSessionNumber. Several
 * calls pass the stored activationCode, so initialize or setActivationCode must run before them.
 */
package com.selnolia.integrations.sat.dll;

import com.selnolia.core.utils.files.PdvFiles;
import com.sun.jna.Native;

import java.util.Random;

public class SATLib {

    /**
     * Library name handed to Native.load. The constructor replaces it on Linux, and because the
     * field is static the change holds for the whole process.
     */
    private static String LIB_NAME = "SAT.dll";

    private static SATLib instance;
    private SATLibMap libInterface;
    private int lastSessionNumber;
    private String activationCode;


    static {
        // Runs once at class load, before any Native.load, so JNA picks up these load settings and
        // search path: the program's own folder, which other users cannot write to.
        System.setProperty("jna.debug_load", "true");
        System.setProperty("jna.debug_load.jna", "true");
        System.setProperty("jna.platform.library.path", PdvFiles.getApplicationHome().getAbsolutePath());
    }

    public SATLib() {

        // Any OS name containing "Linux" loads the Linux build; every other OS keeps the default
        // name.
        String os = System.getProperty("os.name");
        if (os != null && os.indexOf("Linux") > -1) {
            System.out.println(">>>>>>>>>>>SAT LINUX<<<<<<<<");
            LIB_NAME = "sat_v3_0_0_3_x64";
        } else {
            System.out.println(">>>>>>>>>>>SAT WINDOWS<<<<<<<<");
        }
        System.err.println(new StringBuilder(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> SATLib loadlib: ").append(LIB_NAME).toString());
        // Binds SATLibMap's methods to the native library's functions. If the library cannot be
        // loaded, JNA throws here and no instance is created.
        libInterface = Native.load(LIB_NAME, SATLibMap.class);
        System.err.println(new StringBuilder(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> DEPOIS SATLib loadlib: ").append(LIB_NAME).toString());
    }

    /**
     * Creates the shared instance on the first call, which loads the native library; later calls
     * reuse that instance.
     */
    public static SATLib getInstance() {
        if (instance == null) {
            instance = new SATLib();
        }

        return instance;
    }

    /**
     * Stores the activation code that the wrappers without an activation-code parameter pass to
     * the library.
     */
    public void initialize(String activationCode) {
        this.activationCode = activationCode;
    }


    /**
     * Forwards to the native function of the same name and reads its returned text with
     * getString(0). Like trocarCodigoDeAtivacao, it takes the activation code as an argument
     * instead of using the stored one.
     */
    public String ativarSAT(int subComando, String codigoDeAtivacao, String CNPJ, int cUF) {
        return libInterface.AtivarSAT(generateRandomSession(), subComando, codigoDeAtivacao, CNPJ, cUF).getString(0);
    }

    /**
     * This method, associarAssinatura and atualizarSoftwareSAT take both the session number and
     * the activation code from the caller, so they neither change lastSessionNumber nor use the
     * stored code.
     */
    public String comunicarCertificadoICPBRASIL(int numeroSessao, String codigoDeAtivacao, String certificado) {
        return libInterface.ComunicarCertificadoICPBRASIL(numeroSessao, codigoDeAtivacao, certificado).getString(0);
    }

    public String enviarDadosVenda(String dadosVenda) {
        return libInterface.EnviarDadosVenda(generateRandomSession(), activationCode, dadosVenda).getString(0);
    }

    public String cancelarUltimaVenda(String chave, String dadosCancelamento) {
        return libInterface.CancelarUltimaVenda(generateRandomSession(), activationCode, chave, dadosCancelamento).getString(0);
    }

    public String consultarSAT() {
        return libInterface.ConsultarSAT(generateRandomSession()).getString(0);
    }

    public String testeFimAFim(String dadosVenda) {
        return libInterface.TesteFimAFim(generateRandomSession(), activationCode, dadosVenda).getString(0);
    }

    public String consultarStatusOperacional() {
        return libInterface.ConsultarStatusOperacional(generateRandomSession(), activationCode).getString(0);
    }

    public String associarAssinatura(int numeroSessao, String codigoDeAtivacao, String dadosConfiguracao) {
        return libInterface.AssociarAssinatura(numeroSessao, codigoDeAtivacao, dadosConfiguracao).getString(0);
    }

    public String atualizarSoftwareSAT(int numeroSessao, String codigoDeAtivacao) {
        return libInterface.AtualizarSoftwareSAT(numeroSessao, codigoDeAtivacao).getString(0);
    }

    public String extrairLogs() {
        return libInterface.ExtrairLogs(generateRandomSession(), activationCode).getString(0);
    }

    public String bloquearSAT() {
        return libInterface.BloquearSAT(generateRandomSession(), activationCode).getString(0);
    }

    public String desbloquearSAT() {
        return libInterface.DesbloquearSAT(generateRandomSession(), activationCode).getString(0);
    }

    public String trocarCodigoDeAtivacao(String codigoDeAtivacao, int opcao, String novoCodigo, String confNovoCodigo) {
        return libInterface.TrocarCodigoDeAtivacao(generateRandomSession(), codigoDeAtivacao, opcao, novoCodigo, confNovoCodigo).getString(0);
    }

    /**
     * The argument names the session to look up. The call itself still gets a new random session
     * number, which replaces lastSessionNumber.
     */
    public String consultarUltimaSessaoFiscal(int cNumeroDeSessao) {
        return libInterface.ConsultarUltimaSessaoFiscal(generateRandomSession(), cNumeroDeSessao).getString(0);
    }

    /**
     * Returns 100000 plus a value in 0..899999, so the result is always six digits, from 100000 to
     * 999999. For example, nextInt returning 23456 gives 123456. The number is also recorded for
     * getLastSessionNumber, and because it is random, two calls can produce the same number.
     */
    private int generateRandomSession() {
        lastSessionNumber = 100000 + new Random().nextInt(900000);
        return lastSessionNumber;
    }

    /**
     * Session number of the most recent call that generated one, or 0 before any such call.
     */
    public int getLastSessionNumber() {
        return lastSessionNumber;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
