/*
 * Declares the native SAT functions that JNA binds by method name when SATLib loads the library.
 * Every function takes an int session number first and returns a Pointer that SATLib reads as a
 * string.
 */
package com.selnolia.integrations.sat.dll;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * Package-private, so only code in this package, such as SATLib, can use the binding.
 */
interface SATLibMap extends Library {
    Pointer AtivarSAT(int numeroSessao,int subComando,String codigoDeAtivacao, String CNPJ, int cUF);

    Pointer ComunicarCertificadoICPBRASIL(int numeroSessao,String codigoDeAtivacao,String certificado);

    Pointer EnviarDadosVenda(int numeroSessao,String codigoDeAtivacao,String dadosVenda);

    Pointer CancelarUltimaVenda(int numeroSessao,String codigoDeAtivacao,String chave, String dadosCancelamento);

    Pointer ConsultarSAT(int numeroSessao);

    Pointer TesteFimAFim(int numeroSessao, String codigoDeAtivacao,String dadosVenda);

    Pointer ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao);

    Pointer AssociarAssinatura(int numeroSessao,String codigoDeAtivacao,String dadosConfiguracao);

    Pointer AtualizarSoftwareSAT(int numeroSessao,String codigoDeAtivacao);

    Pointer ExtrairLogs(int numeroSessao,String codigoDeAtivacao);

    Pointer BloquearSAT(int numeroSessao,String codigoDeAtivacao);

    Pointer DesbloquearSAT(int numeroSessao,String codigoDeAtivacao);

    Pointer TrocarCodigoDeAtivacao(int numeroSessao,String codigoDeAtivacao, int  opcao, String novoCodigo, String confNovoCodigo);

    /**
     * Two ints: the first is this call's session, the second is the fiscal session being queried.
     */
    Pointer ConsultarUltimaSessaoFiscal(int numeroSessao, int numeroSessaoFiscal);

}
