/*
 * Holds one request payload that decodeJson builds from JSON with Gson. The private fields are
 * named exactly like the JSON keys, because default Gson naming maps field names unchanged.
 * Getters return raw values, while the Aux methods combine or default fields: paired visibility
 * flags, a floor on the dynamic factor, distance text and an icon choice. For some request types
 * the countdown relies on setCurrentTimeMillis having been called on arrival, so that
 * getTempoRestanteTipoInMillis(true) can subtract the elapsed time.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;
import android.text.TextUtils;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

public class SolicitacaoPush implements Serializable {
    /**
     * Key string equal to the fully qualified class name, so it is unique to this type.
     */
    public static final String EXTRA_KEY = SolicitacaoPush.class.getName();

    private long SolicitacaoID;

    private long TimeoutAceiteSolicitacao;
    private boolean ExibeCliente;
    private boolean ExibeEndereco;
    private String ClienteNome;
    private String ClienteFoto;
    private double ClienteNota;

    private String OrigemLat;
    private String OrigemLon;
    private String OrigemEndereco;

    private List<Destino> lstDestino;

    private double Valor;
    private double ValorPrestador;
    private String ServicoNome;
    private double CustoKMTotal;

    private int TipoSolicitacao;

    private String PrestadorLat;
    private String PrestadorLon;

    private int TempoRestante;

    private boolean ValorVisivel;
    private boolean ValorPrestadorVisivel;

    private String TipoPagamentoDesc;
    private String OrigemObservacao;

    private boolean ExibirValor;
    private boolean ExibirValorPrestador;

    private double DistanciaEstimada;

    private boolean Expresso;

    private double ValorRetiradaPassageiro;

    private String DevolucaoObjeto;

    private double PesoCubado;
    private double PesoTotal;

    private boolean IniciarColetaAoAceitar;
    private String Ambiente;
    private int JobConcorrente;
    private double FatorTabelaDinamica;

    // Auxiliar
    private long currentTimeMillis;

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public String getOrigemLat() {
        return OrigemLat;
    }

    public String getOrigemLon() {
        return OrigemLon;
    }

    public long getTimeoutAceiteSolicitacao() {
        return TimeoutAceiteSolicitacao;
    }

    public boolean isExibeCliente() {
        return ExibeCliente;
    }

    public boolean isExibeEndereco() {
        return ExibeEndereco;
    }

    public String getClienteNome() {
        return ClienteNome;
    }

    public String getClienteFoto() {
        return ClienteFoto;
    }

    public double getClienteNota() {
        return ClienteNota;
    }

    public String getOrigemEndereco() {
        return OrigemEndereco;
    }

    public List<Destino> getLstDestino() {
        return lstDestino;
    }

    public double getValor() {
        return Valor;
    }

    public double getValorPrestador() {
        return ValorPrestador;
    }

    public double getValorRetiradaPassageiro() {
        return ValorRetiradaPassageiro;
    }


    public String getServicoNome() {
        return ServicoNome;
    }

    public String getDevolucaoObjeto() {
        return DevolucaoObjeto;
    }

    public double getCustoKMTotal() {
        return CustoKMTotal;
    }

    public int getTipoSolicitacao() {
        return TipoSolicitacao;
    }

    public String getTipoPagamentoDesc() {
        return TipoPagamentoDesc;
    }

    public String getOrigemObservacao() {
        return OrigemObservacao;
    }

    public double getPesoCubado() {
        return PesoCubado;
    }

    public double getPesoTotal() {
        return PesoTotal;
    }

    public boolean isIniciarColetaAoAceitar() {
        return IniciarColetaAoAceitar;
    }

    public String getAmbiente() {
        return Ambiente;
    }

    public int getJobConcorrente() {
        return JobConcorrente;
    }

    @Override
    public String toString() {
        return "SolicitacaoPush{" +
                "SolicitacaoID=" + SolicitacaoID +
                ", TimeoutAceiteSolicitacao=" + TimeoutAceiteSolicitacao +
                ", OrigemLat='" + OrigemLat + '\'' +
                ", OrigemLon='" + OrigemLon + '\'' +
                '}';
    }

    /**
     * Throws if either origin coordinate string is null or not a number, unlike
     * getPrestadorLatLng, which returns null instead.
     */
    public LatLng getOrigemLatLng() {
        return new LatLng(Double.parseDouble(OrigemLat), Double.parseDouble(OrigemLon));
    }

    /**
     * Any parse failure, including null coordinates, yields null, so callers must check the result
     * before using the position.
     */
    public LatLng getPrestadorLatLng() {
        try {
            return new LatLng(Double.parseDouble(PrestadorLat), Double.parseDouble(PrestadorLon));
        } catch (Exception ex) {
            return null;
        }
    }

    public long getTempoRestanteTipoInMillis() {
        return getTempoRestanteTipoInMillis(false);
    }

    /**
     * Starts from TimeoutAceiteSolicitacao in seconds, converted to milliseconds. For
     * TipoSolicitacao 1 or 4 it uses TempoRestante instead, and when telaAceitar is true and a
     * stamp is set it subtracts the time since setCurrentTimeMillis. Example: TempoRestante 30
     * with a stamp 5000 ms old gives 30000 - 5000 = 25000. The result goes below zero once more
     * time has passed than remained.
     */
    public long getTempoRestanteTipoInMillis(boolean telaAceitar) {
        long tempoRestanteInMillis = TimeoutAceiteSolicitacao * 1000;
        if (TipoSolicitacao == 1 || TipoSolicitacao == 4) {
            // The 1000L literal makes the product a long, so large TempoRestante values do not
            // overflow int.
            tempoRestanteInMillis = TempoRestante * 1000L;
            if (telaAceitar && currentTimeMillis > 0) {
                tempoRestanteInMillis -= (System.currentTimeMillis() - currentTimeMillis);
            }
        }
        return tempoRestanteInMillis;
    }

    /**
     * Zero or negative factors become 1, including a key absent from the JSON, which leaves the
     * field at 0. For example, 0 gives 1.0 while 1.5 stays 1.5.
     */
    public double getFatorTabelaDinamicaAux() {
        return FatorTabelaDinamica <= 0 ? 1 : FatorTabelaDinamica;
    }

    public int getAmbienteImageResource() {
        if (TextUtils.isEmpty(Ambiente))
            return 0;
        else if (Ambiente.equalsIgnoreCase("A") || Ambiente.equalsIgnoreCase("I"))
            return R.drawable.ic_baseline_smartphone_aceitar_24dp;
        else
            return R.drawable.ic_baseline_language_aceitar_24dp;
    }

    /**
     * Only a positive DistanciaEstimada yields text. It is scaled by 1000 and truncated to int
     * before formatting, so 2.3456 becomes 2345; zero or negative returns null.
     */
    public String getDistanciaEstimadaAux(Resources resources) {
        if (DistanciaEstimada > 0) {
            return resources.getString(R.string.aceitar_distancia_estimada, AppUtil.getDistanceText(resources, (int) (DistanciaEstimada * 1000)));
        } else
            return null;
    }

    /**
     * The value counts as visible only when both the request flag and the display flag are true.
     */
    public boolean isValorVisivelAux() {
        return ValorVisivel && ExibirValor;
    }

    public boolean isValorPrestadorVisivelAux() {
        return ValorPrestadorVisivel && ExibirValorPrestador;
    }

    /**
     * Call once when the request arrives; a later call moves the elapsed-time reference forward
     * and lengthens the computed countdown.
     */
    public void setCurrentTimeMillis() {
        currentTimeMillis = System.currentTimeMillis();
    }

    /**
     * Follows Gson's behaviour: null input yields null and malformed JSON throws
     * JsonSyntaxException. The date pattern affects only Date-typed fields.
     */
    public static SolicitacaoPush decodeJson(String jsonData) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(jsonData, SolicitacaoPush.class);
    }

}
