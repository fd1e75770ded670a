/*
 * Holds one payment record as public mutable fields with no logic, so any code reads or writes
 * each value directly and nothing validates or derives them.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import java.util.Date;

public class DbPagamento {

    public long PagamentoID;

    public long SolicitacaoID;

    public long PrestadorID;

    public long TipoPagamentoID;

    public long StatusPagamentoID;

    /**
     * Unlike the numeric and boolean fields, which default to 0 and false, this field stays null
     * until it is assigned.
     */
    public Date DataHoraPagamento;

    public double Valor;

    public double ValorRetornoPagamento;

    public double ValorRetornoPrestador;

    public double ValorTaxaPorcentagem;

    public double ValorDistancia;

    public double ValorTempo;

    public double SaldoParcial;

    public double SaldoPendente;

    public double ValorDesconto;

    public double TaxaFixa;

    public double TaxaPorcentagem;

    public double MultaEspera;

    public double PrecoBase;

    public double PrecoDistancia;

    public double PrecoTempo;

    public double TarifaMinima;

    public boolean ValorCombinado;

    public double PrecoEspera;

    public double ValorEspera;

    public double PrecoParadaAdicional;

    public double ValorParadaAdicional;

    public double ValorRetiradaPassageiro;

    public double ValorFixoFaixaPrecoCidade;

    public double ValorAdicionalFaixaPrecoCidade;

    public double FatorPrecoBase;

    public double FatorPrecoDistancia;

    public double FatorPrecoTempo;

    public double FatorTarifaMinima;

    public double FatorPrecoEspera;

    public double FatorValorFixoFaixaPrecoCidade;

    public double FatorValorAdicionalFaixaPrecoCidade;

    /**
     * Stored as is. Unlike SolicitacaoPush.getFatorTabelaDinamicaAux, nothing here turns a zero or
     * negative factor into 1.
     */
    public double FatorTabelaDinamica;
}
